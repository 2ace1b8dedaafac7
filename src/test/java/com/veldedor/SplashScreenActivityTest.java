/*
 * Checks where a launcher start of SplashScreenActivity leads: to login, to the home, to a forced
 * update dialog, through the location permission request, and through a failed first request and
 * its retry. start launches the splash with a MAIN intent and returns the activity the app opened
 * next, or null when it stayed on the splash. Each test changes backend settings, the outage flag,
 * permissions or the stored session before launching, so the splash sees them on its first run.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.faras.deliveryman.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 1: the start, from the launcher's SplashScreenActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    /**
     * Returns null when the splash opens nothing further, which the update and outage tests rely
     * on.
     */
    private Activity start() {
        app.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        return app.follow();
    }

    @Test
    public void freshStartOpensLogin() {
        Activity next = start();
        assertNotNull(next);
        assertEquals(LoginActivity.class, next.getClass());
    }

    @Test
    public void storedSessionOpensHome() {
        // A stored session before launch sends the splash to the home instead of to login.
        app.signIn();

        Activity next = start();
        assertNotNull(next);
        assertEquals(HomeActivity.class, next.getClass());
    }

    @Test
    public void forcedUpdateShowsTheUpdateDialogAndGoesNoFurther() {
        JsonObject settings = app.backend.state().getAsJsonObject("settings");
        // Open and forced update flags together with a version code make the splash stop at a
        // dialog it cannot get past.
        settings.addProperty("is_open_update_dialog", true);
        settings.addProperty("is_force_update", true);
        settings.addProperty("version_code", "2");

        // A forced update opens no further screen.
        assertNull(start());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String title = RuntimeEnvironment.getApplication().getString(R.string.text_update_app);
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains(title));
    }

    @Test
    public void approximateLocationAloneGoesOnToLogin() {
        ShadowApplication context = shadowOf(RuntimeEnvironment.getApplication());
        // Both location permissions start denied, so the splash must ask for them.
        context.denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashScreenActivity splash = app.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        // The request must list fine location first and coarse second.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(asked.requestedPermissions));
        context.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The result arrays pair by index: fine is denied and coarse granted, and coarse alone is
        // enough to go on to login.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        app.idle();
        assertEquals(LoginActivity.class, app.follow().getClass());
    }

    @Test
    public void unreachableServerIsToldAndTheNoInternetDialogRetries() {
        // With every call failing, the splash shows the 502 message and its no-internet dialog,
        // and opens no screen.
        app.backend.outage = -1;
        assertNull(start());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.http_error_502), ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The backend is restored before the retry, so the retry can succeed.
        app.backend.outage = 0;
        // The dialog's second button opens the system settings screen.
        dialog.findViewById(R.id.btnDialogSecond).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        // Coming back from settings, even cancelled, makes the splash try again, and this time it
        // reaches login.
        shadowOf(app.current).receiveResult(settings, Activity.RESULT_CANCELED, null);
        app.idle();
        assertEquals(LoginActivity.class, app.follow().getClass());
    }
}
