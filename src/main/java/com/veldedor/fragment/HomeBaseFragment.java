/*
 * Base for fragments inside HomeActivity: onCreate casts and stores the host for subclasses and
 * throws under any other activity.
 */
package com.veldedor.fragment;

import android.os.Bundle;
import android.view.View;

import com.veldedor.HomeActivity;

public abstract class HomeBaseFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {
    protected HomeActivity homeActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity = (HomeActivity) getActivity();
    }


}
