/*
 * Provides a drawer overlay. create attaches a full-screen dimmed layer, hidden at first, to the
 * activity's content view, with a white menu container pinned to the left or right edge.
 * setMenuView fills the container, show slides it in from its side, and a tap on the dim area
 * outside the menu hides the whole overlay.
 */
package cn.valdafen.edm2.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧边抽屉: 盖在页面上的半透明遮罩, 菜单从左或右侧滑出, 点遮罩关闭
 */
public class XCSlideView extends FrameLayout {
    public enum Positon {LEFT, RIGHT}

    private final Positon position;
    private final FrameLayout menuLayout;

    private XCSlideView(Context context, Positon position) {
        super(context);
        this.position = position;
        setBackgroundColor(Color.parseColor("#66000000"));
        setVisibility(GONE);
        // Because the overlay is clickable, it takes taps meant for the views beneath it, and
        // those taps dismiss it.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        menuLayout = new FrameLayout(context);
        // The menu container is clickable too, so taps inside it stop there instead of reaching
        // the overlay's dismiss listener.
        menuLayout.setClickable(true);
        menuLayout.setBackgroundColor(Color.WHITE);
        addView(menuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                position == Positon.LEFT ? Gravity.START : Gravity.END));
    }

    public static XCSlideView create(Activity activity, Positon position) {
        XCSlideView view = new XCSlideView(activity, position);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setMenuView(Activity activity, View view) {
        menuLayout.removeAllViews();
        // A view can have only one parent, so it is detached from any previous parent before being
        // added.
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        menuLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenuWidth(int width) {
        ViewGroup.LayoutParams lp = menuLayout.getLayoutParams();
        lp.width = width;
        menuLayout.setLayoutParams(lp);
    }

    public void show() {
        bringToFront();
        setVisibility(VISIBLE);
        int w = menuLayout.getLayoutParams().width;
        // The start offset is the layout-param width, so the menu slides in by its full width only
        // after setMenuWidth has set a pixel value.
        menuLayout.setTranslationX(position == Positon.LEFT ? -w : w);
        menuLayout.animate().translationX(0).setDuration(200).start();
    }

    public void dismiss() {
        // Hides at once, with no slide-out animation.
        setVisibility(GONE);
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }
}
