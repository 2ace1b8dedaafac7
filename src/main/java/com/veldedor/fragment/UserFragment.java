/*
 * Shows the user menu on the home screen: a list of rows whose click position opens a screen or a
 * logout confirmation, plus a line showing the app version. The title is set in onCreate and the
 * views are found in onCreateView. onActivityCreated wires the list and fills the version text
 * once those views exist. Each screen opens through an explicit Intent followed by a right-to-left
 * slide transition.
 */
package com.veldedor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.BankDetailActivity;
import com.veldedor.HelpActivity;
import com.veldedor.PaymentActivity;
import com.veldedor.ProfileActivity;
import com.veldedor.ReferralShareActivity;
import com.veldedor.SettingActivity;
import com.veldedor.adapter.UserMenuAdapter;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.listener.OnItemClickListener;
import com.veldedor.listener.RecyclerItemClickListener;
import com.veldedor.logging.Logger;
import com.faras.deliveryman.R;

public class UserFragment extends HomeBaseFragment {
    /**
     * Kept so that showLogoutDialog can tell whether a confirmation is already on screen.
     */
    private ConfirmDialog logoutDialog;
    private CustomFontTextView versionText;

    private RecyclerView menuList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        menuList = view.findViewById(R.id.rcvUserMenu);
        versionText = view.findViewById(R.id.tvAppVersion);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home title is set here, before setupMenu builds the menu.
        homeActivity.setTitleText(homeActivity.getResources().getString(R.string.text_user));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupMenu();
        showAppVersion();
    }

    /**
     * Clicks are detected by a touch listener on the RecyclerView, not by the adapter, and are
     * dispatched by row index.
     */
    private void setupMenu() {
        UserMenuAdapter adapter = new UserMenuAdapter(homeActivity);
        menuList.setLayoutManager(new LinearLayoutManager(homeActivity));
        menuList.setAdapter(adapter);
        menuList.addOnItemTouchListener(new RecyclerItemClickListener(homeActivity,
                menuList,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Logger.log("POSITION", "" + position);
                        // Rows are matched by index alone, so these case numbers must follow the
                        // adapter's row order. An index outside 0 to 8 does nothing.
                        switch (position) {
                            case 0:
                                openProfile();
                                break;
                            case 1:
                                openBankDetails();
                                break;
                            case 2:
                                // Documents and vehicle details open through homeActivity instead
                                // of an Intent built here.
                                homeActivity.openDocuments(false);
                                break;
                            case 3:
                                openReferral();
                                break;
                            case 4:
                                openSettings();
                                break;
                            case 5:
                                openPayment();
                                break;
                            case 6:
                                homeActivity.openVehicleDetail(false);
                                break;
                            case 7:
                                openHelp();
                                break;
                            case 8:
                                showLogoutDialog();
                                break;
                        }
                    }

                    // Long presses on menu rows are ignored.
                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));
    }

    /**
     * The version line is the localized label, a space, and the value returned by getAppVersion.
     */
    private void showAppVersion() {
        versionText.setText(homeActivity.getResources()
                .getString(R.string.text_app_version) + " " +
                homeActivity.getAppVersion());
    }

    /**
     * startActivity comes first, because overridePendingTransition sets the animation for the
     * activity change just started. The other open methods follow the same order.
     */
    private void openProfile() {
        Intent intent = new Intent(homeActivity, ProfileActivity.class);
        startActivity(intent);
        homeActivity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    private void openBankDetails() {
        Intent intent = new Intent(homeActivity, BankDetailActivity.class);
        startActivity(intent);
        homeActivity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    private void openSettings() {
        Intent intent = new Intent(homeActivity, SettingActivity.class);
        startActivity(intent);
        homeActivity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    private void openReferral() {
        Intent intent = new Intent(homeActivity, ReferralShareActivity.class);
        startActivity(intent);
        homeActivity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    private void openPayment() {
        Intent intent = new Intent(homeActivity, PaymentActivity.class);
        startActivity(intent);
        homeActivity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    private void openHelp() {
        Intent intent = new Intent(homeActivity, HelpActivity.class);
        startActivity(intent);
        homeActivity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    /**
     * Returns early while a logout confirmation is already showing, so repeated taps do not open a
     * second one.
     */
    private void showLogoutDialog() {
        if (logoutDialog != null && logoutDialog.isShowing()) {
            return;
        }
        logoutDialog = new ConfirmDialog(homeActivity,
                homeActivity.getResources().getString(R.string.text_log_out),
                homeActivity.getResources().getString(R.string.msg_are_you_sure),
                homeActivity.getResources().getString(R.string.text_cancel),
                homeActivity.getResources().getString(R.string.text_ok)) {
            @Override
            public void onFirstButtonClick() {
                dismiss();
            }

            @Override
            public void onSecondButtonClick() {
                // Confirming calls logout on the home activity before closing the dialog.
                homeActivity.logout();
                dismiss();
            }
        };
        logoutDialog.show();
    }

    /**
     * Left empty, because no view in this fragment registers it. Menu clicks are handled in
     * setupMenu.
     */
    @Override
    public void onClick(View v) {

    }
}
