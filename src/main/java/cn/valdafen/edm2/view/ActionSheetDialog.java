/*
 * Builds a bottom-anchored dialog entirely in code: a rounded white panel of option rows with a
 * separate rounded cancel button below it. builder() must be called first, because it creates the
 * dialog and containers that every other method uses. addSheetItem then appends rows in order, and
 * each row's index is what its listener receives. Tapping any row, or the default cancel button,
 * dismisses the dialog.
 */
package cn.valdafen.edm2.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valdafen.edm2.R;

/**
 * 仿iOS底部操作菜单：一组选项加一个取消按钮
 */
public class ActionSheetDialog {

    /**
     * Row text colours, stored as hex strings and parsed when a row is created.
     */
    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private final float density;
    private Dialog dialog;
    private LinearLayout lLayout_content;
    private TextView txt_cancel;
    /**
     * Number of rows added so far; it gives each row its zero-based index and decides whether a
     * divider is needed.
     */
    private int itemCount = 0;

    public ActionSheetDialog(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 8 dp is converted to pixels through density, e.g. 24 px at density 3.
        int pad = (int) (8 * density);
        root.setPadding(pad, pad, pad, pad);
        lLayout_content = new LinearLayout(context);
        lLayout_content.setOrientation(LinearLayout.VERTICAL);
        lLayout_content.setBackground(roundBackground());
        root.addView(lLayout_content);
        // Cancel is added to the root before any items exist, so it stays below the content panel
        // however many items are added later.
        txt_cancel = createItem(context.getString(R.string.cancel), Color.BLACK);
        txt_cancel.setBackground(roundBackground());
        txt_cancel.setOnClickListener(v -> dissmis());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        root.addView(txt_cancel, lp);

        dialog = new Dialog(context, R.style.RecordDialogStyle);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // Pins the window to the bottom and widens it to the full width.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        return this;
    }

    /**
     * Must follow builder(), because dialog is null until then.
     */
    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        if (itemCount > 0) {
            View line = new View(context);
            line.setBackgroundColor(Color.LTGRAY);
            // A divider goes before every row except the first, so n rows get n-1 dividers. Its
            // height is half a dp, but at least 1 px.
            lLayout_content.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) (density / 2)));
        }
        // which is captured per row, so each listener receives its own index; the third row added
        // reports 2.
        final int which = itemCount++;
        // A null colour falls back to Blue.
        TextView item = createItem(strItem, Color.parseColor((color == null ? SheetItemColor.Blue : color).color));
        item.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(which);
            }
            // The dialog is dismissed after the listener runs, and also when there is no listener.
            dialog.dismiss();
        });
        lLayout_content.addView(item);
        return this;
    }

    /**
     * Replaces the default dismiss handler, so the new listener must dismiss the dialog itself if
     * it should close.
     */
    public void setCancelOnClickListener(View.OnClickListener listener) {
        txt_cancel.setOnClickListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dissmis() {
        dialog.dismiss();
    }

    /**
     * Rows are centred 18sp text, at least 48 dp tall.
     */
    private TextView createItem(String text, int textColor) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(textColor);
        item.setTextSize(18);
        item.setGravity(Gravity.CENTER);
        item.setMinHeight((int) (48 * density));
        return item;
    }

    private GradientDrawable roundBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        return background;
    }
}
