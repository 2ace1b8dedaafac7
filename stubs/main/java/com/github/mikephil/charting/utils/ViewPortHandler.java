// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves:
// the chart's drawing area as handed to value formatters; it carries nothing here.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
