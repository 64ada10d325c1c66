/*
 * Supplies ViewPager pages from a caller-owned Fragment list: getItem returns the fragment at a
 * position and getCount the list size.
 */
package cn.valdafen.edm2.off_line.UI.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 子项页面适配器：页面就是传入的Fragment列表，列表变化后调用notifyDataSetChanged。
 */
public class PatrolItemPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList;

    public PatrolItemPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        // Keeps the caller's list itself, not a copy, so edits to that list show up here.
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
