// Stand-in for MPAndroidChart's PieChart (the library is not served by Maven Central): draws its PieData as slices with a hole, centre text and legend, and reports a tapped slice.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

public class PieChart extends View {

    private PieData data;
    private float[] drawAngles = new float[0];
    private float[] absoluteAngles = new float[0];
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener listener;
    private Highlight[] highlighted;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private float holeRadius = 50f;
    private float rotationAngle = 270f;
    private int holeColor = Color.WHITE;
    private String description = "Description";
    private String centerText;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBox = new RectF();
    private final float density;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = null;
        calcAngles();
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** The share of the circle each slice takes, in degrees, in entry order. */
    public float[] getDrawAngles() {
        return drawAngles;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle % 360f;
    }

    /** This chart is not turned by touch: nothing to set. */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setCenterText(String text) {
        centerText = text;
    }

    /** Drawn at once in its final state. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        // The durations are ignored and the chart is only redrawn, whereas MPAndroidChart animates
        // the slices in over the given times.
        invalidate();
    }

    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    /** The centre of the circle, in pixels of this view. */
    public PointF getCenterCircleBox() {
        layoutCircle();
        return new PointF(circleBox.centerX(), circleBox.centerY());
    }

    /** The radius of the circle, in pixels. */
    public float getRadius() {
        return layoutCircle();
    }

    /** The slice under an angle (degrees clockwise from three o'clock), or -1. */
    public int getIndexForAngle(float angle) {
        float a = ((angle - rotationAngle) % 360f + 360f) % 360f;
        for (int i = 0; i < absoluteAngles.length; i++) {
            if (absoluteAngles[i] > a) {
                return i;
            }
        }
        return -1;
    }

    private void calcAngles() {
        List<Entry> entries = data == null ? null : data.getDataSet().getYVals();
        int count = entries == null ? 0 : entries.size();
        drawAngles = new float[count];
        absoluteAngles = new float[count];
        float sum = count == 0 ? 0f : data.getYValueSum();
        float total = 0f;
        for (int i = 0; i < count; i++) {
            drawAngles[i] = sum == 0f ? 0f : Math.abs(entries.get(i).getVal()) / sum * 360f;
            total += drawAngles[i];
            absoluteAngles[i] = total;
        }
    }

    private float dp(float value) {
        return value * density;
    }

    /** Places the circle left of a right-hand legend, or above a legend below it. */
    private float layoutCircle() {
        float legendWidth = 0f, legendHeight = 0f;
        if (data != null) {
            paint.setTextSize(dp(11f));
            float widest = 0f;
            for (String label : data.getXVals()) {
                widest = Math.max(widest, paint.measureText(label));
            }
            if (legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
                legendWidth = widest + dp(8f + 4f + legend.getXEntrySpace());
            } else {
                legendHeight = dp(18f);
            }
        }
        float width = getWidth() - legendWidth, height = getHeight() - legendHeight;
        float radius = Math.max(0f, Math.min(width, height) / 2f - dp(10f));
        circleBox.set(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius);
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        if (data == null || data.getYValueSum() == 0f) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12f));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float radius = layoutCircle();
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        float start = rotationAngle, sum = data.getYValueSum();
        for (int i = 0; i < drawAngles.length; i++) {
            float sweep = drawAngles[i];
            if (sweep > 0f) {
                RectF box = circleBox;
                if (isHighlighted(i)) {
                    float shift = dp(6f);
                    box = new RectF(circleBox.left - shift, circleBox.top - shift,
                            circleBox.right + shift, circleBox.bottom + shift);
                }
                paint.setColor(set.getColor(i));
                float space = Math.min(set.getSliceSpace(), sweep / 2f);
                canvas.drawArc(box, start + space / 2f, sweep - space, true, paint);
            }
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(circleBox.centerX(), circleBox.centerY(), radius * holeRadius / 100f, paint);
        }
        // values, written half-way between the hole and the edge
        paint.setColor(data.getValueTextColor());
        paint.setTextSize(dp(data.getValueTextSize()));
        float textRadius = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.6f;
        start = rotationAngle;
        for (int i = 0; i < drawAngles.length; i++) {
            if (drawAngles[i] > 0f) {
                double mid = Math.toRadians(start + drawAngles[i] / 2f);
                float value = usePercentValues ? Math.abs(entries.get(i).getVal()) / sum * 100f : entries.get(i).getVal();
                String text = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
                canvas.drawText(text, circleBox.centerX() + (float) Math.cos(mid) * textRadius,
                        circleBox.centerY() + (float) Math.sin(mid) * textRadius, paint);
            }
            start += drawAngles[i];
        }
        if (drawCenterText && centerText != null) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(12f));
            String[] lines = centerText.split("\n");
            float lineHeight = paint.getFontSpacing();
            float y = circleBox.centerY() - lineHeight * (lines.length - 1) / 2f;
            for (String line : lines) {
                canvas.drawText(line.trim(), circleBox.centerX(), y, paint);
                y += lineHeight;
            }
        }
        drawLegend(canvas);
        if (description != null && !description.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(9f));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - dp(5f), getHeight() - dp(5f), paint);
        }
    }

    private void drawLegend(Canvas canvas) {
        paint.setTextSize(dp(11f));
        paint.setTextAlign(Paint.Align.LEFT);
        float form = dp(8f);
        boolean right = legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
        float x = right ? circleBox.right + dp(10f + legend.getXEntrySpace()) : dp(5f);
        float y = right ? circleBox.top + form : getHeight() - dp(6f);
        List<String> labels = data.getXVals();
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            if (label == null || label.isEmpty()) {
                continue;
            }
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawRect(x, y - form, x + form, y, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(label, x + form + dp(4f), y, paint);
            if (right) {
                y += paint.getFontSpacing() + dp(legend.getYEntrySpace());
            } else {
                x += form + dp(4f) + paint.measureText(label) + dp(legend.getXEntrySpace());
            }
        }
    }

    private boolean isHighlighted(int index) {
        if (highlighted != null) {
            for (Highlight h : highlighted) {
                if (h != null && h.getXIndex() == index) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A tap on a slice highlights it and reports it; a tap on the highlighted slice, outside the
     * circle or on an empty slice clears the highlight.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        // Moves are passed on untouched, so a drag never turns the chart, unlike the library,
        // where turning by touch is on by default.
        if (event.getAction() != MotionEvent.ACTION_UP || data == null) {
            return super.onTouchEvent(event);
        }
        float radius = getRadius();
        float dx = event.getX() - circleBox.centerX(), dy = event.getY() - circleBox.centerY();
        int index = -1;
        if (Math.sqrt(dx * dx + dy * dy) <= radius) {
            index = getIndexForAngle((float) Math.toDegrees(Math.atan2(dy, dx)));
        }
        if (index < 0 || drawAngles[index] == 0f || isHighlighted(index)) {
            highlightValues(null);
            if (listener != null) {
                listener.onNothingSelected();
            }
        } else {
            Highlight h = new Highlight(index, 0);
            highlightValues(new Highlight[]{h});
            if (listener != null) {
                listener.onValueSelected(data.getDataSet().getYVals().get(index), 0, h);
            }
        }
        return true;
    }
}
