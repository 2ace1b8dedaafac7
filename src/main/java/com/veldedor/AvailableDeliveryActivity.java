/*
 * Shows pending and active deliveries in a two-tab pager with tab badges, and reloads the selected
 * tab whenever a tab is picked and on a timer. startSchedule starts a single-thread executor that
 * posts a message to refreshHandler every 10 seconds, and handleMessage then reloads whichever tab
 * is selected. stopSchedule shuts that executor down and clears the flag, so a later start builds
 * a new one. onCreate must run before startSchedule, because it binds the views and creates
 * refreshHandler. Back, from the system or the toolbar, always replaces the task with
 * HomeActivity.
 */
package com.veldedor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.veldedor.adapter.TabPagerAdapter;
import com.veldedor.component.BadgeTabLayout;
import com.veldedor.fragment.ActiveDeliveryFragment;
import com.veldedor.fragment.PendingDeliveryFragment;
import com.veldedor.logging.Logger;
import com.faras.deliveryman.R;
import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AvailableDeliveryActivity extends BaseActivity {

    private BadgeTabLayout tabLayout;

    private TabPagerAdapter pagerAdapter;
    /**
     * Makes repeated startSchedule calls start at most one executor and repeated stopSchedule
     * calls shut it down once; stopSchedule resets it even when its wait is interrupted.
     */
    private boolean scheduled;
    private ScheduledExecutorService scheduler;

    private Handler refreshHandler;

    private PendingDeliveryFragment pendingFragment;
    private ActiveDeliveryFragment activeFragment;
    private ViewPager viewPager;

    private void createHandler() {
        // The no-argument Handler binds to the looper of the thread that creates it. It is created
        // from onCreate, so handleMessage runs on the main thread and the timer thread never
        // touches the fragments itself. Position 0 reloads pending orders and any other position
        // reloads active orders.
        this.refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // reload the deliveries of the selected tab
                if (tabLayout.getSelectedTabPosition() == 0) {
                    pendingFragment = (PendingDeliveryFragment) pagerAdapter.getItem(0);
                    pendingFragment.loadPendingOrders();
                } else {
                    activeFragment = (ActiveDeliveryFragment) pagerAdapter.getItem(1);
                    activeFragment.loadActiveOrders();
                }
            }
        };
    }

    /**
     * Tab order follows addFragment order, pending at index 0 and active at index 1, which are the
     * indexes the tab listener and the refresh handler cast by.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new PendingDeliveryFragment(), getString(R.string.text_pending_deliveries));
        pagerAdapter.addFragment(new ActiveDeliveryFragment(), getString(R.string.text_active_deliveries));
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    pendingFragment = (PendingDeliveryFragment) pagerAdapter.getItem(0);
                    pendingFragment.loadPendingOrders();
                } else {
                    activeFragment = (ActiveDeliveryFragment) pagerAdapter.getItem(1);
                    activeFragment.loadActiveOrders();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void goHome() {
        Intent i = new Intent(AvailableDeliveryActivity.this, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * A count of 0 hides the badge and any other count shows it with that number; for example,
     * setBadge(1, 3) shows 3 on the active tab. apply runs in both cases.
     */
    public void setBadge(int position, int count) {
        if (tabLayout != null) {
            BadgeTabLayout.TabBadge badge = tabLayout.getBadge(position);
            if (count == 0) {
                badge.setVisible(false);
            } else {
                badge.setVisible(true);
                badge.setCount(count);
            }
            badge.apply();
        }
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    protected void bindViews() {
        tabLayout = findViewById(R.id.deliveryTabsLayout);
        viewPager = findViewById(R.id.deliveryViewpager);
        // View elevation exists only from API 21, so older versions skip the toolbar shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.dimen_app_tab_elevation));
        }

    }

    @Override
    protected void setupListeners() {

    }

    @Override
    public void onBackPressed() {
        goHome();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must follow setContentView, and setupViewPager must follow bindViews, since it
        // uses the bound tabLayout and viewPager.
        setContentView(R.layout.activity_available_delivery);
        initToolbar();
        bindViews();
        setupListeners();
        setTitleText(getResources().getString(R.string.text_available_deliveries));
        setupViewPager(viewPager);
        dismissOrderAlert();
        // create handler for refresh
        createHandler();
    }

    @Override
    protected void onToolbarBack() {
        onBackPressed();
    }

    public void startSchedule() {
        if (!scheduled) {
            // A Runnable task that asks the handler to refresh the selected tab
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor thread and only queues an empty message, which leaves
                    // the reload to the handler's thread.
                    Message msg = refreshHandler.obtainMessage();
                    refreshHandler.sendMessage(msg);
                }
            };
            // A new executor is made on each start because a shut-down one cannot be reused. With
            // zero initial delay the first refresh is immediate, and each later run starts 10
            // seconds after the previous one ends.
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // refresh every 10 seconds
            scheduler.scheduleWithFixedDelay(runnable, 0, 10, TimeUnit.SECONDS);
            Logger.log(AvailableDeliveryActivity.class.getName(), "Schedule Start");
            scheduled = true;
        }
    }

    public void stopSchedule() {
        if (scheduled) {
            Logger.log(AvailableDeliveryActivity.class.getName(), "Schedule Stop");
            // shutdown stops further periodic runs. A running task then gets up to 60 seconds, and
            // after shutdownNow another 60, before the failure is logged.
            scheduler.shutdown();

            try {
                // Wait a while for existing tasks to terminate
                if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow(); // Cancel currently executing tasks
                    // Wait a while for tasks to respond to being cancelled
                    if (!scheduler.awaitTermination(60, TimeUnit.SECONDS))
                        Logger.log(AvailableDeliveryActivity.class.getName(), "Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                // (Re-)Cancel if current thread also interrupted
                Logger.logError(AvailableDeliveryActivity.class.getName(), ie);
                scheduler.shutdownNow();
                // Preserve interrupt status
                Thread.currentThread().interrupt();
            }
            scheduled = false;
        }
    }
}
