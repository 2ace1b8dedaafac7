package com.veldedor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;
import com.veldedor.R;
import com.veldedor.logging.Logger;

/**
 * Title text view that always renders in the bundled "fonts/ClanPro-Medium.otf" asset font instead
 * of the News font used by the other custom views.
 */
public class CustomFontTextViewTitle extends TextView {

    private Typeface typeface;

    /**
     * Instantiates a new Custom font text view.
     *
     * @param context the context
     */
    public CustomFontTextViewTitle(Context context) {
        // No attributes here, so no font is applied and the default typeface remains.
        super(context);
    }

    /**
     * Instantiates a new Custom font text view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CustomFontTextViewTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(context, attrs);

    }

    /**
     * Instantiates a new Custom font text view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public CustomFontTextViewTitle(Context context, AttributeSet attrs,int defStyle ) {
        super(context, attrs, defStyle);
        applyFontAttributes(context, attrs);
    }

    private void applyFontAttributes(Context context, AttributeSet attrs) {
        // Index 0 is read as a typeface name but ignored downstream; every title gets the Medium
        // asset font.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.app);
        String typefaceName = typeArray.getString(R.styleable.app_customFont);
        loadTypeface(context, typefaceName);
        typeArray.recycle();

    }

    // The requested name is ignored; the bundled asset font is always used.
    private boolean loadTypeface(Context context, String typefaceName) {
        try {
            // Loaded once per instance; later calls reuse the cached Typeface.
            if (typeface == null) {
                typeface= Typeface.createFromAsset(context.getAssets(),"fonts/ClanPro-Medium.otf");

            }
        } catch (Exception e) {

            // On a load failure the error is logged and the view keeps its existing typeface.
            Logger.logError(CustomFontTextViewTitle.class.getSimpleName(), e);
            return false;
        }

        setTypeface(typeface);
        return true;

    }
}
