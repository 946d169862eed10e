// Stand-in for a class of the MPAndroidChart library, which no registry serves (see the class comment).
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend: whether the chart lists its data sets' labels.
 */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
