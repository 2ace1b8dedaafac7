package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.faras.deliveryman.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the start, from the launcher's SplashScreenActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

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
        app.signIn();

        Activity next = start();
        assertNotNull(next);
        assertEquals(HomeActivity.class, next.getClass());
    }

    @Test
    public void forcedUpdateShowsTheUpdateDialogAndGoesNoFurther() {
        JsonObject settings = app.backend.state().getAsJsonObject("settings");
        settings.addProperty("is_open_update_dialog", true);
        settings.addProperty("is_force_update", true);
        settings.addProperty("version_code", "2");

        assertNull(start());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String title = RuntimeEnvironment.getApplication().getString(R.string.text_update_app);
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains(title));
    }
}
