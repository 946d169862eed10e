// Stand-in for a class of the MPAndroidChart library, which no registry serves (see the class comment).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineDataSet: keeps the list it is given (not a copy), so later
 * changes to that list show on the next draw.
 */
public class LineDataSet implements ILineDataSet {

    /** How the points are joined: straight lines or smooth cubic curves. */
    public enum Mode {
        LINEAR,
        CUBIC_BEZIER
    }

    private List<Entry> values;
    private final String label;
    private Mode mode = Mode.LINEAR;
    private boolean drawCircles = true;
    private boolean drawValues = true;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public int getEntryCount() {
        return values == null ? 0 : values.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public int getColor() {
        // This colour is always returned here, whereas the library returns the colour configured
        // on the data set, which defaults to this same value.
        return Color.rgb(140, 234, 255);
    }

    @Override
    public Mode getMode() {
        return mode;
    }
}
