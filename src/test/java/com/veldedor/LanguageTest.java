/*
 * Checks that choosing a language on the login or settings screen stores its code in
 * SessionManager, finishes the current screen and starts SplashScreenActivity with that language
 * as its first locale. It also checks that choosing the language already in use only closes the
 * picker. pick finds a picker row by its text and taps it. assertRestartedIn then follows the
 * driver to the next started activity and checks its class and locale.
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

import androidx.recyclerview.widget.RecyclerView;

import com.faras.deliveryman.R;
import com.veldedor.logging.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: choosing the language on the login and settings screens restarts the app in it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    /** Taps the row of the language picker that shows this name. */
    private void pick(String name) {
        // The picker is taken to be the most recently created dialog, and it must still be
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView rows = dialog.findViewById(R.id.rcvPickerItems);
        View row = null;
        // Only rows laid out as children are searched, so the name must be on screen. If several
        // rows match, the last one is used.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppDriver.texts(rows.getChildAt(i)).contains(name)) row = rows.getChildAt(i);
        }
        app.tapRow(rows, rows.getChildAdapterPosition(row));
    }

    /** The screen restarted in the chosen language: the task is closed and the splash runs in it. */
    private void assertRestartedIn(Activity screen, String code) {
        assertTrue(screen.isFinishing());
        Activity splash = app.follow();
        assertEquals(SplashScreenActivity.class, splash.getClass());
        assertEquals(code, splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void choosingALanguageOnLoginRestartsTheAppInItsText() {
        app.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity login = app.follow();
        app.click(R.id.tvLanguage);
        pick("Soomaali");

        // The code is stored before the restart, so the splash started next reads it.
        assertEquals("so", SessionManager.getInstance(login).getLanguageCode());
        assertRestartedIn(login, "so");
        // Following again moves from the splash to login, whose labels are now in Somali.
        login = app.follow();
        assertEquals("Ma ilowday furaha sirta?", ((TextView) app.view(R.id.tvForgotPassword)).getText().toString());

        app.click(R.id.tvLanguage);
        pick("English");
        assertRestartedIn(login, "en");
        app.follow();
        assertEquals("Forgot password?", ((TextView) app.view(R.id.tvForgotPassword)).getText().toString());
    }

    @Test
    public void choosingALanguageInSettingsRestartsTheAppInIt() {
        app.signIn();
        Activity settings = app.launch(SettingActivity.class, new Intent());
        // With no language chosen yet, settings shows English as the current one.
        assertEquals("English", ((TextView) app.view(R.id.tvLanguage)).getText().toString());
        app.click(R.id.llLanguage);
        pick("Soomaali");

        assertEquals("so", SessionManager.getInstance(settings).getLanguageCode());
        assertRestartedIn(settings, "so");
    }

    @Test
    public void choosingTheCurrentLanguageOnlyClosesThePicker() {
        app.signIn();
        Activity settings = app.launch(SettingActivity.class, new Intent());
        app.click(R.id.llLanguage);
        pick("English");

        // Choosing the current language closes the picker, keeps settings open and starts nothing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
