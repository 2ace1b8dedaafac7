/*
 * Inflates the fragment_pay_pal layout and adds no behaviour of its own: onActivityCreated only
 * defers to the superclass and onClick ignores every click.
 */
package com.veldedor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the PayPal payment layout
 */
public class PayPalFragment extends PaymentBaseFragment {
    private String tag = PayPalFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.faras.deliveryman.R.layout.fragment_pay_pal, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
    }
}
