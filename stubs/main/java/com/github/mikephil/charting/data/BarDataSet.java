// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves:
// a set of bars in one colour, with the label formatter for their values.
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {

    private final String label;
    private List<BarEntry> values;
    private int color = Color.rgb(140, 234, 255);
    private IValueFormatter valueFormatter;
    private boolean drawIcons = true;
    private int highLightAlpha = 120;
    private float valueTextSize = 17f * Resources.getSystem().getDisplayMetrics().density;
    private float yMin;
    private float yMax;
    private float xMin;
    private float xMax;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.label = label;
        this.values = yVals == null ? new ArrayList<BarEntry>() : yVals;
        calcMinMax();
    }

    /**
     * Replaces the bars; the chart shows them after notifyDataSetChanged().
     */
    public void setValues(List<BarEntry> values) {
        this.values = values;
        calcMinMax();
    }

    public void setValueFormatter(IValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /**
     * Bars here carry no icons, so this only records the choice.
     */
    public void setDrawIcons(boolean enabled) {
        this.drawIcons = enabled;
    }

    /**
     * Alpha (0 to 255) of the shade drawn over a tapped bar.
     */
    public void setHighLightAlpha(int alpha) {
        this.highLightAlpha = alpha;
    }

    @Override
    public int getHighLightAlpha() {
        return highLightAlpha;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public int getColor() {
        return color;
    }

    /**
     * Gives null when no formatter was set. MPAndroidChart's data set falls back to its default
     * value formatter instead.
     */
    @Override
    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /**
     * Stores the size as given, in pixels, because BarData does the dp conversion here.
     * MPAndroidChart's data set takes dp and converts the size itself.
     */
    @Override
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    @Override
    public float getYMin() {
        return yMin;
    }

    @Override
    public float getYMax() {
        return yMax;
    }

    @Override
    public float getXMin() {
        return xMin;
    }

    @Override
    public float getXMax() {
        return xMax;
    }

    @Override
    public void calcMinMax() {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        for (BarEntry e : values) {
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
        }
    }
}
