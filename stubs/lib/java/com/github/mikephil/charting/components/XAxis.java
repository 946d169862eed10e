// Stand-in for a class of the MPAndroidChart library, which no registry serves (see the class comment).
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's XAxis: the horizontal axis, drawn at the bottom or the top.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        /**
         * Only two positions here; the library adds BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
         */
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
