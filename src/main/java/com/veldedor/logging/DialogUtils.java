/*
 * Static helpers used across the app: one shared progress dialog, toasts chosen by numeric codes,
 * network and screen checks, and small text, number and bitmap conversions. The progress dialog is
 * held in static fields, so showProgress and dismissProgress act on the same single dialog from
 * any screen. The code-based messages build a resource name from a prefix plus the code and look
 * it up at runtime. A missing entry is logged, and the fallback then differs per method.
 */
package com.veldedor.logging;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.veldedor.LoginActivity;
import com.veldedor.component.CustomCircularProgressView;
import com.faras.deliveryman.R;

import java.io.ByteArrayOutputStream;

public class DialogUtils {


    /**
     * Only one dialog exists at a time; showProgress replaces it and dismissProgress closes it.
     */
    private static Dialog progressDialog;

    private static CustomCircularProgressView progressView;

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Reuses the drawable's own bitmap when it has one, so no new bitmap is drawn.
        if (drawable instanceof BitmapDrawable) {
            if (((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables without an intrinsic size, which report -1, are drawn into a 1x1 bitmap
        // instead.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    public static String formatHoursMinutes(double value){

        // The input is taken as minutes and turned into seconds; e.g. 90.5 gives 5430, so 1 hour
        // and 30 minutes, returned as "1 : 30".
        long time = (long)(value*60);
        long hours = time/3600;
        long minutes = time%3600/60;
        return hours+" : "+minutes;
    }

    public static String ordinalSuffix(int day) {
        // 11th, 12th, 13th
        if (day >= 11 && day <= 13) {
            return day + "th";
        }
        // The last digit picks the suffix, e.g. 22 gives "22nd" and 3 gives "3rd"; 11 to 13 were
        // already handled above.
        switch (day % 10) {
            case 1:
                return day + "st";
            case 2:
                return day + "nd";
            case 3:
                return day + "rd";
            default:
                return day + "th";
        }
    }

    public  static String formatDuration(long duration){
        // The input is in seconds; e.g. 3725 gives 1 hour and 125 / 60 = 2 minutes, so "1 hr 2
        // min".
        long hours = duration/3600;
        long minutes = duration%3600/60;
        return  hours+" hr "+minutes+" min";
    }


   public static  String bitmapToBase64(Bitmap bitmap){
       ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
       // JPEG at quality 100; any alpha channel is lost in the encoding.
       bitmap.compress(Bitmap.CompressFormat.JPEG,100,byteArrayOutputStream);
       byte[] imageByte = byteArrayOutputStream.toByteArray();
       return Base64.encodeToString(imageByte,Base64.URL_SAFE);
    }
    public static void dismissProgress() {
        try {
            // Needs both fields set, which happens only after showProgress has built a dialog; any
            // error while dismissing is logged and ignored.
            if (progressDialog != null && progressView != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logError("Utils",e);
        }
    }
    /** After a call that never reached the server: hides the progress dialog and says the server is not reachable. */
    public static void showNetworkFailure(Context context) {
        dismissProgress();
        showToast(context.getString(R.string.http_error_502), context);
    }
    public static void showErrorCode(int errorCode,Context context){

        String message="error_code_"+errorCode;
        try {
            Resources res = context.getResources();
             // getIdentifier returns 0 for an unknown name, and getString(0) throws, which lands
             // in the catch with the raw key name still in message.
             message = res.getString(res.getIdentifier(message, "string", context.getPackageName()));
            // Codes 999 and 424 clear the session and open the login screen, but only when their
            // string resource exists, because a failed lookup skips this step.
            if (999 ==errorCode||424 == errorCode){
                redirectToLogin(context);
            }
        }catch (Resources.NotFoundException e){
            Logger.log("Utils",message);
            Logger.logError("Utils",e);
        }
        // The toast always appears, showing the key name such as "error_code_7" if no resource
        // matched.
        showToast(message,context);
    }

    public static void setRoundRectBackground(Context context, View view) {
        Configuration config = context.getResources().getConfiguration();
        // Right-to-left layouts get a mirrored variant of the rounded shape.
        final int drawableId = config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? R.drawable.selector_round_rect_shape_red_rtl : R.drawable.selector_round_rect_shape_red;
        view.setBackground(androidx.appcompat.content.res.AppCompatResources.getDrawable(context, drawableId));
    }
    public static void showProgress(Context context, boolean isCancelable) {
        // A dialog that is already showing is kept, so repeated calls don't stack dialogs.
        if (progressDialog!=null && progressDialog.isShowing()){
            return;
        }
        // The context must be an AppCompatActivity or the cast throws; without a network
        // connection no dialog is shown at all.
        if (DialogUtils.isNetworkAvailable(context) && !((AppCompatActivity) context).isFinishing()) {
            progressDialog = new Dialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.circuler_progerss_bar_two);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressView =  progressDialog.findViewById(R.id.ivProgressBarTwo);
            progressView.startAnimation();
            progressDialog.setCancelable(isCancelable);
            WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
            // Full-height window with zero dim, so the spinner floats over the screen without
            // darkening it.
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            progressDialog.getWindow().setAttributes(params);
            progressDialog.getWindow().setDimAmount(0);
            progressDialog.show();
        }
    }


    public static void hideKeyboard(AppCompatActivity activity) {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void showToast(String message, Context context){
        Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Check Network connectivity.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean startsWithAny(String toCheck, String... matches) {
        if (toCheck == null) {
            return false;
        }
        for (String match : matches) {
            // Returns on the first matching prefix; with no prefixes given the result is false.
            if (toCheck.startsWith(match))
                return true;
        }
        return false;
    }

    public static void showMessageCode(int messageCode, Context context) {
        String message = "message_code_" + messageCode;
        try {
            Resources res = context.getResources();
            // If the lookup fails, the toast shows the raw key name instead.
            message = res.getString(res.getIdentifier(message, "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            Logger.log("Utils",message);
            Logger.logError("Utils",e);
        }
        showToast(message, context);
    }

    public static boolean isScreenOn(Context context){
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            screenOn = powerManager.isInteractive();
        } else {
            //noinspection deprecation
            screenOn = powerManager.isScreenOn();
        }
        return screenOn;
    }

    public static boolean isBlank(String s){
        return (s == null || s.trim().length() == 0);
    }

    public static void showHttpError(int errorCode, Context context) {
        String message = "http_error_" + errorCode;
        try {
            Resources res = context.getResources();
            // Unlike the other code lookups, no toast is shown when the resource is missing; the
            // miss is only logged.
            showToast(res.getString(res.getIdentifier(message, "string", context.getPackageName())), context);
        } catch (Resources.NotFoundException e) {
           Logger.log("Utils",message);
           Logger.logError("Utils",e);
        }
    }

    private static void redirectToLogin(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        // These flags start login in a new task and clear the old back stack, so Back can't return
        // to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The session is cleared before login opens, so the login screen never sees stale
        // credentials.
        SessionManager.getInstance(context).clearSession();
        context.startActivity(intent);
    }

    public static boolean isPositiveNumber(String str){
        try{
            Double value = Double.valueOf(str);
            // Only values above zero pass; e.g. "2.5" gives true, "0" gives false, and "abc"
            // throws NumberFormatException and gives false.
            return !(value<=0);
        }catch (NumberFormatException ex){
            return  false;
        }
    }
}
