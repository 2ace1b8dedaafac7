/*
 * Provider login screen with an email or phone field, a password field, a language picker and
 * social login buttons. updateEmailHint picks the field hint from the session's login flags, and
 * validateInput later compares that hint text to decide which pattern the input must match, so the
 * hint must be set first. A manual login posts the typed credentials with login_by manual, while
 * loginWithSocialId sends a social id instead; the response is judged by
 * apiClient.handleProviderDetail before the home screen opens. Choosing a different language
 * stores its code, finishes every activity in the task and reopens the splash screen.
 */
package com.veldedor.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldedor.LoginActivity;
import com.veldedor.RegisterActivity;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.LanguageDialog;
import com.veldedor.response.VehicleResponse;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Responsible for login provider
 */

public class LoginFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {
    private CustomFontEditTextView emailInput;
    private CustomFontEditTextView passwordInput;
    private CustomFontTextView forgotPasswordText;
    private CustomFontButton loginButton;
    private LoginActivity activity;
    private TextInputLayout emailLayout;
    private CustomFontTextView languageText;
    private LanguageDialog languageDialog;
    /**
     * Each social button only forwards to the matching login method on the activity.
     */
    private ImageView facebookButton, googleButton, twitterButton;
    private LinearLayout socialContainer;

    // update visibility of social button as per apps preference
    private void setSocialVisible(boolean isVisible) {
        // GONE removes the whole social row from the layout, not just hides it.
        socialContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void updateEmailHint() {
        // Both flags give the combined hint, phone alone gives the phone hint, and every other
        // case, including neither flag, falls back to email.
        if (activity.session.isLoginByEmail() && activity.session.isLoginByPhone()) {
            emailLayout.setHint(getResources().getString(R.string.text_email_or_phone));
        } else if (activity.session.isLoginByPhone()) {
            emailLayout.setHint(getResources().getString(R.string.text_phone));
        } else {
            emailLayout.setHint(getResources().getString(R.string.text_email));
        }
    }

    private void showLanguageDialog() {
        // Returning while a dialog is showing keeps a second one from stacking on top of it.
        if (null != languageDialog && languageDialog.isShowing()) return;
        languageDialog = new LanguageDialog(activity) {
            @Override
            protected void onCancelClicked() {
                dismiss();
            }

            // On language selection, store the new code and close every activity
            @Override
            public void onLanguageSelected(String item, String code) {
                languageText.setText(item);
                // Only a changed code restarts the app; picking the current language just updates
                // the text and closes the dialog.
                if (!TextUtils.equals(activity.session.getLanguageCode(), code)) {
                    activity.session.setLanguageCode(code);
                    activity.finishAffinity();
                    activity.openSplashScreen();
                }
                dismiss();
            }
        };
        languageDialog.show();
    }

    private void loadLanguage() {
        // The two arrays are parallel and matched by index; if no code matches, the language text
        // is left as it was.
        TypedArray languageCode = activity.getResources().obtainTypedArray(R.array.language_code);
        TypedArray languageName = activity.getResources().obtainTypedArray(R.array.language_name);
        for (int i = 0, length = languageCode.length(); i < length; i++) {
            if (TextUtils.equals(activity.session.getLanguageCode(), languageCode.getString(i))) {
                languageText.setText(languageName.getString(i));
                break;
            }
        }
        // Both TypedArrays are recycled after the loop, as the Android API requires.
        languageCode.recycle();
        languageName.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        emailInput = view.findViewById(R.id.etLoginEmail);
        passwordInput = view.findViewById(R.id.etLoginPassword);
        forgotPasswordText = view.findViewById(R.id.tvForgotPassword);
        loginButton = view.findViewById(R.id.btnLogin);
        emailLayout = view.findViewById(R.id.tilEmail);
        languageText = view.findViewById(R.id.tvLanguage);
        facebookButton = view.findViewById(R.id.btnFb);
        googleButton = view.findViewById(R.id.btnGoogle);
        socialContainer = view.findViewById(R.id.llSocialButton);
        twitterButton = view.findViewById(R.id.btnTwitter);
        return view;
    }

    protected boolean validateInput() {
        String error = null;
        // The branch is picked by comparing the hint text with the string resources; the input is
        // trimmed before matching, and for the combined hint either an email or a phone pattern
        // match is accepted.
        if (TextUtils.equals(emailLayout.getHint().toString(), getResources().getString(R.string.text_email_or_phone))) {
            if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches() && !Patterns.PHONE.matcher(emailInput.getText().toString().trim()).matches()) {
                error = getString(R.string.msg_please_enter_valid_email_or_phone);
                emailInput.setError(error);
                emailInput.requestFocus();
            } else error = validatePassword();

        } else if (TextUtils.equals(emailLayout.getHint().toString().trim(), getResources().getString(R.string.text_phone))) {
            if (!Patterns.PHONE.matcher(emailInput.getText().toString().trim()).matches()) {
                error = getString(R.string.msg_please_enter_valid_phone);
                emailInput.setError(error);
                emailInput.requestFocus();
            } else error = validatePassword();
        } else if (TextUtils.equals(emailLayout.getHint().toString().trim(), getResources().getString(R.string.text_email))) {
            if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                error = getString(R.string.msg_please_enter_valid_email);
                emailInput.setError(error);
                emailInput.requestFocus();
            } else error = validatePassword();
        }
        // True means no error; if the hint matches none of the three strings, error stays null and
        // the input is accepted unchecked.
        return TextUtils.isEmpty(error);
    }

    private String validatePassword() {
        String error = null;
        // An empty or all-blank password fails first; otherwise fewer than six trimmed characters
        // fail, e.g. "abc12" has five and is rejected.
        if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            error = getString(R.string.msg_enter_password);
            passwordInput.setError(error);
            passwordInput.requestFocus();
        } else if (passwordInput.getText().toString().trim().length() < 6) {
            error = getString(R.string.msg_please_enter_valid_password);
            passwordInput.setError(error);
            passwordInput.requestFocus();
        }
        return error;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (LoginActivity) getActivity();
    }

    // api call to login provider
    public void loginWithSocialId(String socialId) {
        JSONObject jsonRequest = new JSONObject();
        try {
            // TextUtils.isEmpty treats null and "" alike, so either one produces a manual login.
            String loginBy = TextUtils.isEmpty(socialId) ? "manual" : "social";
            if (TextUtils.isEmpty(socialId)) {
                // Manual login sends the raw field text rather than the trimmed text that was
                // validated.
                jsonRequest.put("email", emailInput.getText().toString());
                jsonRequest.put("password", passwordInput.getText().toString());
                jsonRequest.put("social_id", socialId);
            } else {
                // A social login sends empty email and password, and the server identifies the
                // user by social_id alone.
                jsonRequest.put("email", "");
                jsonRequest.put("password", "");
                jsonRequest.put("social_id", socialId);
            }
            jsonRequest.put("login_by", loginBy);
            jsonRequest.put("device_type", "android");
            // Device token and app version go with every login, manual or social.
            jsonRequest.put("device_token", activity.session.getDeviceToken());
            jsonRequest.put("app_version", activity.getAppVersion());

        } catch (JSONException e) {
            Logger.logError("LOG_IN_FRAGMENT", e);
        }
        // The progress dialog is shown only after the body is built, just before the call is
        // queued.
        DialogUtils.showProgress(activity, false);
        ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
        Call<VehicleResponse> call = apiInterface.login(ApiClient.createJsonBody(jsonRequest));
        call.enqueue(new Callback<VehicleResponse>() {
            @Override
            public void onResponse(Call<VehicleResponse> call, Response<VehicleResponse> response) {
                // The progress dialog is not hidden here; the success flag is decided by
                // handleProviderDetail.
                if (activity.apiClient.handleProviderDetail(response)) {
                    // The server message is shown before the home screen is opened.
                    DialogUtils.showMessageCode(response.body().getMessage(), activity);
                    activity.openHome();
                }
            }

            @Override
            public void onFailure(Call<VehicleResponse> call, Throwable t) {
                // On failure the error is logged and a network failure message is shown; no retry
                // is attempted.
                Logger.logError("LOG_IN_FRAGMENT", t);
                DialogUtils.showNetworkFailure(activity);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hint has to be set here before any validation can run, since validateInput branches
        // on it.
        loadLanguage();
        updateEmailHint();
        setSocialVisible(activity.session.isSocialLoginEnabled());
        forgotPasswordText.setOnClickListener(this);
        // Only the password field gets the editor listener, so the Done key submits from there.
        passwordInput.setOnEditorActionListener(this);
        loginButton.setOnClickListener(this);
        languageText.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvForgotPassword:
                // The forgot-password text starts RegisterActivity.
                startActivity(new Intent(activity, RegisterActivity.class));
                break;
            case R.id.btnLogin:
                // An empty social id routes the request through the manual branch.
                if (validateInput()) loginWithSocialId("");
                break;
            case R.id.tvLanguage:
                showLanguageDialog();
                break;
            case R.id.btnFb:
                activity.loginWithFacebook();
                break;
            case R.id.btnGoogle:
                activity.loginWithGoogle();
                break;
            case R.id.btnTwitter:
                activity.loginWithTwitter();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the password field runs the same path as the login button and consumes the
        // event; any other key or field is left to default handling.
        if (v.getId() == R.id.etLoginPassword && actionId == EditorInfo.IME_ACTION_DONE) {
            if (validateInput()) loginWithSocialId("");
            return true;
        }
        return false;
    }
}
