package com.veldedor.fragment;

import android.os.Bundle;
import android.view.View;

import com.veldedor.EarningActivity;

/**
 * Keeps the host activity cast as EarningActivity; attaching to any other activity throws
 * ClassCastException.
 */
public abstract class EarningBaseFragment extends androidx.f.a.d_2 implements View.OnClickListener {
    protected EarningActivity earningActivity;

    @Override
    public void a_(Bundle savedInstanceState) {
        super.a_(savedInstanceState);
        earningActivity = (EarningActivity) m();
    }

}
