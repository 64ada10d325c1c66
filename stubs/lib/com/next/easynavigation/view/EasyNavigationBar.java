// Stand-in for EasyNavigation (com.next.easynavigation.view), which no registry serves: only the members this app calls.
package com.next.easynavigation.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/** The fragments' ViewPager with a bottom row of tabs (icon, title and a red hint dot) below it. */
public class EasyNavigationBar extends LinearLayout {
    private String[] titleItems = new String[0];
    private int[] normalIcons = new int[0], selectIcons = new int[0];
    private int normalTextColor = Color.GRAY, selectTextColor = Color.BLACK;
    private FragmentManager fragmentManager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private float iconSize = 24;
    private int hintPointLeft, hintPointTop;
    private final CustomViewPager mViewPager;
    private final LinearLayout tabBar;
    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();
    private final List<View> points = new ArrayList<>();

    public EasyNavigationBar(Context context) {
        this(context, null);
    }

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mViewPager = new CustomViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tabBar = new LinearLayout(context);
        tabBar.setBackgroundColor(Color.WHITE);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(54)));
    }

    public EasyNavigationBar titleItems(String[] titleItems) {
        this.titleItems = titleItems;
        return this;
    }

    public EasyNavigationBar normalTextColor(int color) {
        normalTextColor = color;
        return this;
    }

    public EasyNavigationBar selectTextColor(int color) {
        selectTextColor = color;
        return this;
    }

    public EasyNavigationBar normalIconItems(int[] items) {
        normalIcons = items;
        return this;
    }

    public EasyNavigationBar selectIconItems(int[] items) {
        selectIcons = items;
        return this;
    }

    public EasyNavigationBar fragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public EasyNavigationBar fragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
        return this;
    }

    /** Only the plain layout is offered: tabs of equal width, pager above them. */
    public EasyNavigationBar mode(int mode) {
        return this;
    }

    /**
     * Ignores its argument in this stub, unlike the library, where the rule places that add
     * button.
     */
    public EasyNavigationBar addLayoutRule(int rule) {
        return this;
    }

    public EasyNavigationBar iconSize(float dp) {
        iconSize = dp;
        return this;
    }

    public EasyNavigationBar hintPointLeft(int dp) {
        hintPointLeft = dp;
        return this;
    }

    public EasyNavigationBar hintPointTop(int dp) {
        hintPointTop = dp;
        return this;
    }

    public CustomViewPager getmViewPager() {
        return mViewPager;
    }

    public void build() {
        tabBar.removeAllViews();
        icons.clear();
        titles.clear();
        points.clear();
        for (int i = 0; i < titleItems.length; i++) {
            final int index = i;
            FrameLayout cell = new FrameLayout(getContext());
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            column.setPadding(0, dp(6), 0, 0);
            ImageView icon = new ImageView(getContext());
            column.addView(icon, new LayoutParams(dp(iconSize), dp(iconSize)));
            TextView title = new TextView(getContext());
            title.setText(titleItems[i]);
            title.setTextSize(12);
            column.addView(title);
            cell.addView(column, new FrameLayout.LayoutParams(-1, -1));
            View point = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            point.setBackground(dot);
            point.setVisibility(GONE);
            point.setTranslationX(dp(iconSize / 2 + hintPointLeft + 4));
            point.setTranslationY(dp(Math.max(0, 6 + hintPointTop)));
            cell.addView(point, new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            cell.setOnClickListener(v -> mViewPager.setCurrentItem(index, false));
            tabBar.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            icons.add(icon);
            titles.add(title);
            points.add(point);
        }
        mViewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(mViewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < icons.size(); i++) {
            int[] res = i == position ? selectIcons : normalIcons;
            if (i < res.length) icons.get(i).setImageResource(res[i]);
            titles.get(i).setTextColor(i == position ? selectTextColor : normalTextColor);
        }
    }

    public void setHintPoint(int position, boolean isShow) {
        if (position >= 0 && position < points.size()) points.get(position).setVisibility(isShow ? VISIBLE : GONE);
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
