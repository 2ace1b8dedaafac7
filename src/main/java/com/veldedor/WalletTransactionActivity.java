/*
 * Shows wallet history and wallet transactions as two tabs in a ViewPager linked to a TabLayout.
 * onCreate sets the layout and toolbar first, because bindViews uses the toolbar and finds the tab
 * views that setupTabs then needs.
 */
package com.veldedor;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.veldedor.adapter.TabPagerAdapter;
import com.veldedor.fragment.WalletHistoryFragment;
import com.veldedor.fragment.WalletTransactionFragment;
import com.faras.deliveryman.R;
import com.google.android.material.tabs.TabLayout;

/**
 * wallet transaction class to show wallet history and transaction.
 */
public class WalletTransactionActivity extends BaseActivity {
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;

	/**
	 * set up wallet history and transaction tabs.
	 */
	private void setupTabs() {
		// Pages are backed by the activity's support fragment manager, and tab order follows the
		// order of the addFragment calls.
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		pagerAdapter.addFragment(new WalletHistoryFragment(), getResources().getString(R.string.text_wallet_history));
		pagerAdapter.addFragment(new WalletTransactionFragment(), getResources().getString(R.string.text_wallet_transaction));
		viewPager.setAdapter(pagerAdapter);
		// The tabs are built from the pager adapter's pages, so the adapter must be set first.
		tabLayout.setupWithViewPager(viewPager);
	}


	@Override
	protected boolean validateInput() {
		return false;
	}

	@Override
	protected void bindViews() {

		//set elevation for android version lollypop and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.dimen_app_tab_elevation));
		}

		tabLayout = findViewById(R.id.transTabsLayout);
		viewPager = findViewById(R.id.transViewpager);
	}

	@Override
	protected void setupListeners() {

	}

	@Override
	protected void onToolbarBack() {
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_transection);
		initToolbar();
		setTitleText(getResources().getString(R.string.text_history));

		bindViews();

		setupListeners();

		setupTabs();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving plays the slide-right transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {

	}
}
