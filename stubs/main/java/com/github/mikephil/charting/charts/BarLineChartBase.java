// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves:
// a chart with an x axis, a left and a right y axis, a legend and a description; it holds the
// data, the tap listener and the grow-in animation. The drawing is BarChart's.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class BarLineChartBase<T> extends View {

    protected T data;
    /**
     * Only the x axis' labels are drawn; the y axes, legend and description are held but never
     * drawn, while MPAndroidChart draws them.
     */
    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis();
    protected final YAxis axisRight = new YAxis();
    protected final Legend legend = new Legend();
    protected final Description description = new Description();
    protected OnChartValueSelectedListener selectionListener;
    protected int maxVisibleCount = 100;
    protected boolean drawGridBackground = true;
    /** Share of each bar's height drawn, 0 to 1; animateY raises it. */
    protected float phaseY = 1f;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Takes in changed data: the chart is drawn again.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Values are written on the bars only while there are fewer entries than this.
     */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleCount = count;
    }

    /**
     * Whether the plot area gets a light grey background.
     */
    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /**
     * This stand-in has no zoom gestures, so this does nothing.
     */
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * This stand-in has no zoom gestures, so this does nothing.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /**
     * This stand-in has no zoom gestures, so this does nothing.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Grows the bars from the bottom to their full height over the given time.
     */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }
}
