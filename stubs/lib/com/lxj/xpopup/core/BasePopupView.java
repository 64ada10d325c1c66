// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupAnimation;

/**
 * A full-window overlay shown in a translucent Dialog. The popup body (the inflated
 * getImplLayoutId(), or a view built in code by a subclass) sits inside it; a tap on the overlay
 * outside the body counts as a click outside.
 */
public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    protected View contentView;
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once, after the body is built and before it is first shown. */
    protected void onCreate() {
    }

    protected View createContent() {
        int id = getImplLayoutId();
        return id == 0 ? new FrameLayout(getContext()) : LayoutInflater.from(getContext()).inflate(id, this, false);
    }

    protected LayoutParams contentParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    public BasePopupView show() {
        if (dialog != null) return this;
        if (contentView == null) {
            contentView = createContent();
            contentView.setClickable(true);
            LayoutParams lp = contentParams();
            if (popupInfo.atView != null) lp.gravity = Gravity.TOP | Gravity.START;
            addView(contentView, lp);
            setOnClickListener(v -> {
                if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onClickOutside(this);
                if (popupInfo.dismissOnTouchOutside) dismiss();
            });
            onCreate();
        }
        setBackgroundColor(popupInfo.hasShadowBg ? 0x80000000 : 0);
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(false);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) return false;
            if (event.getAction() == KeyEvent.ACTION_UP && (popupInfo.xPopupCallback == null
                    || !popupInfo.xPopupCallback.onBackPressed(this)) && popupInfo.dismissOnBackPressed) dismiss();
            return true;
        });
        dialog.setContentView(this, new ViewGroup.LayoutParams(-1, -1));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        contentView.setAlpha(0f);
        // Only ScrollAlphaFromTop gets its own effect here, and every other case, null included,
        // just fades in over 200 ms; the library picks an animation for each popup type when none
        // is set.
        post(() -> {
            if (popupInfo.popupAnimation == PopupAnimation.ScrollAlphaFromTop) {
                contentView.setPivotY(0);
                contentView.setScaleY(0f);
            }
            contentView.animate().alpha(1f).scaleY(1f).setDuration(200).start();
        });
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (popupInfo.atView != null && contentView != null) placeAtView();
    }

    /** Puts the body below the anchor view (above it when there is no room), kept on screen. */
    private void placeAtView() {
        View at = popupInfo.atView;
        int[] a = new int[2], me = new int[2];
        at.getLocationOnScreen(a);
        getLocationOnScreen(me);
        int w = contentView.getWidth(), h = contentView.getHeight();
        int x = Math.max(0, Math.min(a[0] - me[0], getWidth() - w));
        int y = a[1] - me[1] + at.getHeight();
        if (y + h > getHeight()) y = Math.max(0, a[1] - me[1] - h);
        contentView.setX(x);
        contentView.setY(y);
    }

    /**
     * Closes the dialog at once and calls onDismiss before returning, whereas the library first
     * plays a dismiss animation and reports onDismiss after it.
     */
    public void dismiss() {
        Dialog d = dialog;
        if (d == null) return;
        dialog = null;
        try {
            d.dismiss();
        } catch (RuntimeException ignored) {
            // the window may already be gone with its activity
        }
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss(this);
        if (popupInfo.isDestroyOnDismiss) {
            removeAllViews();
            contentView = null;
        }
    }

    protected int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A plain rounded background for popup bodies. */
    protected GradientDrawable roundBg(int color) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(color);
        g.setCornerRadius(dp(10));
        return g;
    }
}
