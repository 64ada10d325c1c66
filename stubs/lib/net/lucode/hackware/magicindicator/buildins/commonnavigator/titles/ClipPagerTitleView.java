// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves: only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/** A tab title drawn in the text colour, and in the clip colour while its page is selected. */
public class ClipPagerTitleView extends TextView implements IPagerTitleView {
    private int mTextColor = Color.BLACK;
    private int mClipColor = Color.WHITE;
    private boolean mSelected;

    public ClipPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTextSize(16);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        super.setTextColor(mTextColor);
    }

    @Override
    public void setTextColor(int color) {
        mTextColor = color;
        if (!mSelected) super.setTextColor(color);
    }

    public void setClipColor(int clipColor) {
        mClipColor = clipColor;
        if (mSelected) super.setTextColor(clipColor);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        mSelected = true;
        super.setTextColor(mClipColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        mSelected = false;
        super.setTextColor(mTextColor);
    }
}
