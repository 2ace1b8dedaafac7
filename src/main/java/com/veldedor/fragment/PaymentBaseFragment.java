/*
 * Base for fragments inside PaymentActivity: onCreate casts and keeps the host for subclasses and
 * throws under any other activity.
 */
package com.veldedor.fragment;

import android.os.Bundle;
import android.view.View;

import com.veldedor.PaymentActivity;

public abstract class PaymentBaseFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {
    protected PaymentActivity paymentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentActivity = (PaymentActivity) getActivity();
    }

}
