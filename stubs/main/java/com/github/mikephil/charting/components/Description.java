// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves:
// the chart's description text; this stand-in never draws one.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
