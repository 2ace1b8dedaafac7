/*
 * Shows order history in a two-tab pager: the orders tab from OrderHistoryFragment2 first, then
 * OrderHistoryFragment under the deg_deg title. onCreate inflates the layout, binds the tab strip
 * and pager, then fills the pager. Back from the toolbar or the device closes the screen with a
 * slide animation.
 */
package com.veldedor;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.veldedor.adapter.TabPagerAdapter;
import com.veldedor.fragment.OrderHistoryFragment;
import com.veldedor.fragment.OrderHistoryFragment2;
import com.faras.deliveryman.R;
import com.google.android.material.tabs.TabLayout;

public class HistoryActivity extends BaseActivity {
    public TabPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    private TabLayout tabLayout;

    // Fills the pager with the history tabs.
    private void setupViewPager() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // Pages appear in insertion order, so this tab is position 0 and is shown first.
        pagerAdapter.addFragment(new OrderHistoryFragment2(), getResources().getString(R.string.text_orders));
        pagerAdapter.addFragment(new OrderHistoryFragment(), getResources().getString(R.string.deg_deg));

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    protected void bindViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This is guarded because setElevation exists only from API 21.
            toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.dimen_app_tab_elevation));
        }
        // These ids are looked up in activity_history, so that layout must declare them or
        // setupViewPager gets null views.
        tabLayout = findViewById(R.id.earningTabsLayout);
        viewPager = findViewById(R.id.earningViewpager);
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This is applied right after the activity finishes, so the slide replaces the default
        // exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initToolbar();
        bindViews();
        setupViewPager();

    }

    @Override
    protected void onToolbarBack() {
        onBackPressed();

    }


}
