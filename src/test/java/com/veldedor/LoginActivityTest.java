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

import com.facebook.FacebookActivity;
import com.faras.deliveryman.R;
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

/** Jobs 2, 3 and 5: logging in, a forgotten password and the social buttons, on LoginActivity. */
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
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    private CharSequence error(int id) {
        return ((TextView) app.view(id)).getError();
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private Dialog forgotPasswordFor(String phone) {
        app.click(R.id.tvForgotPassword);
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.etDialogSecond) != null) dialog = shown;
        }
        ((TextView) dialog.findViewById(R.id.etDialogSecond)).setText(phone);
        dialog.findViewById(R.id.btnDialogOk).performClick();
        app.idle();
        return dialog;
    }

    private String password() {
        return app.backend.list("providers").get(0).getAsJsonObject().get("password").getAsString();
    }

    private void enterOtp(String code) {
        app.type(R.id.otp_view, code);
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
        assertEquals("p-1", SessionManager.getInstance(app.current).getProviderId());
    }

    @Test
    public void fieldErrorsAndWrongPasswordKeepTheUserOnLogin() {
        login();
        app.type(R.id.etLoginEmail, "not an address");
        app.type(R.id.etLoginPassword, "secret123");
        app.click(R.id.btnLogin);
        assertEquals(string(R.string.msg_please_enter_valid_email_or_phone), error(R.id.etLoginEmail).toString());

        app.type(R.id.etLoginEmail, "612345678");
        app.type(R.id.etLoginPassword, "");
        app.click(R.id.btnLogin);
        assertEquals(string(R.string.msg_enter_password), error(R.id.etLoginPassword).toString());
        app.type(R.id.etLoginPassword, "abc");
        app.click(R.id.btnLogin);
        assertEquals(string(R.string.msg_please_enter_valid_password), error(R.id.etLoginPassword).toString());

        app.type(R.id.etLoginPassword, "wrong-pass");
        app.click(R.id.btnLogin);
        assertEquals(string(R.string.error_code_411), ShadowToast.getTextOfLatestToast());
        assertNull(app.follow());

        app.type(R.id.etLoginPassword, "secret123");
        app.click(R.id.btnLogin);
        assertEquals(HomeActivity.class, app.follow().getClass());
    }

    @Test
    public void forgotPasswordSetsANewPassword() {
        login();
        forgotPasswordFor("612345678");
        assertEquals(View.VISIBLE, app.view(R.id.llotp).getVisibility());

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
        Dialog dialog = forgotPasswordFor("61234567");
        assertEquals(string(R.string.msg_please_enter_valid_mobile_number),
                ((TextView) dialog.findViewById(R.id.etDialogSecond)).getError().toString());
        forgotPasswordFor("619999999");
        assertEquals(string(R.string.text_number_not_registered), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, app.view(R.id.llotp).getVisibility());

        forgotPasswordFor("612345678");
        String code = app.backend.lastOtp("612345678");
        enterOtp(code.equals("123456") ? "654321" : "123456");
        assertEquals(string(R.string.msg_otp_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, app.view(R.id.llForgetPwd).getVisibility());

        enterOtp(code);
        app.type(R.id.etNewPassword, "short");
        app.click(R.id.btnReset);
        assertEquals(string(R.string.msg_password_length), error(R.id.etNewPassword).toString());
        app.type(R.id.etNewPassword, "NewPass123");
        app.type(R.id.etConfirmPassword, "NewPass124");
        app.click(R.id.btnReset);
        assertEquals(string(R.string.msg_enter_password_not_match), error(R.id.etConfirmPassword).toString());
        assertEquals("secret123", password());
    }

    @Test
    public void socialButtonsHandOffToTheirSignIn() {
        Activity login = login();
        app.click(R.id.btnGoogle);
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(21, google.requestCode);
        assertTrue(google.intent.getComponent().getClassName().endsWith("SignInHubActivity"));

        // A device creates the manifest's providers (Facebook's start-up one too) as the app starts;
        // Robolectric only on first use.
        login.getContentResolver().acquireContentProviderClient("com.faras.deliveryman.FacebookInitProvider").close();
        app.click(R.id.btnFb);
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
    }

    @Test
    public void failedTwitterSignInLeavesTheUserOnLogin() {
        Activity login = login();
        app.click(R.id.btnTwitter);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, app.view(R.id.llLogin).getVisibility());
        assertNull(SessionManager.getInstance(login).getServerToken());

        app.backend.state().getAsJsonObject("settings").addProperty("is_login_by_social", false);
        login();
        assertEquals(View.GONE, app.view(R.id.llSocialButton).getVisibility());
    }
}
