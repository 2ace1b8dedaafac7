package com.veldedor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * README's start command: starts the stub backend with its seed, launches SplashScreenActivity as
 * the launcher does, follows the screens the app opens by itself, and for each prints its activity
 * and texts and saves its picture under target/. -Dstart.signedIn=true starts with a stored session
 * of the seed's first provider; -Dstart.offerOrder=true then, on the home, goes online and has the
 * stub offer a copy of the seed's second store order, which the stub pushes (the new-order alert).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        // Boolean.getBoolean reads a system property and is false when it is unset.
        if (Boolean.getBoolean("start.signedIn")) {
            app.signIn();
        }
        // Carries the launcher category, as the launcher's own intent does.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = app.launch(SplashScreenActivity.class, launcher);
        // -Dstart.out changes the folder the pictures go to.
        File out = new File(System.getProperty("start.out", "target/start"));
        // The loop stops when follow returns null, that is, when the app opens no further screen.
        for (int n = 1; activity != null; n++) {
            if (activity instanceof HomeActivity && Boolean.getBoolean("start.offerOrder")) {
                app.click(com.faras.deliveryman.R.id.switchGoOffline);
                app.backend.offerOrder(app.backend.list("orders").get(1).getAsJsonObject());
                app.idle();
            }
            System.out.println("== Screen " + n + ": " + activity.getClass().getName());
            for (String text : AppDriver.texts(activity)) System.out.println("   " + text);
            // The latest dialog may belong to an earlier screen, so it is only printed while it is
            // still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("   dialog:");
                for (String text : AppDriver.texts(dialog.getWindow().getDecorView())) System.out.println("   " + text);
            }
            // The number prefix keeps the pictures in the order the screens appeared.
            File picture = new File(out, n + "-" + activity.getClass().getSimpleName() + ".png");
            AppDriver.picture(activity, picture);
            System.out.println("   picture: " + picture.getAbsolutePath());
            activity = app.follow();
        }
    }
}
