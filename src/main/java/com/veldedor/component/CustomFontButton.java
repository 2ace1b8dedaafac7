package com.veldedor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatButton;
import com.veldedor.R;
import com.veldedor.logging.Logger;

/**
 * Button that renders in the bundled "fonts/ClanPro-News.otf" asset font, like
 * CustomFontTextView; the font is set only when an AttributeSet constructor runs.
 */
public class CustomFontButton extends AppCompatButton {

    /**
     * Loaded from the asset at most once per instance; stays null if loading failed.
     */
    private Typeface typeface;

    /**
     * Never calls applyFontAttributes, so a button built in code keeps the default typeface.
     */
    public CustomFontButton(Context context) {
        super(context);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(context, attrs);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontAttributes(context, attrs);
    }

    private void applyFontAttributes(Context context, AttributeSet attrs) {
        // Index 0 of R.styleable.app is read as the typeface name, but loadTypeface ignores it.
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.app);
        String typefaceName = tArray.getString(R.styleable.app_customFont);
        loadTypeface(context, typefaceName);
        tArray.recycle();
    }

    // The requested name is ignored; the bundled asset font is always used.
    private boolean loadTypeface(Context context, String typefaceName) {
        try {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ClanPro-News.otf");
            }
        } catch (Exception e) {
            Logger.logError(CustomFontButton.class.getSimpleName(), e);
            return false;
        }
        setTypeface(typeface);
        return true;
    }
}
