// Stand-in for LabelsView (com.donkingliang.labels), which no registry serves: only the members this app calls.
package com.donkingliang.labels;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Selectable text labels laid out left to right, wrapping into rows. */
public class LabelsView extends ViewGroup {

    public enum SelectType { NONE, SINGLE, SINGLE_IRREVOCABLY, MULTI }

    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    private static final int COLOR_NORMAL = 0xFF333333, COLOR_SELECTED = 0xFF1E88E5;
    private SelectType mSelectType = SelectType.NONE;
    private final List<Object> mDatas = new ArrayList<>();
    private final List<Integer> mSelects = new ArrayList<>();
    private OnLabelClickListener mClickListener;
    private OnLabelSelectChangeListener mSelectChangeListener;

    public LabelsView(Context context) {
        super(context);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        // The attributes are ignored here, so gaps, text size, padding and colours are the fixed
        // values set in code; LabelsView itself reads them from XML.
        super(context, attrs);
    }

    public void setSelectType(SelectType selectType) {
        mSelectType = selectType == null ? SelectType.NONE : selectType;
        clearAllSelect();
    }

    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        removeAllViews();
        mDatas.clear();
        mSelects.clear();
        if (labels == null) return;
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            TextView label = new TextView(getContext());
            label.setTextSize(14);
            label.setPadding(dp(12), dp(6), dp(12), dp(6));
            label.setText(provider.getLabelText(label, i, labels.get(i)));
            label.setOnClickListener(v -> onClick(position));
            mDatas.add(labels.get(i));
            addView(label);
            style(label, false);
        }
    }

    private void onClick(int position) {
        boolean selected = mSelects.contains(position);
        switch (mSelectType) {
            case MULTI:
                setSelect(position, !selected);
                break;
            case SINGLE:
            case SINGLE_IRREVOCABLY:
                if (selected && mSelectType == SelectType.SINGLE) {
                    setSelect(position, false);
                } else if (!selected) {
                    clearAllSelect();
                    setSelect(position, true);
                }
                break;
            default:
                break;
        }
        if (mClickListener != null) mClickListener.onLabelClick((TextView) getChildAt(position), mDatas.get(position), position);
    }

    private void setSelect(int position, boolean select) {
        if (position < 0 || position >= mDatas.size() || mSelects.contains(position) == select) return;
        if (select) mSelects.add(position);
        else mSelects.remove(Integer.valueOf(position));
        TextView label = (TextView) getChildAt(position);
        style(label, select);
        if (mSelectChangeListener != null) mSelectChangeListener.onLabelSelectChange(label, mDatas.get(position), select, position);
    }

    private void style(TextView label, boolean selected) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(4));
        bg.setStroke(dp(1), selected ? COLOR_SELECTED : 0xFFCCCCCC);
        bg.setColor(selected ? COLOR_SELECTED : 0xFFFFFFFF);
        label.setBackground(bg);
        label.setTextColor(selected ? 0xFFFFFFFF : COLOR_NORMAL);
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        mClickListener = listener;
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        mSelectChangeListener = listener;
    }

    public void clearAllSelect() {
        for (Integer position : new ArrayList<>(mSelects)) setSelect(position, false);
    }

    public void setSelects(List<Integer> positions) {
        if (mSelectType == SelectType.NONE || positions == null) return;
        clearAllSelect();
        for (Integer position : positions) {
            if (position == null || position < 0 || position >= mDatas.size()) continue;
            setSelect(position, true);
            if (mSelectType != SelectType.MULTI) break;
        }
    }

    public void setSelects(int... positions) {
        List<Integer> list = new ArrayList<>();
        for (int p : positions) list.add(p);
        setSelects(list);
    }

    public List<Integer> getSelectLabels() {
        List<Integer> list = new ArrayList<>(mSelects);
        Collections.sort(list);
        return list;
    }

    /** The selected labels' data, in label order, as strings. */
    public List<String> getSelectLabelDatas() {
        List<String> list = new ArrayList<>();
        // Each datum goes through String.valueOf here; LabelsView returns the data objects
        // themselves, typed by the caller.
        for (Integer position : getSelectLabels()) list.add(String.valueOf(mDatas.get(position)));
        return list;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int gap = dp(8), x = 0, y = 0, rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (bounded && x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += w + gap;
            usedWidth = Math.max(usedWidth, x - gap);
            rowHeight = Math.max(rowHeight, h);
        }
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int gap = dp(8), x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
