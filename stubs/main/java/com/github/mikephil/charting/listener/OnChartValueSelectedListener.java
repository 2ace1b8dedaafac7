// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves:
// told which bar a tap selected, or that a tap hit no bar.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
