// Stand-in for a class of the MPAndroidChart library, which no registry serves (see the class comment).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stand-in for MPAndroidChart's LineChart (the chart library is not served by any registry). It
 * keeps the data it is given and draws each data set as a line inside the axes' range, with the
 * axes' grid lines, lines and labels. The description, legend, circles and values are kept but not
 * drawn; dragging and zooming are only recorded, not done.
 */
public class LineChart extends View {
    private static final float LABEL_SPACE = 40f;

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private String description = "";
    private String noDataText = "No chart data available.";
    private String noDataTextDescription = "";
    /**
     * The grid background starts on in this stub; in MPAndroidChart it starts off.
     */
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return data;
    }

    /** Takes in changed data: the value range, and the axes without a set range follow it. */
    public void notifyDataSetChanged() {
        if (data == null) {
            return;
        }
        data.notifyDataChanged();
        xAxis.calculate(data.getXMin(), data.getXMax());
        // Both y axes take the range of all data sets here, while the library gives each axis the
        // range of only the sets bound to it.
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());
    }

    /** Removes every data set, leaving the data object empty. */
    public void clearValues() {
        if (data != null) {
            data.clearValues();
        }
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && (dragEnabled || scaleEnabled || pinchZoom) && super.onTouchEvent(event);
    }

    private boolean hasEntries() {
        if (data == null) {
            return false;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            if (data.getDataSetByIndex(i).getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All text here is 10 dp, while the library draws each axis's labels at that axis's own
        // text size.
        float textSize = 10f * getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        if (!hasEntries()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + textSize * 1.5f, paint);
            return;
        }
        boolean leftLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        boolean rightLabels = axisRight.isEnabled() && axisRight.isDrawLabelsEnabled();
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        // The library sizes label room from the measured label width; here each side with y labels
        // takes a fixed 40 px.
        float left = getPaddingLeft() + (leftLabels ? LABEL_SPACE : 0);
        float right = getWidth() - getPaddingRight() - (rightLabels ? LABEL_SPACE : 0);
        float top = getPaddingTop() + (xLabels && xAxis.getPosition() == XAxis.XAxisPosition.TOP ? textSize * 2 : textSize);
        float bottom = getHeight() - getPaddingBottom()
                - (xLabels && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? textSize * 2 : textSize);
        if (right <= left || bottom <= top) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        drawYAxis(canvas, axisLeft, left, top, right, bottom, true);
        drawYAxis(canvas, axisRight, left, top, right, bottom, false);
        drawXAxis(canvas, left, top, right, bottom);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawDataSet(canvas, data.getDataSetByIndex(i), left, top, right, bottom);
        }
    }

    private float toX(float x, float left, float right) {
        return left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * (right - left);
    }

    private float toY(YAxis axis, float y, float top, float bottom) {
        return bottom - (y - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * (bottom - top);
    }

    private float labelValue(AxisBase axis, int i) {
        // Labels are spread evenly from minimum to maximum here; the library rounds the step to a
        // readable interval.
        return axis.getAxisMinimum() + (axis.getAxisMaximum() - axis.getAxisMinimum()) * i / (axis.getLabelCount() - 1);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float left, float top, float right, float bottom, boolean onLeft) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < axis.getLabelCount(); i++) {
            float value = labelValue(axis, i);
            float y = toY(axis, value, top, bottom);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                paint.setPathEffect(axis.getGridDashPathEffect());
                canvas.drawLine(left, y, right, y, paint);
                paint.setPathEffect(null);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axis.getTextColor());
                paint.setTextAlign(onLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
                // Labels are rounded to whole numbers here, while the library's formatter keeps
                // the decimals the step needs.
                canvas.drawText(String.valueOf(Math.round(value)), onLeft ? left - 4 : right + 4, y, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
        }
        if (axis.isDrawZeroLineEnabled() && axis.getAxisMinimum() < 0 && axis.getAxisMaximum() > 0) {
            paint.setColor(Color.GRAY);
            float y = toY(axis, 0, top, bottom);
            canvas.drawLine(left, y, right, y, paint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            // Axis lines are always gray here, unlike the library, which uses the axis line
            // colour.
            paint.setColor(Color.GRAY);
            float x = onLeft ? left : right;
            canvas.drawLine(x, top, x, bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas, float left, float top, float right, float bottom) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean atBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < xAxis.getLabelCount(); i++) {
            float value = labelValue(xAxis, i);
            float x = toX(value, left, right);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(xAxis.getGridColor());
                paint.setPathEffect(xAxis.getGridDashPathEffect());
                canvas.drawLine(x, top, x, bottom, paint);
                paint.setPathEffect(null);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.getTextColor());
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.valueOf(Math.round(value)), x, atBottom ? bottom + paint.getTextSize() * 1.5f : top - 4, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            float y = atBottom ? bottom : top;
            canvas.drawLine(left, y, right, y, paint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float left, float top, float right, float bottom) {
        if (set.getEntryCount() == 0) {
            return;
        }
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        Path path = new Path();
        float prevX = 0, prevY = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = toX(e.getX(), left, right);
            // Every set is placed on the left axis here; the library uses the axis the set is
            // bound to.
            float y = toY(axisLeft, e.getY(), top, bottom);
            if (i == 0) {
                path.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                // Both control points sit at the x midpoint here, while the library shapes the
                // curve by the set's cubic intensity.
                float midX = (prevX + x) / 2;
                path.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        paint.setStyle(Paint.Style.STROKE);
        // Line width is a fixed 2 px here instead of the set's own line width.
        paint.setStrokeWidth(2f);
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);
        paint.setStrokeWidth(0f);
        canvas.restore();
    }
}
