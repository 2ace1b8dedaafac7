package com.veldedor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import com.veldedor.R;
import com.veldedor.logging.Logger;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Edit field that always renders in the bundled "fonts/ClanPro-News.otf" asset font; the font is
 * set only when an AttributeSet constructor runs.
 */
public class CustomFontEditTextView extends TextInputEditText {

    private Typeface typeface;

    /**
     * Instantiates a new Custom font edit text view.
     *
     * @param context the context
     */
    public CustomFontEditTextView(Context context) {
        // No attributes here, so no font is applied and the platform default typeface stays.
        super(context);
    }

    /**
     * Instantiates a new Custom font edit text view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CustomFontEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(context, attrs);

    }

    /**
     * Instantiates a new Custom font edit text view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public CustomFontEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        applyFontAttributes(context, attrs);
    }

    private void applyFontAttributes(Context context, AttributeSet attrs) {
        // Index 0 of R.styleable.app is read as the typeface name, but loadTypeface ignores it, so
        // any value, or none, gives the same font.
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.app);
        String typefaceName = tArray.getString(R.styleable.app_customFont);
        loadTypeface(context, typefaceName);
        // Recycled only after the read, because a TypedArray cannot be used once recycled.
        tArray.recycle();

    }

    // The requested name is ignored; the bundled asset font is always used.
    private boolean loadTypeface(Context context, String typefaceName) {
        try {
            // Cached per view, so the asset is read at most once for each instance and not shared
            // between views.
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/ClanPro-News.otf");
            }
        } catch (Exception e) {

            // A missing or unreadable asset is logged and the view keeps its current typeface
            // instead of failing construction.
            Logger.logError(CustomFontEditTextView.class.getSimpleName(), e);
            return false;
        }

        setTypeface(typeface);
        return true;

    }

}
