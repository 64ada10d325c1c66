/*
 * Wraps the target in a private FrameLayout subclass placed where the target was, so the badge can
 * overlap the target without disturbing the surrounding layout. Gravity and margins are stored and
 * reapplied as layout params while the badge sits in such a wrapper. They can therefore be set
 * before or after binding.
 */
package cn.valdafen.edm2.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 红色数字气泡: setBindView 把目标控件包进一个 FrameLayout, 气泡按 gravity/margin 盖在目标上。
 * 同一目标再次绑定时替换旧气泡。
 */
public class BadgeView extends TextView {
    /**
     * Defaults to the top-right corner; margins are zero until setMargin is called.
     */
    private int badgeGravity = Gravity.RIGHT | Gravity.TOP;
    private int left, top, right, bottom;

    public BadgeView(Context context) {
        super(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        // A radius far larger than the badge gives fully rounded ends.
        bg.setCornerRadius(1000);
        setBackground(bg);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
    }

    public void setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        updateParams();
    }

    public void setMargin(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        updateParams();
    }

    /** 数量为0时隐藏 */
    public void setBadgeText(int count) {
        // Counts above 99 show "99+", so 150 gives "99+". Zero or negative counts hide the view.
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public void setBindView(View target) {
        // Detaches from any earlier target first. A null or parentless target therefore leaves the
        // badge unattached.
        if (getParent() instanceof ViewGroup)
            ((ViewGroup) getParent()).removeView(this);
        if (target == null || !(target.getParent() instanceof ViewGroup))
            return;
        ViewParent p = target.getParent();
        Box box;
        // A target wrapped by an earlier binding reuses its Box. Every badge already in it is
        // removed, so only this one remains.
        if (p instanceof Box) {
            box = (Box) p;
            for (int i = box.getChildCount() - 1; i >= 0; i--)
                if (box.getChildAt(i) instanceof BadgeView) box.removeViewAt(i);
        } else {
            ViewGroup parent = (ViewGroup) p;
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            // The Box takes the target's index and layout params, so the parent places the wrapper
            // where the target was; the target then fills the Box.
            parent.removeViewAt(index);
            box = new Box(getContext());
            parent.addView(box, index, lp);
            box.addView(target, new FrameLayout.LayoutParams(-1, -1));
        }
        box.addView(this, makeParams());
    }

    private FrameLayout.LayoutParams makeParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, badgeGravity);
        lp.setMargins(left, top, right, bottom);
        return lp;
    }

    private void updateParams() {
        // Applies only while bound in a Box; otherwise the values wait for makeParams at the next
        // binding.
        if (getParent() instanceof Box)
            setLayoutParams(makeParams());
    }

    private static class Box extends FrameLayout {
        Box(Context context) {
            super(context);
        }
    }
}
