package com.veldedor.fragment;

import android.os.Bundle;
import android.view.View;

import com.veldedor.PaymentActivity;

/**
 * Keeps the host activity cast as PaymentActivity; attaching to any other activity throws
 * ClassCastException.
 */
public abstract class PaymentBaseFragment extends androidx.f.a.d_2 implements View.OnClickListener {
    protected PaymentActivity paymentActivity;

    @Override
    public void a_(Bundle savedInstanceState) {
        super.a_(savedInstanceState);
        paymentActivity = (PaymentActivity) m();
    }

}
