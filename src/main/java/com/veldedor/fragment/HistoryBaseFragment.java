/*
 * Base for fragments inside HistoryActivity: onCreate casts and keeps the host for subclasses and
 * throws under any other activity.
 */
package com.veldedor.fragment;

import android.os.Bundle;
import android.view.View;

import com.veldedor.HistoryActivity;

public abstract class HistoryBaseFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {
    protected HistoryActivity historyActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyActivity = (HistoryActivity) getActivity();
    }

}
