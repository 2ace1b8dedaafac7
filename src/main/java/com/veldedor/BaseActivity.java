/*
 * Shared base for the app's screens. In onCreate, each subclass gets its session, formatter and
 * repository singletons, plus a connectivity listener that shows or hides a no-internet dialog.
 * initToolbar wires the custom toolbar, and a set of navigation helpers launch the other
 * activities with a slide transition. A broadcast receiver is registered in onCreate and
 * unregistered in onDestroy. It turns in-app broadcasts into session updates, navigation, a
 * new-order dialog or a refresh callback, and below Lollipop it also handles connectivity changes.
 * Subclasses must call setContentView before initToolbar and their own bindViews, because both
 * look views up by id.
 */
package com.veldedor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.veldedor.component.ConfirmDialog;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.OrderAlertDialog;
import com.veldedor.response.ProviderStatusResponse;
import com.veldedor.data.repository.AppRepository;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.parser.ReportFormatter;
import com.veldedor.logging.AlertSoundPlayer;
import com.veldedor.logging.DialogUtils;
import com.veldedor.utils.FontHelper;
import com.veldedor.utils.LocaleHelper;
import com.veldedor.logging.Logger;
import com.veldedor.utils.NetworkMonitor;
import com.veldedor.logging.SessionManager;
import com.faras.deliveryman.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public Toolbar toolbar;
    public CustomFontTextView titleText, rightText;
    public ImageView rightIcon;
    public ImageView backIcon;
    public AppRepository repository;

    /**
     * Created together with the activity, so onDestroy unregisters the same instance that onCreate
     * registered.
     */
    private NetworkReceiver networkReceiver = new NetworkReceiver();
    /**
     * Kept so that a second no-internet dialog is not stacked on one already showing; it is reset
     * to null once dismissed.
     */
    private ConfirmDialog noInternetDialog;
    private ConnectivityListener connectivityListener;
    private ReceiverCallback receiverCallback;
    private ActionBar actionBar;
    public SessionManager session;
    public ReportFormatter apiClient;
    /**
     * Static, so one order alert is shared by every BaseActivity instance. A NEW_ORDER broadcast
     * in any screen updates the dialog already showing, and onDestroy of any screen dismisses it.
     */
    private static OrderAlertDialog orderAlertDialog;

    /**
     * initiate view of xml.
     */
    protected abstract void bindViews();

    protected abstract void setupListeners();

    /**
     * set validation here
     *
     * @return true if success else false.
     */
    protected abstract boolean validateInput();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontHelper.setFont(this, "MONOSPACE", "fonts/ClanPro-News.otf");
        session = SessionManager.getInstance(this);
        apiClient = ReportFormatter.getInstance();
        // Called only to create the singleton with this context; the returned instance is not
        // kept.
        AlertSoundPlayer.getInstance(this);
        apiClient.init(this);
        repository = AppRepository.getInstance();
        // Installed before either connectivity path below is set up, because both NetworkMonitor
        // and NetworkReceiver deliver to this listener. Losing the connection also hides any
        // progress dialog.
        setConnectivityListener(new ConnectivityListener() {
            @Override
            public void onConnectionChanged(boolean isConnected) {
                if (isConnected) {
                    dismissNoInternetDialog();
                } else {
                    showNoInternetDialog(BaseActivity.this);
                    DialogUtils.dismissProgress();
                }
            }
        });

        // One filter carries the app's own approval and order actions. NetworkReceiver.onReceive
        // switches on the same strings, so an action added here needs a matching case there.
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction("veldedor.provider.ACTION_ADMIN_APPROVED");
        networkFilter.addAction("veldedor.provider.ACTION_ADMIN_DECLINE");
        networkFilter.addAction("veldedor.provider.ORDER_STATUS");
        networkFilter.addAction("veldedor.provider.NEW_ORDER");
        networkFilter.addAction("veldedor.provider.STORE_CANCELED_REQUEST");

        // From Lollipop on, connectivity comes from NetworkMonitor. Below it, the
        // CONNECTIVITY_ACTION broadcast is added to the filter instead, so only one of the two
        // paths feeds connectivityListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
            networkMonitor.register(this);
            networkMonitor.setListener(connectivityListener);
        } else {
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app; the
        // receiver stays registered until onDestroy.
        ContextCompat.registerReceiver(this, networkReceiver, networkFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(networkReceiver);
        dismissOrderAlert();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //set language
        LocaleHelper.setLocale(this, SessionManager.getInstance(this).getLanguageCode());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the session is read through the incoming base context; the
        // context returned by LocaleHelper becomes this activity's base.
        String lang = SessionManager.getInstance(base).getLanguageCode();
        super.attachBaseContext(LocaleHelper.setLocale(base, lang));
    }


    protected abstract void onToolbarBack();

    /**
     * Sets the toolbar title text.
     */
    public void setTitleText(String title) {
        if (this.titleText != null)
            this.titleText.setText(title);
    }

    /**
     * This method is used to initialize toolbar
     */
    protected void initToolbar() {
        // Requires a layout containing appToolbar, ivToolbarBack and tvToolRightText; if any is
        // missing, the calls on it below throw NullPointerException.
        toolbar = findViewById(R.id.appToolbar);
        titleText = toolbar.findViewById(R.id.tvToolbarTitle);
        rightIcon = toolbar.findViewById(R.id.ivToolbarRightIcon);
        backIcon = findViewById(R.id.ivToolbarBack);
        rightText = findViewById(R.id.tvToolRightText);
        // The right-hand text starts hidden, so a subclass that needs it must make it visible
        // itself.
        rightText.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title and up arrow are switched off because titleText and backIcon take
            // their place.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolbarBack();
            }
        });
    }

    /**
     * Valid only after initToolbar, which assigns backIcon.
     */
    protected void setBackVisible(boolean visibility) {
        backIcon.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setRightIcon(int iconRes, View.OnClickListener listener) {
        rightIcon.setImageDrawable(AppCompatResources.getDrawable(this, iconRes));
        rightIcon.setOnClickListener(listener);
    }

    /**
     * method are used to dismiss no Internet connection dialog if showing.
     */
    protected void dismissNoInternetDialog() {
        // The reference is cleared only when a showing dialog is dismissed, so
        // showNoInternetDialog builds a fresh one next time.
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
            noInternetDialog = null;
        }
    }

    protected void showNoInternetDialog(final Activity activity) {
        // No dialog is shown on a finishing activity, and a dialog already showing is left as it
        // is, so repeated disconnect events do not stack dialogs.
        if (!isFinishing()) {
            if (noInternetDialog != null && noInternetDialog.isShowing())
                return;
            noInternetDialog = new ConfirmDialog(this, getString(R.string.text_internet),
                    getString(R.string.msg_internet_enable), getString(R.string.text_cancel), getString(R.string.text_ok)) {
                @Override
                public void onFirstButtonClick() {
                    // Cancel dismisses the dialog and finishes this activity and the activities
                    // below it in the task.
                    dismissNoInternetDialog();
                    activity.finishAffinity();
                }

                @Override
                public void onSecondButtonClick() {
                    // OK opens system settings with request code 4 and leaves the dialog up; it
                    // closes when the listener reports a connection again.
                    activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 4);
                }
            };
            noInternetDialog.show();
        }
    }

    protected void setConnectivityListener(ConnectivityListener listener) {
        this.connectivityListener = listener;
    }

    public void setReceiverCallback(ReceiverCallback receiverCallback) {
        this.receiverCallback = receiverCallback;
    }

    public void openLogin() {
        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the login screen
        // cannot return to an earlier screen.
        Intent loginIntent = new Intent(BaseActivity.this, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openSplashScreen() {
        startActivity(new Intent(this, SplashScreenActivity.class));
    }

    public boolean isValidPassword(String password) {

        Pattern pattern;
        Matcher matcher;

        // Matches 8 to 20 characters of any kind that include at least one digit, one lowercase
        // and one uppercase ASCII letter. For example, "Abcdefg1" passes, "abcdefg1" fails for
        // lack of an uppercase letter, and "Ab1" fails on length.
        final String PASSWORD_PATTERN = "((?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])).{8,20}$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        return matcher.matches();

    }

    public void openHome() {
        // Same flags as openLogin, so home becomes the only activity in the task.
        Intent homeIntent = new Intent(BaseActivity.this, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openDocuments(boolean isFromHomeFragment) {
        Intent intent = new Intent(BaseActivity.this, DocumentActivity.class);
        intent.putExtra("HOME_FRAGMENT", isFromHomeFragment);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openVehicleDetail(boolean isFromHomeFragment) {
        Intent intent = new Intent(BaseActivity.this, VehicleDetailActivity.class);
        intent.putExtra("HOME_FRAGMENT", isFromHomeFragment);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void logout() {

        DialogUtils.showProgress(BaseActivity.this, false);

        JSONObject postData = new JSONObject();
        // A JSONException is only logged, so the request is still sent with whatever fields were
        // put.
        try {
            postData.put("provider_id", session.getProviderId());
            postData.put("server_token", session.getServerToken());
        } catch (JSONException e) {
            Logger.logError("USER_FRAGMENT", e);
        }

        ApiClient.getRetrofit().create(ApiInterface.class).logOut(ApiClient.createJsonBody(postData))
                .enqueue(new Callback<ProviderStatusResponse>() {
                    @Override
                    public void onResponse(Call<ProviderStatusResponse> call, Response<ProviderStatusResponse> response) {
                        // The progress dialog is hidden here or, on an HTTP error, by
                        // checkResponse; onFailure hides it too.
                        if (apiClient.checkResponse(response)) {
                            DialogUtils.dismissProgress();
                            // On success the stored session is cleared before the login screen
                            // opens; a server-side failure keeps the session and shows the error
                            // code instead.
                            if (response.body().getSuccess()) {
                                session.clearSession();
                                openLogin();
                            } else {
                                DialogUtils.showErrorCode(response.body().getErrorCode(), BaseActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ProviderStatusResponse> call, Throwable t) {
                        Logger.logError(BaseActivity.class.getName(), t);
                        // A network failure leaves the session untouched.
                        DialogUtils.showNetworkFailure(BaseActivity.this);
                    }
                });
    }

    public void sendMailToAdmin() {
        String URI = "mailto:" + session.getAdminEmail() + "?subject=Request to Admin &body=Hello sir";
        Uri uri = Uri.parse(URI);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricted to the Gmail package; when nothing resolves the intent, a toast is shown and
        // no other mail app is tried.
        intent.setPackage("com.google.android.gm");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            DialogUtils.showToast(getResources().getString(R.string.msg_google_mail_app_not_installed), this);
        }
    }

    public void openActiveDelivery(String orderId, boolean isDegDegOrder) {
        Intent intent = new Intent(BaseActivity.this, ActiveDeliveryActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("is_deg_deg_order", isDegDegOrder);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void dismissOrderAlert() {
        if (orderAlertDialog != null)
            if (orderAlertDialog.isShowing())
                orderAlertDialog.dismiss();
    }

    /**
     * Pending only when phone verification is required and not yet done.
     */
    private boolean isPhoneVerificationPending() {
        return (session.isVerifyPhone() && !session.isPhoneNumberVerified());
    }

    /**
     * Pending only when email verification is required and not yet done.
     */
    private boolean isEmailVerificationPending() {
        return (session.isVerifyEmail() && !session.isEmailVerified());
    }

    private void showNewOrderDialog(Intent intent) {
        // Ignored while finishing, or when the session holds no server token.
        if (!isFinishing() && !TextUtils.isEmpty(session.getServerToken())) {
            Bundle extra = intent.getBundleExtra("new_order");
            // A dialog already showing is updated in place with the new push_data1 instead of a
            // second one being opened.
            if (orderAlertDialog != null && orderAlertDialog.isShowing()) {
                orderAlertDialog.updateOrderData(extra.getString("push_data1"));
                return;
            }
            // push_data2 is parsed as an integer, and a new dialog opens only when it is above
            // zero. For example, "2" shows the alert and "0" does not; a non-numeric value throws
            // NumberFormatException.
            if (Integer.valueOf(extra.getString("push_data2")) > 0) {
                orderAlertDialog = new OrderAlertDialog(this, extra.getString("push_data1"), extra.getString("push_data2"));
                orderAlertDialog.show();
            }
        }
    }

    /**
     * An inner, non-static class, so it can reach the session, listeners and navigation helpers of
     * the activity that registered it.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "veldedor.provider.ACTION_ADMIN_APPROVED":
                    case "veldedor.provider.ACTION_ADMIN_DECLINE":
                        // Both admin actions share this case. Approved sets the flag true and
                        // declined sets it false, then home reopens as a new task.
                        if (intent.getAction().equalsIgnoreCase("veldedor.provider.ACTION_ADMIN_APPROVED"))
                            session.setIsApproved(true);
                        else
                            session.setIsApproved(false);
                        openHome();
                        break;
                    // Reached only below Lollipop, where CONNECTIVITY_ACTION was added to the
                    // filter.
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        if (connectivityListener != null) {
                            connectivityListener.onConnectionChanged(DialogUtils.isNetworkAvailable(context));
                        }
                        break;
                    case "veldedor.provider.NEW_ORDER":
                        showNewOrderDialog(intent);
                        break;
                    // There is no break after the dismissal, so when a callback is set, a store
                    // cancellation falls through into ORDER_STATUS and the current screen
                    // refreshes too.
                    case "veldedor.provider.STORE_CANCELED_REQUEST":
                        dismissOrderAlert();
                        if (receiverCallback == null)
                            break;
                    case "veldedor.provider.ORDER_STATUS":
                        if (receiverCallback == null)
                            break;
                        receiverCallback.onRefresh();
                        break;
                }
            }
        }
    }

    public interface ConnectivityListener {
        void onConnectionChanged(boolean isConnected);
    }

    public interface ReceiverCallback {
        void onRefresh();
    }

    public String getAppVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(BaseActivity.class.getName(), e);
        }
        // Reached only when the package lookup fails, so callers get null instead of a version
        // name.
        return null;
    }

    /**
     * 3 means both phone and email verification are pending, 1 phone only, 2 email only, 0
     * nothing pending.
     */
    public int getPendingStatus() {
        // Both-pending is tested first. For example, phone and email both pending gives 3, whereas
        // testing phone alone first would have returned 1.
        if (isEmailVerificationPending() && isPhoneVerificationPending()) {
            return 3;
        } else if (isPhoneVerificationPending()) {
            return 1;
        } else if (isEmailVerificationPending()) {
            return 2;
        } else {
            return 0;
        }
    }

}
