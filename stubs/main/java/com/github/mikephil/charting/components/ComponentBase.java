// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves:
// what every part of a chart has: whether it is shown and its text size.
package com.github.mikephil.charting.components;

import android.content.res.Resources;

public abstract class ComponentBase {

    protected boolean enabled = true;
    protected float textSize = 10f * Resources.getSystem().getDisplayMetrics().density;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Text size in dp.
     */
    public void setTextSize(float size) {
        // Unclamped; MPAndroidChart clamps to 6–24 dp.
        this.textSize = size * Resources.getSystem().getDisplayMetrics().density;
    }

    public float getTextSize() {
        return textSize;
    }
}
