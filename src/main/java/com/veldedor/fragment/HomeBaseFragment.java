package com.veldedor.fragment;

import android.os.Bundle;
import android.view.View;

import com.veldedor.HomeActivity;

/**
 * Keeps the host activity cast as HomeActivity; attaching to any other activity throws
 * ClassCastException.
 */
public abstract class HomeBaseFragment extends androidx.f.a.d_2 implements View.OnClickListener {
    protected HomeActivity homeActivity;

    @Override
    public void a_(Bundle savedInstanceState) {
        super.a_(savedInstanceState);
        homeActivity = (HomeActivity) m();
    }


}
