/*
 * Signs in through the splash and login screens as a user would, then opens the home's user tab
 * and taps rows of its menu. tapMenu returns the intent a row started. The test launches that
 * intent itself, then puts the home back as app.current so the next tap finds the menu there. The
 * logout test covers the confirm dialog's cancel, a failed server logout and a successful one,
 * checking the stored server token each time.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.faras.deliveryman.R;
import com.veldedor.logging.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Job 18: the user menu: profile, referral share, settings, help (call, mail, links), logout. */
@RunWith(RobolectricTestRunner.class)
public class UserMenuTest {
    private AppDriver app;

    @Before
    public void signInThroughTheApp() {
        app = new AppDriver();
        // Following the splash with no stored session lands on login, where the seeded credentials
        // are typed.
        app.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        app.follow();
        app.type(R.id.etLoginEmail, "ayaan@veldedor.test");
        app.type(R.id.etLoginPassword, "secret123");
        app.click(R.id.btnLogin);
        assertEquals(HomeActivity.class, app.follow().getClass());
        // Opens the user tab so rcvUserMenu is on the home screen for the tests.
        app.click(R.id.tvTabUser);
    }

    /** Taps a row of the user menu as a finger does, and returns the screen it starts. */
    private Intent tapMenu(int position) {
        app.tapRow(app.view(R.id.rcvUserMenu), position);
        // getNextStartedActivity removes the intent it returns, so each call sees only what was
        // started since the last one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void menuOpensProfileReferralSettingsAndHelp() throws Exception {
        HomeActivity home = (HomeActivity) app.current;
        // Row 0 starts the profile screen, which shows the signed-in provider's name and email.
        Intent profile = tapMenu(0);
        app.launch(ProfileActivity.class, profile);
        assertEquals("Ayaan Hassan", ((TextView) app.view(R.id.tvProfileName)).getText().toString());
        assertEquals("ayaan@veldedor.test", ((TextView) app.view(R.id.tvProfileEmail)).getText().toString());

        app.current = home;
        // Row 3 is the referral screen; it shows the provider's referral code.
        app.launch(ReferralShareActivity.class, tapMenu(3));
        assertEquals("AYAAN101", ((TextView) app.view(R.id.tvReferralCode)).getText().toString());
        app.click(R.id.btnShareReferralCode);
        // The share goes through a chooser, whose EXTRA_INTENT holds the ACTION_SEND that carries
        // the code.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("AYAAN101"));

        app.current = home;
        // Row 4 is settings. The new-order sound starts on, and one tap turns it off in the
        // SessionManager.
        app.launch(SettingActivity.class, tapMenu(4));
        SwitchCompat newOrderSound = app.view(R.id.switchNewOrderSound);
        assertTrue(newOrderSound.isChecked());
        newOrderSound.performClick();
        assertFalse(SessionManager.getInstance(RuntimeEnvironment.getApplication()).isNewOrderSoundOn());

        app.current = home;
        // Row 7 is help; the call row opens the dialer on the support number.
        app.launch(HelpActivity.class, tapMenu(7));
        app.click(R.id.llCall);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+252610000000", dial.getDataString());
        // With no mail app installed, the mail row only shows a toast.
        app.click(R.id.llMail);
        assertEquals(home.getString(R.string.msg_google_mail_app_not_installed), ShadowToast.getTextOfLatestToast());
        // Registers a compose activity that handles mailto views, so the second tap on the mail
        // row finds a handler and starts a mailto intent.
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivity");
        ShadowPackageManager packages = shadowOf(home.getPackageManager());
        packages.addActivityIfNotPresent(gmail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_VIEW);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        packages.addIntentFilterForActivity(gmail, mailto);
        app.click(R.id.llMail);
        assertTrue(nextStarted().getDataString().startsWith("mailto:support@veldedor.test"));
        // The terms text carries a URLSpan whose URL is checked.
        Spanned terms = (Spanned) ((TextView) app.view(R.id.tvTandC)).getText();
        assertEquals("http://127.0.0.1/terms", terms.getSpans(0, terms.length(), URLSpan.class)[0].getURL());
    }

    @Test
    public void logoutAsksFirstThenEndsTheSessionOnTheServerAndOpensLogin() {
        // Row 8 asks first; the dialog's first button cancels, closing it and keeping the session
        // token.
        tapMenu(8);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnDialogFirst).performClick();
        app.idle();
        assertFalse(confirm.isShowing());
        assertTrue(SessionManager.getInstance(RuntimeEnvironment.getApplication()).getServerToken().length() > 0);

        // A failed server logout closes the dialog and shows the 502 message, but the local token
        // is kept.
        app.backend.outage = -1;
        tapMenu(8);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogSecond).performClick();
        app.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.current.getString(R.string.http_error_502), ShadowToast.getTextOfLatestToast());
        assertTrue(SessionManager.getInstance(RuntimeEnvironment.getApplication()).getServerToken().length() > 0);

        // Only a successful server logout clears the token both in the SessionManager and on the
        // provider record, then starts login.
        app.backend.outage = 0;
        tapMenu(8);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogSecond).performClick();
        app.idle();
        assertTrue(TextUtils.isEmpty(SessionManager.getInstance(RuntimeEnvironment.getApplication()).getServerToken()));
        assertEquals("", app.backend.list("providers").get(0).getAsJsonObject().get("server_token").getAsString());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
