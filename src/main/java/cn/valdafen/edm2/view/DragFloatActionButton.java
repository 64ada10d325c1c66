/*
 * Tracks a touch in screen coordinates and moves the view by each step's delta, clamped to the
 * parent's bounds. A gesture becomes a drag once it moves beyond the system touch slop. If it
 * never does, release triggers performClick.
 */
package cn.valdafen.edm2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可拖动的悬浮按钮: 在父控件范围内拖动, 未拖动的点按视为点击
 */
public class DragFloatActionButton extends AppCompatImageView {
    private float downX, downY, lastX, lastY;
    private boolean isDrag;

    public DragFloatActionButton(Context context) {
        super(context);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the view itself moves during the gesture, which
        // would shift view-relative coordinates.
        float x = event.getRawX(), y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                isDrag = false;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Distance is measured from the down point; with a 24 px slop, moving 10 px then
                // another 20 px becomes a drag on the second step.
                if (!isDrag && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
                    isDrag = true;
                if (isDrag && getParent() instanceof View) {
                    View p = (View) getParent();
                    // Keeps the button fully inside the parent: x stays between 0 and the parent's
                    // width minus the button's width.
                    setX(Math.max(0, Math.min(getX() + x - lastX, p.getWidth() - getWidth())));
                    setY(Math.max(0, Math.min(getY() + y - lastY, p.getHeight() - getHeight())));
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (!isDrag)
                    performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never clicks.
                setPressed(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
