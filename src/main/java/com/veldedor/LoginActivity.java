/*
 * Drives the sign-in screen: manual login by email, phone or either, social sign-in through
 * Facebook, Google and Twitter, a language picker, and a phone-based password reset. A tab
 * switches between the login form and an embedded RegisterFragment, and social sign-ins go to
 * loginUser on the first tab or to the fragment's registerWithSocial on the other. The reset runs
 * in a fixed order: the phone dialog calls sendForgotPasswordRequest, a completed OTP calls
 * verifyOtp, and the reset button calls resetPassword. Fields carry phoneNumber, serverToken and
 * userId from one step to the next. Each server call enqueues a Retrofit request behind a progress
 * dialog, then switches which of the login, OTP and new-password layouts is visible.
 */
package com.veldedor;

import android.content.Intent;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.RequestBody;

import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.OtpView;
import com.veldedor.component.ConfirmationCodeDialog;
import com.veldedor.component.LanguageDialog;
import com.veldedor.fragment.LoginFragment;
import com.veldedor.fragment.RegisterFragment;
import com.veldedor.interfaces.OtpCompletionListener;
import com.veldedor.response.ProviderStatusResponse;
import com.veldedor.response.VehicleResponse;
import com.veldedor.data.repository.AppRepository;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.LocationHelper;
import com.veldedor.logging.Logger;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.internal.ImageRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.faras.deliveryman.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, editor-action, OTP-completion and location listener. The location
 * callbacks are empty, so the location helper is used here only for the Google API client it
 * exposes.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, OtpCompletionListener, LocationHelper.LocationListener {
    private CustomFontEditTextView emailField;
    private CustomFontEditTextView passwordField;
    private CustomFontEditTextView newPasswordField;
    private CustomFontEditTextView confirmPasswordField;
    private CustomFontTextView forgotPasswordText;
    private CustomFontTextView registerText;
    private CustomFontTextView languageText;
    private CustomFontButton loginButton, resetButton;
    private TextInputLayout emailLayout;
    private ImageView facebookButton;
    private ImageView googleButton;
    private ImageView twitterButton;
    private LanguageDialog languageDialog;
    private LinearLayout socialLayout;
    private ConfirmationCodeDialog forgotPasswordDialog;
    private LinearLayout forgetPasswordLayout, otpLayout, loginLayout;
    private TabLayout tabLayout;
    private OtpView otpView;
    /**
     * Shared across the reset steps. phoneNumber is set when the dialog is submitted and again
     * when the request succeeds. verifyOtp fills serverToken and userId, resetPassword sends those
     * two, and afterwards phoneNumber is copied into the login field.
     */
    private String phoneNumber, userId, serverToken;
    private CustomFontTextView otpLabel;
    /**
     * Created in onCreate, connected in onStart and disconnected in onStop. loginWithGoogle passes
     * its googleApiClient to the Google sign-in API.
     */
    public LocationHelper googleApiHelper;
    /**
     * onActivityResult forwards results here, which lets the FacebookCallback registered in
     * loginWithFacebook fire.
     */
    public CallbackManager callbackManager;
    /**
     * Created in onCreate after setupTwitter has initialized the SDK. It both starts authorization
     * and must receive forwarded activity results.
     */
    private TwitterAuthClient twitterAuthClient;

    /**
     * Assigned and added to the flRegister container in bindViews. Social sign-ins made outside
     * tab 0 call registerWithSocial on it.
     */
    private RegisterFragment registerFragment;
    private LoginFragment loginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolbar();
        setTitleText(getResources().getString(R.string.text_login));
        backIcon.setVisibility(View.GONE);
        setupTwitter();

        // Order matters here. The repository is cleared before views bind. The email hint and
        // social buttons are set from session flags before clearSession and resetVerification run,
        // so they use the stored settings rather than cleared ones.
        AppRepository.getInstance().clear();
        bindViews();
        setupListeners();
        updateLanguageLabel();
        updateEmailHint();
        setSocialLayoutVisible(session.isSocialLoginEnabled());
        session.clearSession();
        session.resetVerification();
        // Built after bindViews and the session resets, and before onStart connects it.
        googleApiHelper = new LocationHelper(this);
        googleApiHelper.setLocationListener(this);
        // onActivityResult forwards every result to this manager and to twitterAuthClient without
        // null checks, so both must be created here in onCreate.
        callbackManager = CallbackManager.Factory.create();
        twitterAuthClient = new TwitterAuthClient();
    }

    /**
     * Checks the reset form in order and stops at the first problem: an empty new password, then
     * the inherited isValidPassword rule, then an empty confirmation, then a mismatch. The failing
     * field gets the error and focus. Returns true only when no message was set. Example: a new
     * password that passes isValidPassword, with a confirmation differing in one character, puts
     * the mismatch error on the confirm field.
     */
    private boolean validatePasswords() {
        String msg = null;
        CustomFontEditTextView editText = null;

        if (TextUtils.isEmpty(newPasswordField.getText().toString())) {
            msg = getResources().getString(R.string.msg_please_enter_password);
            editText = newPasswordField;
        } else if (isValidPassword(newPasswordField.getText().toString())) {
            if (TextUtils.isEmpty(confirmPasswordField.getText().toString())) {
                msg = getString(R.string.text_new_confirm_pass);
                editText = confirmPasswordField;
            } else if (!TextUtils.equals(confirmPasswordField.getText().toString(), newPasswordField.getText().toString())) {
                msg = getResources().getString(R.string.msg_enter_password_not_match);
                editText = confirmPasswordField;
            }
        } else {
            // Reached when the new password is non-empty but fails isValidPassword.
            msg = getResources().getString(R.string.msg_password_length);
            editText = newPasswordField;
        }

        if (!TextUtils.isEmpty(msg)) {
            editText.setError(msg);
            editText.requestFocus();
        }

        return TextUtils.isEmpty(msg);
    }

    /**
     * Starts RegisterActivity with a slide transition without finishing this activity, so back
     * returns to the login screen.
     */
    private void openRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Initializes the Twitter SDK with the consumer key and secret from string resources. onCreate
     * calls it before the TwitterAuthClient is built and before loginWithTwitter can reach
     * TwitterCore.
     */
    private void setupTwitter() {
        TwitterConfig config = new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(android.util.Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getResources().getString(R.string.TWITTER_CONSUMER_KEY), getResources().getString(R.string.TWITTER_CONSUMER_SECRET)))
                .debug(false)
                .build();
        Twitter.initialize(config);

    }

    /**
     * Position 0 shows the login scroll view and any other position shows the register container.
     * Social callbacks use this to choose between logging in and registering.
     */
    private boolean isEmailTabSelected() {
        return tabLayout.getSelectedTabPosition() == 0;
    }

    /**
     * Returns null when the trimmed password has at least six characters. Otherwise it sets the
     * error on passwordField, focuses it and returns the message. Example: "  abc12 " trims to
     * "abc12", which has length 5, so it is rejected. validateInput treats a null result as a
     * pass.
     */
    private String validatePassword() {
        String message;

        if (TextUtils.isEmpty(passwordField.getText().toString().trim())) {
            message = getString(R.string.msg_enter_password);
        } else if (passwordField.getText().toString().trim().length() < 6) {
            message = getString(R.string.msg_please_enter_valid_password);
        } else {
            return null;
        }

        passwordField.setError(message);
        passwordField.requestFocus();
        return message;
    }

    /**
     * Returns early while a dialog is already showing, so repeated taps do not stack dialogs. A
     * new ConfirmationCodeDialog is built on each later call.
     */
    private void showForgotPasswordDialog() {
        if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing())
            return;

        forgotPasswordDialog = new ConfirmationCodeDialog(this, getString(R.string.text_forgot_password),
                getString(R.string.text_forgot_psw_title_using_number), getString(R.string.text_cancel),
                getString(R.string.text_ok), null, getString(R.string.text_phone), false, InputType.TYPE_CLASS_TEXT, 3) {
            @Override
            public void onClickCancelButton() {
                dismiss();
            }

            @Override
            public void onClickOkButton(CustomFontEditTextView firstEditText, CustomFontEditTextView secondEditText) {
                // The typed number is stored before it is validated. sendForgotPasswordRequest
                // stores the number again once the server accepts it.
                phoneNumber = secondEditText.getText().toString();
                String message = null;

                if (TextUtils.isEmpty(secondEditText.getText().toString())) {
                    message = getResources().getString(R.string.text_msg_empty_number);
                } else if (secondEditText.getText().toString().length() < 9 || secondEditText.getText().toString().length() > 9) {
                    message = getResources().getString(R.string.msg_please_enter_valid_mobile_number);
                }

                // On an error the dialog stays open with the message on the field. On a pass the
                // request is sent and the dialog stays up until it succeeds.
                if (!TextUtils.isEmpty(message)) {
                    secondEditText.setError(message);
                } else {
                    sendForgotPasswordRequest(phoneNumber);
                }
            }
        };

        forgotPasswordDialog.show();
    }

    /**
     * Picks the hint from the session's login flags: both flags give the email-or-phone hint,
     * phone only also switches to numeric input, and every other case, including neither flag,
     * gives the email hint. validateInput later reads this hint text to choose its checks, so it
     * must run before any login attempt.
     */
    private void updateEmailHint() {
        if (session.isLoginByEmail() && session.isLoginByPhone())
            emailLayout.setHint(getResources().getString(R.string.text_email_or_phone));
        else if (session.isLoginByPhone()) {
            emailField.setInputType(InputType.TYPE_CLASS_NUMBER);
            emailLayout.setHint(getResources().getString(R.string.text_phone));
        } else
            emailLayout.setHint(getResources().getString(R.string.text_email));
    }

    /**
     * Ignores the call while a language dialog is showing.
     */
    private void showLanguageDialog() {
        if (languageDialog != null && languageDialog.isShowing())
            return;

        languageDialog = new LanguageDialog(this) {
            @Override
            protected void onCancelClicked() {
                dismiss();
            }

            @Override
            public void onLanguageSelected(String language, String lang_code) {
                languageText.setText(language);
                // Choosing the current language only updates the label. A different code is saved
                // to the session, every activity in the task is finished, and openSplashScreen is
                // called.
                if (!TextUtils.equals(session.getLanguageCode(), lang_code)) {
                    session.setLanguageCode(lang_code);
                    finishAffinity();
                    openSplashScreen();
                }
                dismiss();
            }
        };

        languageDialog.show();
    }

    /**
     * language_code and language_name are parallel resource arrays matched by index. The name at
     * the first index whose code equals the session code becomes the label. If no code matches,
     * the label keeps its layout text. Both TypedArrays are recycled after the loop, as the
     * Android API requires.
     */
    private void updateLanguageLabel() {
        TypedArray lang_code_array = getResources()
                .obtainTypedArray(R.array.language_code);

        TypedArray lang_name_array = getResources()
                .obtainTypedArray(R.array.language_name);

        for (int i = 0, size = lang_code_array.length(); i < size; i++) {
            if (TextUtils.equals(session.getLanguageCode(), lang_code_array.getString(i))) {
                languageText.setText(lang_name_array.getString(i));
                break;
            }
        }
        lang_code_array.recycle();
        lang_name_array.recycle();
    }

    /**
     * Used only for registration. It asks the Graph API for the current user and passes the email
     * from the response, with the id, names and a 250x250 picture URI from
     * Profile.getCurrentProfile(), to registerWithSocial.
     */
    private void requestFacebookProfile(LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {
                            registerFragment.registerWithSocial(object.getString("email"), Profile.getCurrentProfile().getId(), Profile.getCurrentProfile().getFirstName(),
                                    Profile.getCurrentProfile().getLastName(), ImageRequest.getProfilePictureUri(Profile.getCurrentProfile().getId(), 250, 250));
                        } catch (JSONException e) {
                            Logger.logError("REGISTER_FRAGMENT", e);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Limits the Graph "me" response to these fields; the callback reads only "email" from it.
        parameters.putString("fields", "id,name,email,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Changes the window's soft-input mode instead of calling the input method manager, so the
     * keyboard state is tied to this window.
     */
    private void showKeyboard(boolean show) {
        if (show)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        else
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * The code 21 matches the startActivityForResult call in loginWithGoogle. Every result,
     * including that one, is also passed to the Facebook and Twitter handlers, which act only on
     * their own request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21) {
            handleGoogleSignInResult(data);
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On success the first tab logs in with the Google account id. Otherwise the display name is
     * split for registration. On failure only a log line is written.
     */
    private void handleGoogleSignInResult(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (isEmailTabSelected())
                loginUser(acct.getId());
            else if (acct != null) {
                String nameSplited[] = null;
                String firstName = null;
                String lastName = "";
                // The name is split on spaces and only the first two parts are used. "Ana Maria
                // Lopez" gives first "Ana" and last "Maria", and "Lopez" is dropped. A name
                // without a space becomes the first name with an empty last name.
                if (acct.getDisplayName().contains(" ")) {
                    nameSplited = acct.getDisplayName().split(" ");
                    firstName = nameSplited[0];
                    lastName = nameSplited[1];

                } else {
                    firstName = acct.getDisplayName();
                }
                registerFragment.registerWithSocial(acct.getEmail(), acct.getId(), firstName, lastName, acct.getPhotoUrl());
            }
        } else {
            Logger.log("GOOGLE_RESULT", "failed");
        }
    }

    /**
     * Posts the phone as a JSON body with the same type value that verifyOtp and resetPassword
     * send.
     */
    private void sendForgotPasswordRequest(final String phone) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", 8);
            params.put("phone", phone);
        } catch (JSONException e) {
            Logger.logError("LOG_IN_FRAGMENT", e);
        }
        Logger.log("ParamsTosentToserver", new com.google.gson.Gson().toJson(params));
        DialogUtils.showProgress(this, false);
        ApiClient.getRetrofit().create(ApiInterface.class).forgotPassword(ApiClient.createJsonBody(params)).enqueue(new retrofit2.Callback<ProviderStatusResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ProviderStatusResponse> call, retrofit2.Response<ProviderStatusResponse> response) {
                // The progress dialog is dismissed and the layouts change only inside this branch,
                // when the inherited checkResponse accepts the response.
                if (apiClient.checkResponse(response)) {
                    DialogUtils.dismissProgress();
                    // On success the login form is swapped for the OTP form, and the number
                    // appears in bold after the label text through Html.fromHtml. A false success
                    // flag leaves the dialog open and shows a not-registered toast.
                    if (response.body().getSuccess()) {
                        phoneNumber = phone;
                        forgotPasswordDialog.dismiss();
                        loginLayout.setVisibility(View.GONE);
                        otpLayout.setVisibility(View.VISIBLE);

                        otpLabel.setText(Html.fromHtml(getResources().getString(R.string.text_registarion) + " <b>" + phoneNumber + "</b>"));

                        otpView.requestFocus();
                        // Focusing the OTP view and forcing the keyboard lets the code be typed at
                        // once; onOtpCompleted fires when it is full.
                        showKeyboard(true);
                    } else {
                        DialogUtils.showToast(getResources().getString(R.string.text_number_not_registered), LoginActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ProviderStatusResponse> call, Throwable t) {
                Logger.logError("LOG_IN_FRAGMENT", t);
                DialogUtils.showNetworkFailure(LoginActivity.this);
            }
        });
    }

    private void setSocialLayoutVisible(boolean visible) {
        socialLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the hint that updateEmailHint set to decide what the identifier field must be: an
     * email or a phone, a phone only, or an email only, using the android.util.Patterns matchers
     * on trimmed text. Only when the identifier passes does it go on to validatePassword. If the
     * hint matches none of the three strings, message stays null and the method returns true.
     */
    @Override
    protected boolean validateInput() {
        String message = null;

        // The first hint comparison does not trim the hint, while the phone and email comparisons
        // trim it before comparing.
        if (TextUtils.equals(emailLayout.getHint().toString(), getResources().getString(R.string.text_email_or_phone))) {
            if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches() &&
                    !Patterns.PHONE.matcher(emailField.getText().toString().trim()).matches()) {
                message = getString(R.string.msg_please_enter_valid_email_or_phone);
                emailField.setError(message);
                emailField.requestFocus();
            } else {
                message = validatePassword();
            }

        } else if (TextUtils.equals(emailLayout.getHint().toString().trim(), getResources().getString(R.string.text_phone))) {
            if (!Patterns.PHONE.matcher(emailField.getText().toString().trim()).matches()) {
                message = getString(R.string.msg_please_enter_valid_phone);
                emailField.setError(message);
                emailField.requestFocus();
            } else {
                message = validatePassword();
            }
        } else if (TextUtils.equals(emailLayout.getHint().toString().trim(), getResources().getString(R.string.text_email))) {
            if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                message = getString(R.string.msg_please_enter_valid_email);
                emailField.setError(message);
                emailField.requestFocus();
            } else {
                message = validatePassword();
            }
        }

        return TextUtils.isEmpty(message);
    }

    /**
     * Apart from resetButton and otpView, listeners are attached in setupListeners, which onCreate
     * calls right after this. The RegisterFragment is created and committed here, so
     * registerFragment is assigned before any social callback can run.
     */
    @Override
    protected void bindViews() {
        emailField = findViewById(R.id.etLoginEmail);
        otpView = findViewById(R.id.otp_view);
        otpView.setOtpCompletionListener(this);
        passwordField = findViewById(R.id.etLoginPassword);
        forgotPasswordText = findViewById(R.id.tvForgotPassword);
        registerText = findViewById(R.id.tvRegister);
        loginButton = findViewById(R.id.btnLogin);
        resetButton = findViewById(R.id.btnReset);
        resetButton.setOnClickListener(this);
        emailLayout = findViewById(R.id.tilEmail);
        languageText = findViewById(R.id.tvLanguage);
        facebookButton = findViewById(R.id.btnFb);
        googleButton = findViewById(R.id.btnGoogle);
        socialLayout = findViewById(R.id.llSocialButton);
        twitterButton = findViewById(R.id.btnTwitter);
        forgetPasswordLayout = findViewById(R.id.llForgetPwd);
        loginLayout = findViewById(R.id.llLogin);
        otpLayout = findViewById(R.id.llotp);
        confirmPasswordField = findViewById(R.id.etConfirmPassword);
        newPasswordField = findViewById(R.id.etNewPassword);
        otpLabel = findViewById(R.id.tvOtpLabel);
        tabLayout = findViewById(R.id.tabLayout);
        registerFragment = new RegisterFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.flRegister, registerFragment).commit();
    }

    @Override
    protected void setupListeners() {
        forgotPasswordText.setOnClickListener(this);
        passwordField.setOnEditorActionListener(this);
        loginButton.setOnClickListener(this);
        languageText.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        // Each tab selection re-reads the selected position and toggles the login scroll view and
        // the register container so exactly one of them is visible.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                findViewById(R.id.svLogin).setVisibility(isEmailTabSelected() ? View.VISIBLE : View.GONE);
                findViewById(R.id.flRegister).setVisibility(isEmailTabSelected() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onToolbarBack() {

    }

    /**
     * Routes every clickable view to its action. Login and reset run only after their validators
     * pass, and the login button calls loginUser with an empty id, which selects the manual path.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvForgotPassword:
                showForgotPasswordDialog();
                break;

            case R.id.tvLanguage:
                showLanguageDialog();
                break;

            case R.id.btnLogin:
                if (validateInput())
                    loginUser("");
                break;
            case R.id.btnReset:
                // The new password is read again here after validation. resetPassword also relies
                // on serverToken and userId, which verifyOtp set earlier.
                if (validatePasswords())
                    resetPassword(newPasswordField.getText().toString());
                break;

            case R.id.btnFb:
                loginWithFacebook();
                break;
            case R.id.btnGoogle:
                loginWithGoogle();
                break;
            case R.id.btnTwitter:
                loginWithTwitter();
                break;
            case R.id.tvRegister:
                openRegister();
                break;
        }
    }

    /**
     * The Done key on the password field behaves like the login button and returns true to consume
     * the event. Any other view or action returns false so default handling runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.etLoginPassword:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validateInput())
                        loginUser("");
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * These LocationListener and connection callbacks are left empty, so location updates and
     * connection state changes are ignored here.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Connects the helper whenever the activity becomes visible. onStop disconnects it, so the
     * Google client follows the visible lifecycle.
     */
    @Override
    protected void onStart() {
        super.onStart();
        googleApiHelper.connect();

    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiHelper.disconnect();
    }

    /**
     * Waits one second on the main thread, then sends the code and clears the OTP view so the same
     * view can take a new attempt.
     */
    @Override
    public void onOtpCompleted(final String code) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                verifyOtp(code);
                otpView.setText("");
            }
        }, 1000);
    }

    /**
     * Sends the stored phoneNumber with the code. On success it keeps the returned server_token
     * and id for resetPassword and moves from the OTP form to the new-password form. A failed
     * success flag clears the OTP view and shows a wrong-code toast.
     */
    private void verifyOtp(String code) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", 8);
            params.put("phone", phoneNumber);
            params.put("otp", code);
        } catch (JSONException e) {
            Logger.log("LoginFragment", e.getMessage());
        }
        DialogUtils.showProgress(this, false);
        ApiClient.getRetrofit().create(ApiInterface.class).verify_otp(ApiClient.createJsonBody(params)).enqueue(new retrofit2.Callback<com.google.gson.JsonObject>() {
            @Override
            public void onResponse(retrofit2.Call<com.google.gson.JsonObject> call, retrofit2.Response<com.google.gson.JsonObject> response) {
                if (apiClient.checkResponse(response)) {
                    DialogUtils.dismissProgress();
                    // The body is a raw Gson JsonObject, so "success", "server_token" and "id" are
                    // read by name. If a key is absent, get returns null and the chained call
                    // throws.
                    if (response.body().get("success").getAsBoolean()) {
                        serverToken = response.body().get("server_token").getAsString();
                        userId = response.body().get("id").getAsString();
                        otpLayout.setVisibility(View.GONE);
                        forgetPasswordLayout.setVisibility(View.VISIBLE);
                        newPasswordField.requestFocus();
                        showKeyboard(true);
                    } else {
                        otpView.setText("");
                        otpView.requestFocus();
                        DialogUtils.showToast(getResources().getString(R.string.msg_otp_wrong), LoginActivity.this);

                    }

                }
            }

            // A network failure only dismisses the progress dialog. The OTP form stays visible for
            // another try.
            @Override
            public void onFailure(retrofit2.Call<com.google.gson.JsonObject> call, Throwable t) {
                DialogUtils.dismissProgress();
            }
        });
    }

    /**
     * Sends the new password as multipart text parts together with the token and id that verifyOtp
     * stored. The progress dialog is dismissed first on any response.
     */
    private void resetPassword(String password) {
        DialogUtils.showProgress(this, false);
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("password", ApiClient.createTextBody(password));
        params.put("type", ApiClient.createTextBody(8));
        params.put("server_token", ApiClient.createTextBody(serverToken));
        params.put("id", ApiClient.createTextBody(userId));
        ApiClient.getRetrofit().create(ApiInterface.class).new_password(params).enqueue(new retrofit2.Callback<ProviderStatusResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ProviderStatusResponse> call, retrofit2.Response<ProviderStatusResponse> response) {
                DialogUtils.dismissProgress();
                if (response.isSuccessful()) {
                    showKeyboard(false);
                    // A successful reset returns to the login form, clears verification in the
                    // session, prefills the identifier with the reset phone number and focuses the
                    // password field. A false flag shows the server's message code instead.
                    if (response.body().getSuccess()) {

                        forgetPasswordLayout.setVisibility(View.GONE);
                        otpLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        session.resetVerification();
                        emailField.setText(phoneNumber);
                        passwordField.requestFocus();

                    } else {
                        DialogUtils.showMessageCode(response.body().getMessage(), LoginActivity.this);
                    }

                } else {
                    // Non-2xx responses show the HTTP status code through DialogUtils. The layouts
                    // stay as they were.
                    DialogUtils.showHttpError(response.code(), LoginActivity.this);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ProviderStatusResponse> call, Throwable t) {
                Logger.log("Login", t.getMessage());
                DialogUtils.showNetworkFailure(LoginActivity.this);
            }
        });
    }

    /**
     * The active Twitter session is cleared first, so authorize always runs a new sign-in. After
     * authorization, a second call fetches the account email under a progress dialog.
     */
    public void loginWithTwitter() {

        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        twitterAuthClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Logger.log("TWITTER_LOGIN", "success");
                DialogUtils.showProgress(LoginActivity.this, false);
                twitterAuthClient.requestEmail(result.data, new Callback<String>() {
                    @Override
                    public void success(Result<String> result2) {
                        DialogUtils.dismissProgress();
                        // The first tab logs in with the numeric Twitter user id. Otherwise it
                        // registers with the fetched email, the id, and the username as first
                        // name, with an empty last name and no photo.
                        if (isEmailTabSelected())
                            loginUser(String.valueOf(result.data.getUserId()));
                        else
                            registerFragment.registerWithSocial(result2.data, String.valueOf(result.data.getUserId()), result.data.getUserName(), "", null);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        DialogUtils.dismissProgress();
                        Logger.logError("TWITTER_LOGIN", exception);
                    }
                });
            }

            @Override
            public void failure(TwitterException exception) {
                Logger.logError("TWITTER_LOGIN", exception);
            }
        });
    }

    /**
     * Logs out any existing Facebook session, registers the result callback and then requests the
     * public_profile and email read permissions. The callback fires only because onActivityResult
     * forwards results to callbackManager.
     */
    public void loginWithFacebook() {
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                Logger.log("FB_RESULT", "failed");
            }

            @Override
            public void onError(FacebookException error) {
                Logger.log("FB_RESULT", error.getMessage());
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // The first tab logs in with the Facebook user id from the access token. Otherwise
                // the Graph profile request runs and registers the user.
                if (isEmailTabSelected())
                    loginUser(loginResult.getAccessToken().getUserId());
                else {
                    requestFacebookProfile(loginResult);
                }
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * Access is revoked first and the sign-in intent starts only in the revoke callback, whatever
     * its status, so the account picker opens after revocation. The result returns with code 21 to
     * onActivityResult.
     */
    public void loginWithGoogle() {
        Auth.GoogleSignInApi.revokeAccess(googleApiHelper.googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                Logger.log("REVOKE_ACCESS_GOOGLE", status.toString());
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiHelper.googleApiClient);
                startActivityForResult(signInIntent, 21);
            }
        });
    }

    /**
     * An empty social_id means manual login with the typed identifier and password and login_by
     * "manual". Any other value sends empty email and password with login_by "social". Both paths
     * add the device type, the session device token and the app version.
     */
    public void loginUser(String social_id) {
        JSONObject params = new JSONObject();

        try {
            String login_by = "";
            if (TextUtils.isEmpty(social_id)) {
                params.put("email", emailField.getText().toString());
                params.put("password", passwordField.getText().toString());
                // The social_id key is sent on the manual path too, carrying the value passed in.
                params.put("social_id", social_id);
                login_by = "manual";
            } else {
                params.put("email", "");
                params.put("password", "");
                params.put("social_id", social_id);
                login_by = "social";
            }

            params.put("login_by", login_by);
            params.put("device_type", "android");
            params.put("device_token", session.getDeviceToken());
            params.put("app_version", getAppVersion());
        } catch (JSONException e) {
            Logger.logError("LOG_IN_FRAGMENT", e);
        }

        DialogUtils.showProgress(this, false);

        ApiClient.getRetrofit().create(ApiInterface.class)
                .login(ApiClient.createJsonBody(params))
                .enqueue(new retrofit2.Callback<VehicleResponse>() {

                    @Override
                    public void onResponse(retrofit2.Call<VehicleResponse> call, retrofit2.Response<VehicleResponse> response) {
                        // Home opens only when handleProviderDetail accepts the response. Other
                        // outcomes are left to that check.
                        if (apiClient.handleProviderDetail(response)) {
                            DialogUtils.showMessageCode(response.body().getMessage(), LoginActivity.this);
                            openHome();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<VehicleResponse> call, Throwable t) {
                        // Network failures are logged and shown as a network-failure dialog. The
                        // typed credentials stay in the form.
                        Logger.logError("LOG_IN_FRAGMENT", t);
                        DialogUtils.showNetworkFailure(LoginActivity.this);
                    }
                });
    }
}
