/*
 * Draws a rotating arc. The animator's update listener writes startAngle and calls invalidate, and
 * onDraw reads startAngle to place the arc, so the animator and onDraw share only that one field.
 * The animator is created by startAnimation and is dropped on detach, so a later startAnimation
 * call builds a new one. The arc is drawn in a square centred inside the padding.
 */
package com.veldedor.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import com.veldedor.R;

/**
 * Indeterminate progress indicator shown by DialogUtils: an arc in the theme's accent colour
 * that turns once a second from startAnimation() until the view leaves the window.
 */
public class CustomCircularProgressView extends View {

    /**
     * The arc covers three quarters of the circle, and the 90 degree gap is what makes the turning
     * visible.
     */
    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    private float startAngle;

    public CustomCircularProgressView(Context context) {
        this(context, null);
    }

    public CustomCircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircularProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads colorAccent from the theme and falls back to dark grey when the theme has none.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        paint.setColor(a.getColor(0, Color.DKGRAY));
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A 4 dp stroke converted to pixels: density 2 gives 8 px, so onDraw insets by 4 px.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * Starts turning the arc; a second call while it turns does nothing.
     */
    public void startAnimation() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        // Runs linearly from 0 to 360 over 1000 ms and repeats forever, so the arc turns at a
        // constant speed.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (float) animation.getAnimatedValue();
                // Schedules onDraw with the new startAngle.
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // An infinite animator would keep invalidating the detached view, and setting it to
            // null lets startAnimation build a fresh one after the view is attached again.
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are inset by half the stroke so the stroke is not clipped. Example with no
        // padding: a 100x60 view with an 8 px stroke gives size 60, left 20, top 0 and bounds
        // (24,4,76,56).
        float inset = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        // Passing false for useCenter draws only the curved stroke, not a pie wedge.
        canvas.drawArc(bounds, startAngle, SWEEP_ANGLE, false, paint);
    }
}
