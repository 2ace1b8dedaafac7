package com.veldedor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;
import androidx.appcompat.content.res.AppCompatResources;
import com.veldedor.R;
import com.veldedor.logging.Logger;

/**
 * This class is mostly used to set the custom font.
 */
public class CustomFontTextView extends TextView {

    private Typeface typeface;

    /**
     * Instantiates a new Custom font text view.
     *
     * @param context the context
     */
    public CustomFontTextView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Custom font text view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(context, attrs);
        applyCompoundDrawables(context, attrs);
    }

    /**
     * Instantiates a new Custom font text view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        applyFontAttributes(context, attrs);
        applyCompoundDrawables(context, attrs);
    }

    // The requested name is ignored; the bundled asset font is always used.
    private boolean loadTypeface(Context context, String typefaceName) {
        try {
            // Cached per instance, so the asset is loaded only on the first call for this view.
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/ClanPro-News.otf");
            }
        } catch (Exception e) {
            // If the asset cannot be loaded, the error is logged and setTypeface is skipped, so
            // the default font remains.
            Logger.logError(CustomFontTextView.class.getSimpleName(), e);
            return false;
        }

        setTypeface(typeface);
        return true;

    }

    /**
     * Index 0 of R.styleable.app is read as the typeface name, but loadTypeface ignores it; the
     * News asset font is always used.
     */
    private void applyFontAttributes(Context context, AttributeSet attrs) {
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.app);
        String typefaceName = tArray.getString(R.styleable.app_customFont);
        loadTypeface(context, typefaceName);
        tArray.recycle();

    }

    /**
     * Apply compound drawables.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    void applyCompoundDrawables(Context context, AttributeSet attrs) {
        // Compound drawables come only from XML attributes; the Context-only constructor leaves
        // them unset.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
            // A value of -1 means not set.
            int start = a.getResourceId(R.styleable.CustomView_customDrawableStart, -1);
            int end = a.getResourceId(R.styleable.CustomView_customDrawableEnd, -1);
            int bottom = a.getResourceId(R.styleable.CustomView_customDrawableBottom, -1);
            int top = a.getResourceId(R.styleable.CustomView_customDrawableTop, -1);
            Drawable drawableStart = null;
            Drawable drawableTop = null;
            Drawable drawableEnd = null;
            Drawable drawableBottom = null;
            // From LOLLIPOP on, the TypedArray resolves the drawable directly. Below that,
            // AppCompatResources is used with the resource ids, which lets vector drawables load
            // on older platforms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawableStart = a.getDrawable(R.styleable.CustomView_customDrawableStart);
                drawableEnd = a.getDrawable(R.styleable.CustomView_customDrawableEnd);
                drawableBottom = a.getDrawable(R.styleable.CustomView_customDrawableBottom);
                drawableTop = a.getDrawable(R.styleable.CustomView_customDrawableTop);
            } else {
                if (start != -1) {
                    drawableStart = AppCompatResources.getDrawable(context, start);
                }
                if (end != -1) {
                    drawableEnd = AppCompatResources.getDrawable(context, end);
                }
                if (bottom != -1) {
                    drawableBottom = AppCompatResources.getDrawable(context, bottom);
                }
                if (top != -1) {
                    drawableTop = AppCompatResources.getDrawable(context, top);
                }
            }
            // The relative setter puts start and end on the left or right depending on layout
            // direction. Any null slot clears that position.
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart,
                    drawableTop, drawableEnd, drawableBottom);
            // Recycled last, because both branches still read from the array.
            a.recycle();
        }
    }
}
