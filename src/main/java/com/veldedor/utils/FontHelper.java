package com.veldedor.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.veldedor.logging.Logger;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default fonts with a font from the assets, so that views
 * using that default draw in the app's font.
 */
public class FontHelper {

    /**
     * @param staticTypefaceFieldName name of the Typeface field, e.g. "MONOSPACE"
     * @param fontAssetName           path of the font under assets, e.g. "fonts/ClanPro-News.otf"
     */
    public static void setFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        // A missing asset throws from createFromAsset before the try, so only reflection failures
        // are caught and logged.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            // The target is null because the field is static. The swap is process-wide and reaches
            // only typefaces looked up after it.
            staticField.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger.logError("FONT_HELPER", e);
        }
    }
}
