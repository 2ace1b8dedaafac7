/*
 * Base for fragments inside EarningActivity: onCreate casts and keeps the host for subclasses and
 * throws under any other activity.
 */
package com.veldedor.fragment;

import android.os.Bundle;
import android.view.View;

import com.veldedor.EarningActivity;

public abstract class EarningBaseFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {
    protected EarningActivity earningActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        earningActivity = (EarningActivity) getActivity();
    }

}
