/*
 * Shows earnings in a two-tab pager, day first and week second, under a titled toolbar. onCreate
 * inflates the layout, binds the tab strip and pager, then fills the pager through setupViewPager;
 * both back paths close the screen with a slide-out animation.
 */
package com.veldedor;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.veldedor.adapter.TabPagerAdapter;
import com.veldedor.fragment.EarningFragment;
import com.veldedor.fragment.EarningFragment2;
import com.faras.deliveryman.R;
import com.google.android.material.tabs.TabLayout;

public class EarningActivity extends BaseActivity {
    public TabPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    private TabLayout tabLayout;

    // Fills the pager with the day and week tabs.
    private void setupViewPager() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new EarningFragment(), getResources().getString(R.string.text_day));
        pagerAdapter.addFragment(new EarningFragment2(), getResources().getString(R.string.text_week));
        // The adapter is set before the tabs are linked, so the tab strip is built from the two
        // pages just added, in their order.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    protected void bindViews() {
        // View.setElevation exists only from API 21, so older devices keep the toolbar's default
        // look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.dimen_app_tab_elevation));
        }
        tabLayout = findViewById(R.id.earningTabsLayout);
        viewPager = findViewById(R.id.earningViewpager);
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This is called right after super finishes the activity, so the slide animation replaces
        // the default exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning);
        initToolbar();
        // Views must be bound before the pager is filled, since setupViewPager uses viewPager
        // and tabLayout.
        bindViews();
        setupListeners();
        setupViewPager();
        setTitleText(getResources().getString(R.string.text_Earn));

    }

    @Override
    protected void onToolbarBack() {
        // Toolbar back goes through onBackPressed to get the same exit animation.
        onBackPressed();

    }
}
