package com.veldedor.fragment;

import android.os.Bundle;
import android.view.View;

import com.veldedor.HistoryActivity;

/**
 * Keeps the host activity cast as HistoryActivity; attaching to any other activity throws
 * ClassCastException.
 */
public abstract class HistoryBaseFragment extends androidx.f.a.d_2 implements View.OnClickListener {
    protected HistoryActivity historyActivity;

    @Override
    public void a_(Bundle savedInstanceState) {
        super.a_(savedInstanceState);
        historyActivity = (HistoryActivity) m();
    }

}
