// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves:
// what a BarChart reads from a set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    float getYMin();

    float getYMax();

    float getXMin();

    float getXMax();

    int getColor();

    IValueFormatter getValueFormatter();

    void setValueTextSize(float size);

    float getValueTextSize();

    int getHighLightAlpha();

    void calcMinMax();
}
