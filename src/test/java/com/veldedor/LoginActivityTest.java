/*
 * Drives LoginActivity from the splash screen against AppDriver's in-memory backend. The tests
 * cover email or phone login, field validation, a forgotten password reset through an OTP, and
 * backend failures. They also cover Google, Facebook and Twitter sign-in by linked social id,
 * registration filled from a Google account, and the setting that hides the social buttons. OTP
 * codes are read back from the backend with lastOtp. Failures are made by setting backend.outage:
 * -1 acts as a lost network (error 502), 500 acts as a server error, and 0 serves normally. Social
 * sign-in results are handed back to the activity through Robolectric's activity-result shadow.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.faras.deliveryman.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.veldedor.logging.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;

/** Jobs 2, 3 and 5: logging in, a forgotten password and social sign-in or sign-up, on LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    /** Starts the app as a user does; the splash stores the settings and opens login. */
    private Activity login() {
        app.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity login = app.follow();
        // With no session, the splash must forward to login. Any other screen fails here.
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    private CharSequence error(int id) {
        // This is the error that validation set on the field. If none was set it is null, and the
        // callers' toString throws.
        return ((TextView) app.view(id)).getError();
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The helper opens the forgot-password dialog, enters the number, submits it and idles until
     * the request has finished.
     */
    private Dialog forgotPasswordFor(String phone) {
        app.click(R.id.tvForgotPassword);
        Dialog dialog = null;
        // Dialogs opened by earlier calls in the same test stay in the shown list. The loop keeps
        // the last one that is still showing and has the phone field. If none matches, setText
        // throws on null.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.etDialogSecond) != null) dialog = shown;
        }
        ((TextView) dialog.findViewById(R.id.etDialogSecond)).setText(phone);
        dialog.findViewById(R.id.btnDialogOk).performClick();
        app.idle();
        return dialog;
    }

    private String password() {
        // The backend's stored password for the first provider shows whether a reset changed it or
        // left it.
        return app.backend.list("providers").get(0).getAsJsonObject().get("password").getAsString();
    }

    private void enterOtp(String code) {
        app.type(R.id.otp_view, code);
        // Advancing the main looper clock by one second runs work posted with a delay after
        // typing, and the idle then drains the rest.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        app.idle();
    }

    @Test
    public void logInByEmailOpensHome() {
        login();
        app.type(R.id.etLoginEmail, "ayaan@veldedor.test");
        app.type(R.id.etLoginPassword, "secret123");
        app.click(R.id.btnLogin);

        assertEquals(HomeActivity.class, app.follow().getClass());
        // p-1 is the first seeded provider, whose credentials were typed above.
        assertEquals("p-1", SessionManager.getInstance(app.current).getProviderId());
    }

    @Test
    public void fieldErrorsAndWrongPasswordKeepTheUserOnLogin() {
        login();
        app.type(R.id.etLoginEmail, "not an address");
        app.type(R.id.etLoginPassword, "secret123");
        app.click(R.id.btnLogin);
        assertEquals(string(R.string.msg_please_enter_valid_email_or_phone), error(R.id.etLoginEmail).toString());

        // A nine-digit number passes as a phone, so the next error comes from the empty password.
        app.type(R.id.etLoginEmail, "612345678");
        app.type(R.id.etLoginPassword, "");
        app.click(R.id.btnLogin);
        assertEquals(string(R.string.msg_enter_password), error(R.id.etLoginPassword).toString());
        // "abc" is too short, which gives a different message from an empty password.
        app.type(R.id.etLoginPassword, "abc");
        app.click(R.id.btnLogin);
        assertEquals(string(R.string.msg_please_enter_valid_password), error(R.id.etLoginPassword).toString());

        app.type(R.id.etLoginPassword, "wrong-pass");
        app.click(R.id.btnLogin);
        // For a wrong password the backend answers with error 411, shown as a toast while login
        // stays open.
        assertEquals(string(R.string.error_code_411), ShadowToast.getTextOfLatestToast());
        assertFalse(app.current.isFinishing());

        app.type(R.id.etLoginPassword, "secret123");
        app.click(R.id.btnLogin);
        assertEquals(HomeActivity.class, app.follow().getClass());
    }

    @Test
    public void forgotPasswordSetsANewPassword() {
        login();
        forgotPasswordFor("612345678");
        assertEquals(View.VISIBLE, app.view(R.id.llotp).getVisibility());

        // lastOtp returns the code the backend issued for this number.
        enterOtp(app.backend.lastOtp("612345678"));
        assertEquals(View.VISIBLE, app.view(R.id.llForgetPwd).getVisibility());
        app.type(R.id.etNewPassword, "NewPass123");
        app.type(R.id.etConfirmPassword, "NewPass123");
        app.click(R.id.btnReset);

        assertEquals(View.VISIBLE, app.view(R.id.llLogin).getVisibility());
        assertEquals("612345678", ((TextView) app.view(R.id.etLoginEmail)).getText().toString());
        assertEquals("NewPass123", password());
    }

    @Test
    public void forgotPasswordRejectsBadNumbersCodesAndPasswords() {
        login();
        // Eight digits are rejected as a mobile number, while nine digits are accepted below.
        Dialog dialog = forgotPasswordFor("61234567");
        assertEquals(string(R.string.msg_please_enter_valid_mobile_number),
                ((TextView) dialog.findViewById(R.id.etDialogSecond)).getError().toString());
        forgotPasswordFor("619999999");
        // An unregistered number gives a toast and the OTP panel stays hidden.
        assertEquals(string(R.string.text_number_not_registered), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, app.view(R.id.llotp).getVisibility());

        forgotPasswordFor("612345678");
        String code = app.backend.lastOtp("612345678");
        // This picks a code that always differs from the issued one: 654321 if the issued code is
        // 123456, otherwise 123456.
        enterOtp(code.equals("123456") ? "654321" : "123456");
        assertEquals(string(R.string.msg_otp_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, app.view(R.id.llForgetPwd).getVisibility());

        enterOtp(code);
        // Five characters is below the required length.
        app.type(R.id.etNewPassword, "short");
        app.click(R.id.btnReset);
        assertEquals(string(R.string.msg_password_length), error(R.id.etNewPassword).toString());
        app.type(R.id.etNewPassword, "NewPass123");
        app.type(R.id.etConfirmPassword, "NewPass124");
        app.click(R.id.btnReset);
        assertEquals(string(R.string.msg_enter_password_not_match), error(R.id.etConfirmPassword).toString());
        // None of the failed attempts changed the stored password.
        assertEquals("secret123", password());
    }

    @Test
    public void loginAndForgotPasswordTellNetworkAndServerFailures() {
        login();
        app.backend.outage = -1;
        // Launching login again makes a request of its own, so it is checked under both outage
        // kinds.
        app.launch(LoginActivity.class, new Intent());
        AppDriver.assertToldAndFreed(R.string.http_error_502);
        app.backend.outage = 500;
        app.launch(LoginActivity.class, new Intent());
        AppDriver.assertToldAndFreed(R.string.http_error_500);

        app.backend.outage = -1;
        app.type(R.id.etLoginEmail, "ayaan@veldedor.test");
        app.type(R.id.etLoginPassword, "secret123");
        app.click(R.id.btnLogin);
        AppDriver.assertToldAndFreed(R.string.http_error_502);
        forgotPasswordFor("612345678");
        AppDriver.assertToldAndFreed(R.string.http_error_502);

        // Each step of the reset is checked under failure after the earlier steps succeed with
        // outage set to 0.
        app.backend.outage = 0;
        forgotPasswordFor("612345678");
        String code = app.backend.lastOtp("612345678");
        app.backend.outage = 500;
        enterOtp(code);
        AppDriver.assertToldAndFreed(R.string.http_error_500);
        app.backend.outage = 0;
        enterOtp(code);
        app.type(R.id.etNewPassword, "NewPass123");
        app.type(R.id.etConfirmPassword, "NewPass123");
        app.backend.outage = -1;
        app.click(R.id.btnReset);
        AppDriver.assertToldAndFreed(R.string.http_error_502);
        app.backend.outage = 500;
        app.click(R.id.btnReset);
        AppDriver.assertToldAndFreed(R.string.http_error_500);
        assertEquals("secret123", password());
    }

    /** Social ids of the seed's first provider. */
    private JsonObject withSocialIds(String... ids) {
        JsonObject provider = app.backend.list("providers").get(0).getAsJsonObject();
        JsonArray socialIds = provider.getAsJsonArray("social_ids");
        for (String id : ids) socialIds.add(id);
        return provider;
    }

    /** Taps Google and hands back, as the sign-in screen does, a signed-in account. */
    private void signInWithGoogle(View button, String id, String email, String name) {
        button.performClick();
        app.idle();
        // Google sign-in must start SignInHubActivity for a result with request code 21.
        ShadowActivity.IntentForResult google = shadowOf(app.current).getNextStartedActivityForResult();
        assertEquals(21, google.requestCode);
        assertTrue(google.intent.getComponent().getClassName().endsWith("SignInHubActivity"));
        // The account is built with the library's factory from the given id, email and display
        // name, and its result goes back with a success status.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, null, email, name, null, null, null, 4102444800L,
                "obfuscated-" + id, new HashSet<Scope>());
        shadowOf(app.current).receiveResult(google.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        app.idle();
    }

    @Test
    public void googleSignInOfAKnownSocialIdOpensHome() {
        // g-100 is linked to the first provider, so the session should hold its id and server
        // token.
        JsonObject provider = withSocialIds("g-100");
        login();
        signInWithGoogle(app.view(R.id.btnGoogle), "g-100", "ayaan@veldedor.test", "Ayaan Warsame");
        assertEquals(HomeActivity.class, app.follow().getClass());
        SessionManager session = SessionManager.getInstance(app.current);
        assertEquals("p-1", session.getProviderId());
        assertEquals(provider.get("server_token").getAsString(), session.getServerToken());
    }

    @Test
    public void unknownSocialIdShowsTheBackendsErrorAndStaysOnLogin() {
        login();
        // An id linked to no provider gets error 411, and no token is stored.
        signInWithGoogle(app.view(R.id.btnGoogle), "g-999", "nobody@veldedor.test", "No Body");
        assertEquals(string(R.string.error_code_411), ShadowToast.getTextOfLatestToast());
        assertFalse(app.current.isFinishing());
        assertNull(SessionManager.getInstance(app.current).getServerToken());
    }

    @Test
    public void facebookAndTwitterSignInsLogInByTheirIds() {
        JsonObject provider = withSocialIds("fb-200", "300");
        Activity login = login();
        // A device creates the manifest's providers (Facebook's start-up one too) as the app starts;
        // Robolectric only on first use. The SDK's own background calls to Facebook are kept here.
        login.getContentResolver().acquireContentProviderClient("com.faras.deliveryman.FacebookInitProvider").close();
        FacebookSdk.setExecutor(command -> { });
        app.click(R.id.btnFb);
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        // The token is built from the login request's own permissions, with user id fb-200 so it
        // matches the linked social id.
        LoginClient.Request request = facebook.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-200", request.getPermissions(), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
        app.idle();
        assertEquals(provider.get("server_token").getAsString(), SessionManager.getInstance(login).getServerToken());
        assertEquals(HomeActivity.class, app.follow().getClass());

        app.launch(LoginActivity.class, new Intent());
        // The next Twitter sign-in answers with user id 300, which matches the linked social id
        // "300".
        TwitterAuthClient.answerNextWith(new TwitterSession(300L, "ayaan"), "ayaan@veldedor.test");
        app.click(R.id.btnTwitter);
        assertEquals(provider.get("server_token").getAsString(), SessionManager.getInstance(login).getServerToken());
        assertEquals(HomeActivity.class, app.follow().getClass());
    }

    @Test
    public void registerTabFillsTheFormFromGoogleAndCreatesTheProviderWithItsSocialId() {
        // Phone verification is turned on before the splash loads the settings, so registration
        // asks for an OTP.
        app.backend.state().getAsJsonObject("settings").addProperty("is_verify_phone", true);
        login();
        TabLayout tabs = app.view(R.id.tabLayout);
        assertEquals(string(R.string.text_register), tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, app.view(R.id.svLogin).getVisibility());
        View register = app.view(R.id.flRegister);
        // Login and register each have a button with this id, so the lookup is limited to the
        // register frame.
        signInWithGoogle(register.findViewById(R.id.btnGoogle), "g-500", "hodan@veldedor.test", "Hodan Ali");
        // The display name is split into first and last name. The email comes from the account and
        // is locked, and the password field is hidden.
        assertEquals("Hodan", ((TextView) app.view(R.id.etRegisterFirstName)).getText().toString());
        assertEquals("Ali", ((TextView) app.view(R.id.etRegisterLastName)).getText().toString());
        assertFalse(app.view(R.id.etRegisterEmail).isEnabled());
        assertEquals(View.GONE, app.view(R.id.tilPassword).getVisibility());

        app.click(R.id.etSelectCountry);
        // Row 0 of each picker is chosen for the country and the city.
        app.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.rcvPickerItems), 0);
        app.click(R.id.etSelectCity);
        app.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.rcvPickerItems), 0);
        app.type(R.id.etRegisterMobileNumber, "615556667");
        // AYAAN101 belongs to the first provider, so the new record should have referred_by p-1.
        app.type(R.id.etReferralCode, "AYAAN101");
        app.click(R.id.tvReferralApply);
        app.click(R.id.cbTcPolicy);
        app.click(R.id.btnRegister);
        Dialog code = ShadowDialog.getLatestDialog();
        ((TextView) code.findViewById(R.id.etDialogSecond)).setText(app.backend.lastOtp("615556667"));
        code.findViewById(R.id.btnDialogOk).performClick();
        app.idle();

        assertEquals(HomeActivity.class, app.follow().getClass());
        // The new provider is the last one in the backend's list.
        JsonObject created = app.backend.list("providers").get(app.backend.list("providers").size() - 1).getAsJsonObject();
        assertEquals("g-500", created.getAsJsonArray("social_ids").get(0).getAsString());
        assertEquals("", created.get("password").getAsString());
        assertEquals("hodan@veldedor.test", created.get("email").getAsString());
        assertEquals("p-1", created.get("referred_by").getAsString());
        assertTrue(created.get("is_phone_number_verified").getAsBoolean());
    }

    @Test
    public void failedTwitterSignInLeavesTheUserOnLogin() {
        Activity login = login();
        // With no Twitter answer set up, sign-in fails: nothing starts, login stays open and no
        // token is stored.
        app.click(R.id.btnTwitter);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, app.view(R.id.llLogin).getVisibility());
        assertNull(SessionManager.getInstance(login).getServerToken());

        // Turning social login off takes effect only after the splash loads the settings again,
        // which login() does.
        app.backend.state().getAsJsonObject("settings").addProperty("is_login_by_social", false);
        login();
        assertEquals(View.GONE, app.view(R.id.llSocialButton).getVisibility());
    }
}
