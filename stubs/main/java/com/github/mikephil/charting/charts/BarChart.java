// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves:
// the bar chart. It draws each entry as a bar in its set's colour, its height scaled so that
// the range from the left axis' minimum (or 0) to the highest value plus the axis' top space
// fills the plot area; the values are written above the bars and the x axis' labels below
// them; a tap on a bar tells the listener which entry it is.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends BarLineChartBase<BarData> {

    private final Paint barPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final RectF bar = new RectF();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private boolean drawValueAboveBar = true;
    private BarEntry highlighted;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This stand-in draws no shadow behind the bars, so this does nothing.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    @Override
    public void notifyDataSetChanged() {
        highlighted = null;
        super.notifyDataSetChanged();
    }

    private boolean drawsValues() {
        return data.getEntryCount() < maxVisibleCount;
    }

    private float valueTextSize() {
        float size = 0;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            size = Math.max(size, data.getDataSetByIndex(i).getValueTextSize());
        }
        return size;
    }

    /**
     * The plot area: the view less its padding, the value text above and the x labels below.
     */
    private void computeContent() {
        float gap = 4 * getResources().getDisplayMetrics().density;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        if (drawsValues()) {
            top += valueTextSize() + gap;
        }
        if (xAxis.isEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= xAxis.getTextSize() + gap;
            } else {
                top += xAxis.getTextSize() + gap;
            }
        }
        content.set(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom);
    }

    private float yMin() {
        return axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : Math.min(0f, data.getYMin());
    }

    private float yMax() {
        float min = yMin();
        float max = Math.max(data.getYMax(), min);
        return max + (max - min) * axisLeft.getSpaceTop() / 100f;
    }

    private float xToPixel(float x) {
        float half = data.getBarWidth() / 2f;
        float from = data.getXMin() - half;
        float to = data.getXMax() + half;
        return content.left + (x - from) / (to - from) * content.width();
    }

    private float yToPixel(float y) {
        float min = yMin();
        float range = yMax() - min;
        float share = range <= 0 ? 0 : (y - min) / range;
        return content.bottom - share * phaseY * content.height();
    }

    private void barBounds(BarEntry e) {
        float half = data.getBarWidth() / 2f;
        bar.set(xToPixel(e.getX() - half), yToPixel(Math.max(e.getY(), yMin())),
                xToPixel(e.getX() + half), content.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        computeContent();
        if (drawGridBackground) {
            barPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, barPaint);
        }
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            IValueFormatter formatter = set.getValueFormatter();
            textPaint.setTextSize(set.getValueTextSize());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                barBounds(e);
                barPaint.setColor(set.getColor());
                canvas.drawRect(bar, barPaint);
                if (e == highlighted) {
                    barPaint.setColor(Color.argb(set.getHighLightAlpha(), 0, 0, 0));
                    canvas.drawRect(bar, barPaint);
                }
                if (drawsValues()) {
                    String text = formatter != null
                            ? formatter.getFormattedValue(e.getY(), e, s, viewPortHandler)
                            : String.valueOf(e.getY());
                    float y = drawValueAboveBar ? bar.top - textPaint.descent() - 2
                            : bar.top - textPaint.ascent() + 2;
                    canvas.drawText(text, bar.centerX(), y, textPaint);
                }
            }
        }
        if (xAxis.isEnabled() && data.getDataSetCount() > 0) {
            // One label under each bar of the first set.
            textPaint.setTextSize(xAxis.getTextSize());
            IBarDataSet set = data.getDataSetByIndex(0);
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? content.bottom - textPaint.ascent() + 2 : content.top - textPaint.descent() - 2;
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = set.getEntryForIndex(i).getX();
                String label = xAxis.getValueFormatter() != null
                        ? xAxis.getValueFormatter().getFormattedValue(x, xAxis) : String.valueOf((int) x);
                canvas.drawText(label, xToPixel(x), y, textPaint);
            }
        }
    }

    /**
     * MPAndroidChart picks the tapped bar through its gesture listener and clears the selection,
     * calling onNothingSelected, when the already highlighted bar is tapped again; this stub
     * selects on each ACTION_UP, so a second tap on the same bar reports it again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || selectionListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            computeContent();
            BarEntry hit = null;
            int hitSet = 0;
            for (int s = 0; s < data.getDataSetCount() && hit == null; s++) {
                IBarDataSet set = data.getDataSetByIndex(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    barBounds(set.getEntryForIndex(i));
                    // Here only a tap inside a bar's horizontal span selects it; the library's
                    // highlighter takes the entry nearest the tap, so a tap between bars also
                    // selects one.
                    if (event.getX() >= bar.left && event.getX() <= bar.right) {
                        hit = set.getEntryForIndex(i);
                        hitSet = s;
                        break;
                    }
                }
            }
            highlighted = hit;
            invalidate();
            if (hit != null) {
                selectionListener.onValueSelected(hit, new Highlight(hit.getX(), hit.getY(), hitSet));
            } else {
                selectionListener.onNothingSelected();
            }
        }
        return true;
    }
}
