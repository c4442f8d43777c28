// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no reachable registry
// serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.Locale;

/**
 * A donut chart: each entry gets a ring slice whose angle is its share of the total, filled with
 * the data set's colour for that position. Slices start at the top and run clockwise, around a
 * hole of half the radius painted in the hole colour. Entry labels and values are drawn on the
 * slices when enabled.
 */
public class PieChart extends View {
    private static final float HOLE_RADIUS_PERCENT = 50f;
    private static final float ROTATION_ANGLE = 270f;

    private PieData data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private boolean drawEntryLabels = true;
    private boolean usePercentValues = false;
    private int holeColor = Color.WHITE;
    /**
     * Fraction of each slice's angle that is drawn; animateY raises it from 0 to 1.
     */
    private float phaseY = 1f;
    private ValueAnimator animator;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF outerOval = new RectF();
    private final RectF innerOval = new RectF();
    private final Path slicePath = new Path();

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        slicePaint.setStyle(Paint.Style.FILL);
        holePaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f,
                getResources().getDisplayMetrics()));
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /**
     * Only an on/off switch in this stub: onDraw never draws a description, while MPAndroidChart
     * draws its description text whenever it is enabled.
     */
    public Description getDescription() {
        return description;
    }

    /**
     * Likewise never drawn here, whereas MPAndroidChart's legend is enabled by default and drawn
     * beside the chart.
     */
    public Legend getLegend() {
        return legend;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    /**
     * Grows the slices from nothing to their full angle over the given time.
     */
    public void animateY(int durationMillis) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        phaseY = 0f;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            phaseY = 1f;
        }
        super.onDetachedFromWindow();
    }

    /**
     * The stub handles no touches, so the slice highlighting on tap and rotation by dragging that
     * MPAndroidChart's PieChart offers do nothing here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            textPaint.setColor(Color.BLACK);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float sum = data.getYValueSum();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        if (sum <= 0f || radius <= 0f) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float holeRadius = radius * HOLE_RADIUS_PERCENT / 100f;
        outerOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        innerOval.set(cx - holeRadius, cy - holeRadius, cx + holeRadius, cy + holeRadius);

        PieDataSet set = data.getDataSet();
        float angle = ROTATION_ANGLE;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.max(0f, set.getEntryForIndex(i).getValue()) / sum * 360f * phaseY;
            if (sweep > 0f) {
                slicePath.reset();
                if (sweep >= 359.99f) {
                    // A full circle: arcTo cannot draw 360 degrees, so use two circles.
                    slicePath.setFillType(Path.FillType.EVEN_ODD);
                    slicePath.addCircle(cx, cy, radius, Path.Direction.CW);
                    slicePath.addCircle(cx, cy, holeRadius, Path.Direction.CW);
                } else {
                    slicePath.setFillType(Path.FillType.WINDING);
                    slicePath.arcTo(outerOval, angle, sweep, true);
                    slicePath.arcTo(innerOval, angle + sweep, -sweep);
                    slicePath.close();
                }
                slicePaint.setColor(set.getColor(i));
                canvas.drawPath(slicePath, slicePaint);
            }
            angle += sweep;
        }

        if (Color.alpha(holeColor) > 0) {
            holePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, holeRadius, holePaint);
        }

        if (drawEntryLabels || set.isDrawValuesEnabled()) {
            drawSliceTexts(canvas, set, sum, cx, cy, (radius + holeRadius) / 2f);
        }
    }

    /**
     * Writes each slice's label and/or value at the middle of the slice.
     */
    private void drawSliceTexts(Canvas canvas, PieDataSet set, float sum, float cx, float cy, float textRadius) {
        textPaint.setColor(Color.WHITE);
        float angle = ROTATION_ANGLE;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float value = Math.max(0f, entry.getValue());
            float sweep = value / sum * 360f * phaseY;
            if (value > 0f) {
                StringBuilder text = new StringBuilder();
                if (drawEntryLabels && entry.getLabel() != null) {
                    text.append(entry.getLabel());
                }
                if (set.isDrawValuesEnabled()) {
                    if (text.length() > 0) {
                        text.append(' ');
                    }
                    text.append(usePercentValues
                            ? String.format(Locale.US, "%.1f %%", value / sum * 100f)
                            : String.format(Locale.US, "%.1f", value));
                }
                double mid = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) (textRadius * Math.cos(mid));
                float y = cy + (float) (textRadius * Math.sin(mid)) - (textPaint.ascent() + textPaint.descent()) / 2f;
                canvas.drawText(text.toString(), x, y, textPaint);
            }
            angle += sweep;
        }
    }
}
