/*
 * Paints a scanner viewfinder: a centred square two thirds the size of the shorter side, a
 * translucent mask over everything outside it, and thick corner brackets. On a 1080x1920 view the
 * square is 720px, with its top-left corner at (180, 600).
 */
package cn.valdafen.edm2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.valdafen.edm2.R;

/**
 * 取景框：居中的方形扫描框，框外为半透明遮罩，四角加粗
 */
public class ViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        int size = Math.min(w, h) * 2 / 3;
        int l = (w - size) / 2, t = (h - size) / 2, r = l + size, b = t + size;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.mask_color));
        // The top and bottom bands span the full width, while the side bands cover only t to b, so
        // no part of the mask is painted twice.
        canvas.drawRect(0, 0, w, t, paint);
        canvas.drawRect(0, b, w, h, paint);
        canvas.drawRect(0, t, l, b, paint);
        canvas.drawRect(r, t, w, b, paint);
        paint.setColor(getResources().getColor(R.color.scan_middle));
        float d = getResources().getDisplayMetrics().density;
        // Each corner is two rectangles, c long and s thick (20dp by 4dp), one horizontal and one
        // vertical.
        int c = (int) (20 * d), s = (int) (4 * d);
        canvas.drawRect(l, t, l + c, t + s, paint);
        canvas.drawRect(l, t, l + s, t + c, paint);
        canvas.drawRect(r - c, t, r, t + s, paint);
        canvas.drawRect(r - s, t, r, t + c, paint);
        canvas.drawRect(l, b - s, l + c, b, paint);
        canvas.drawRect(l, b - c, l + s, b, paint);
        canvas.drawRect(r - c, b - s, r, b, paint);
        canvas.drawRect(r - s, b - c, r, b, paint);
    }
}
