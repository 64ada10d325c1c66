/*
 * Draws a spectrum chart with two axes, labelled ticks every step from 0 to max along the bottom,
 * and the data as one polyline scaled so that the largest absolute sample reaches the top. setData
 * stores the three values and invalidates, so onDraw always repaints from the last values set.
 * Before any setData call, only the axes are drawn.
 */
package cn.valdafen.edm2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

/**
 * 频谱图：横轴 0..max，每 step 一个刻度；纵轴按数据最大幅值缩放，数据画成折线
 */
public class SpectrumView extends View {

    private double step;
    private double max;
    private double[] data;
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpectrumView(Context context) {
        this(context, null);
    }

    public SpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        axisPaint.setColor(Color.DKGRAY);
        axisPaint.setTextSize(10 * density);
        linePaint.setColor(Color.rgb(30, 136, 229));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
    }

    public void setData(double step, double max, double[] data) {
        this.step = step;
        this.max = max;
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float text = axisPaint.getTextSize();
        // Margins come from the label text size: one text height on the left and top, and two on
        // the right and bottom to leave room for tick labels. With 20px text on a 500px-wide view,
        // the plot spans x 20 to 460.
        float left = text, top = text, right = getWidth() - text * 2, bottom = getHeight() - text * 2;
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        canvas.drawLine(left, top, left, bottom, axisPaint);
        // Ticks need a positive step so the loop ends, and a positive max because each tick
        // position divides by it.
        if (step > 0 && max > 0) {
            DecimalFormat format = new DecimalFormat("0.#");
            // The step/1000 slack keeps the final tick: with step 0.1 and max 0.3, three additions
            // give 0.30000000000000004, which is still below 0.3001.
            for (double x = 0; x <= max + step / 1000; x += step) {
                float px = (float) (left + (right - left) * x / max);
                canvas.drawLine(px, bottom, px, bottom + text / 2, axisPaint);
                String label = format.format(x);
                canvas.drawText(label, px - axisPaint.measureText(label) / 2, bottom + text * 1.6f, axisPaint);
            }
        }
        if (data == null || data.length < 2) {
            return;
        }
        double peak = 0;
        for (double v : data) {
            peak = Math.max(peak, Math.abs(v));
        }
        // All-zero data would divide by zero, so a peak of 1 keeps the line flat on the bottom
        // axis.
        if (peak == 0) {
            peak = 1;
        }
        Path path = new Path();
        for (int i = 0; i < data.length; i++) {
            // Samples are spread evenly across the full width by index, whatever step and max are;
            // five samples land at 0, 1/4, 2/4, 3/4 and all of the width.
            float px = left + (right - left) * i / (data.length - 1);
            float py = (float) (bottom - (bottom - top) * Math.abs(data[i]) / peak);
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        canvas.drawPath(path, linePaint);
    }
}
