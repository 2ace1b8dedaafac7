package com.veldedor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.veldedor.logging.SessionManager;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.SecondaryApiClient;
import com.veldedor.stubs.backend.StubBackend;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as a user would under Robolectric: starts the stub backend, launches activities,
 * follows the activities that the app itself starts, and reads or pictures what is on screen.
 */
public class AppDriver {
    public final StubBackend backend;
    public Activity current;

    /**
     * Each driver starts a fresh stub backend and points both API URL properties at it. Location
     * permissions are granted up front so screens that check them go on without a request.
     */
    public AppDriver() {
        // Retrofit hands its callbacks to the main looper only on Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
        // The backend must be running before its url() can be read into the properties below.
        backend = StubBackend.start();
        System.setProperty("veldedor.api.url", backend.url());
        System.setProperty("veldedor.api2.url", backend.url());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Stores a session of the seed's first provider, as signing in does, and returns the provider. */
    public JsonObject signIn() {
        // The seed's providers come back as the backend's own records, so the token written here
        // is held by both the stub and the session.
        JsonObject provider = backend.list("providers").get(0).getAsJsonObject();
        provider.addProperty("server_token", "session-token");
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        session.setProviderId(provider.get("_id").getAsString());
        session.setServerToken("session-token");
        // The seed provider must carry a boolean is_approved, or getAsBoolean throws here.
        session.setIsApproved(provider.get("is_approved").getAsBoolean());
        return provider;
    }

    /**
     * An unchecked cast: a wrong V fails with ClassCastException at the caller's assignment. An id
     * not on the current screen gives null.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(int id) {
        return (V) current.findViewById(id);
    }

    /** Taps the view with this id on the current screen and waits for what follows. */
    public void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Taps a row of a list as a finger does (the lists' touch listeners read real touches). */
    public void tapRow(RecyclerView list, int position) {
        // The row must be laid out before findViewByPosition can return it. The 100 ms idle lets
        // the scroll place it; without it row is null and the next lines throw.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getLayoutManager().findViewByPosition(position);
        // This is the row's centre in list coordinates. A row at top 0, 480 wide and 120 high
        // gives (240, 60).
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart read as a tap, not a drag or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        current = controller.get();
        idle();
        return controller.get();
    }

    /** Runs the main looper until the backend has answered and nothing more is posted. */
    public void idle() {
        // Polls every 20 ms for up to 3 s of wall time. It stops early once neither client has
        // calls running, the stub is not busy and the main looper is idle. At 3 s it returns
        // whatever state has been reached.
        long end = System.currentTimeMillis() + 3000;
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt returns at once, without the last idle below.
                return;
            }
        } while (System.currentTimeMillis() < end
                && (inFlight() > 0 || backend.busy() || !ShadowLooper.shadowMainLooper().isIdle()));
        // Runs what the backend's last answer posted after the loop's final check.
        ShadowLooper.idleMainLooper();
    }

    /** Calls the app has sent that have not been answered yet. */
    private static int inFlight() {
        // Both Retrofit clients count, since either may be waiting on the stub. The casts need
        // each call factory to be an OkHttpClient.
        return ((OkHttpClient) ApiClient.getRetrofit().callFactory()).dispatcher().runningCallsCount()
                + ((OkHttpClient) SecondaryApiClient.getRetrofit().callFactory()).dispatcher().runningCallsCount();
    }

    /** Opens the activity that the current one started, if any, and returns it. */
    public Activity follow() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity consumes the intent, so a second follow() finds the next one or
        // null. An intent with no component also gives null.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // launch makes the new activity current.
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the image view, chooses the gallery in the image source dialog and hands back a new JPEG. */
    public void pickImage(View image, String name) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Granted here so the picker goes straight on to the source dialog.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        image.performClick();
        // The latest dialog must be the image source dialog the tap just showed.
        ShadowDialog.getLatestDialog().findViewById(com.faras.deliveryman.R.id.tvGallery).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(current).getNextStartedActivityForResult();
        // Checks that the app asked for content before answering with a file.
        Assert.assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        File picked = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A blank 64x40 bitmap written as JPEG at quality 90 gives a real, decodable file.
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answering with the asked intent routes the result to the request code the app used.
        shadowOf(current).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
    }

    /** No progress spinner covers the screen and the latest toast told this message; the toasts are then forgotten. */
    public static void assertToldAndFreed(int message) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Fails if any dialog still showing holds the progress bar view.
            Assert.assertFalse(shown.isShowing() && shown.findViewById(com.faras.deliveryman.R.id.ivProgressBarTwo) != null);
        }
        Assert.assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
        // Cleared so the next check's latest toast can only come from later steps.
        ShadowToast.reset();
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view's whole subtree is skipped. Texts come out depth-first in child order, and
        // empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    public static void picture(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before a layout pass the decor view is 0 wide, so 480x800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog showing over the screen is drawn over it, centred, as it shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog on the screen. A 400-wide dialog on a 480-wide screen shifts 40
            // right.
            canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The file must have a parent directory; getParentFile gives null otherwise.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
