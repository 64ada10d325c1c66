/*
 * Draws a scrolling bar meter of recent audio levels. Callers push one value at a time with
 * updateAmplitude, which shifts the 24-slot history left, caps the new value and asks for a
 * redraw. onDraw scales each slot against the cap to a bar height, and clear zeroes the history.
 */
package cn.valdafen.edm2.speechtotext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AudioWaveView extends View {

    private Paint paint;
    /**
     * Index 0 holds the oldest value and the last index the newest; the array length sets the
     * number of bars drawn.
     */
    private float[] amplitudes = new float[24];
    private int barColor = Color.parseColor("#3766f0");
    /**
     * Serves both as the cap on incoming values and as the full-height reference in onDraw.
     */
    private float maxAmplitude = 8000f;

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(barColor);
        paint.setStyle(Paint.Style.FILL);
    }

    public void updateAmplitude(float amplitude) {
        for (int i = 0; i < amplitudes.length - 1; i++) {
            amplitudes[i] = amplitudes[i + 1];
        }
        // Only the upper end is capped: for example 12000 becomes 8000 and draws a full-height
        // bar.
        float normalized = Math.min(amplitude, maxAmplitude);
        amplitudes[amplitudes.length - 1] = normalized;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) return;

        // For example, a width of 480 gives bars 20 wide, so bar 0 spans x = 1 to 19, leaving a
        // 2-pixel gap between neighbours.
        float barWidth = (float) width / amplitudes.length;
        for (int i = 0; i < amplitudes.length; i++) {
            float amp = amplitudes[i] / maxAmplitude;
            float barHeight = amp * height;

            float left = i * barWidth + 1;
            float right = (i + 1) * barWidth - 1;
            // Canvas y grows downward, so bars rise from the bottom edge: half amplitude in a
            // 200-high view gives top = 100.
            float top = height - barHeight;
            float bottom = height;

            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    public void clear() {
        for (int i = 0; i < amplitudes.length; i++) {
            amplitudes[i] = 0f;
        }
        invalidate();
    }
}
