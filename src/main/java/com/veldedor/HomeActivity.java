package com.veldedor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.fragment.HomeBaseFragment;
import com.veldedor.fragment.HomeFragment;
import com.veldedor.fragment.UserFragment;
import com.veldedor.service.VeldedorUpdateLocationAndOrderService;
import com.faras.deliveryman.R;

/**
 * The signed-in home: shows the map fragment or the user menu fragment in one container, opens
 * history and earnings from the tab bar, and runs the location service while the provider is
 * online.
 */
public class HomeActivity extends BaseActivity {

    private CustomFontTextView homeTab, historyTab, earningTab, userTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initToolbar();
        // Home is the root screen, so the toolbar has no back arrow.
        setBackVisible(false);
        bindViews();
        setupListeners();
        // After a recreation the fragment manager restores the fragment shown before.
        if (savedInstanceState == null) {
            // "HOME_FRAGMENT" is the tag that refreshStatus, onActivityResult and
            // onRequestPermissionsResult use to find the map fragment. A change to it must be made
            // in all of them.
            replaceFragment(new HomeFragment(), "HOME_FRAGMENT");
        }
    }

    @Override
    protected void bindViews() {
        homeTab = findViewById(R.id.tvTabHome);
        historyTab = findViewById(R.id.tvTabHistory);
        earningTab = findViewById(R.id.tvTabEarning);
        userTab = findViewById(R.id.tvTabUser);
    }

    @Override
    protected void setupListeners() {
        homeTab.setOnClickListener(this);
        historyTab.setOnClickListener(this);
        earningTab.setOnClickListener(this);
        userTab.setOnClickListener(this);
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    protected void onToolbarBack() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTabHome:
                // Each tap builds a new fragment and replaces the one shown, even when the map is
                // already there.
                replaceFragment(new HomeFragment(), "HOME_FRAGMENT");
                break;
            case R.id.tvTabUser:
                replaceFragment(new UserFragment(), "USER_FRAGMENT");
                break;
            case R.id.tvTabHistory:
                // History and earnings open as their own activities, and the container keeps its
                // fragment.
                startActivity(new Intent(this, HistoryActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.tvTabEarning:
                startActivity(new Intent(this, EarningActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }

    private void replaceFragment(HomeBaseFragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flHomeContainer, fragment, tag).commit();
    }

    /**
     * Called on order broadcasts: the map fragment, when shown, redraws its approval and online
     * state from the session.
     */
    public void refreshStatus() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT");
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).refreshApprovalState();
        }
    }

    /**
     * The provider is online: starts the location service in the foreground. The service sends
     * the location every 15 seconds and stops itself once the provider is offline.
     */
    public void startLocationService() {
        Intent intent = new Intent(this, VeldedorUpdateLocationAndOrderService.class);
        intent.setAction("veldedor.provider.startforeground");
        // A service started this way must call startForeground shortly after, or the system stops
        // it. The action string travels with the intent to the service.
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * The provider is offline: stops the location service and its notification.
     */
    public void stopLocationService() {
        stopService(new Intent(this, VeldedorUpdateLocationAndOrderService.class));
    }

    /**
     * Request 32 is the location settings dialog opened by the map fragment's target button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT");
        if (requestCode == 32 && fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).locationHelper.setRequestPending(false);
            if (resultCode == RESULT_OK) {
                ((HomeFragment) fragment).requestLastLocation();
            }
        }
    }

    /**
     * Request 2 is the location permission asked by the map fragment; once granted, its location
     * updates start.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT");
        // grantResults is empty when the request was interrupted, so its length is checked before
        // index 0 is read.
        if (requestCode == 2 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).locationHelper.startLocationUpdates();
        }
    }
}
