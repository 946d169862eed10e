// Stand-in for a class of the MPAndroidChart library, which no registry serves (see the class comment).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineData: the data sets of one chart and the range of their
 * values, worked out again by notifyDataChanged.
 */
public class LineData {
    private final List<ILineDataSet> dataSets;
    private float xMin, xMax, yMin, yMax;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** Works out the value range again after the data sets' entries changed. */
    public void notifyDataChanged() {
        boolean first = true;
        // With no entries all four stay 0 here, whereas the library leaves minimums at
        // Float.MAX_VALUE and maximums at -Float.MAX_VALUE.
        xMin = xMax = yMin = yMax = 0;
        for (ILineDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (first || e.getX() < xMin) xMin = e.getX();
                if (first || e.getX() > xMax) xMax = e.getX();
                if (first || e.getY() < yMin) yMin = e.getY();
                if (first || e.getY() > yMax) yMax = e.getY();
                first = false;
            }
        }
    }

    /** Drops every data set. */
    public void clearValues() {
        dataSets.clear();
        notifyDataChanged();
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
