/*
 * Feeds a fixed list of fragments to a ViewPager through FragmentPagerAdapter; the page count and
 * each page come directly from the list passed in.
 */
package com.seldato.book.adpt;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.seldato.book.fgm.BaseFragment;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;
    /**
     * No code here assigns titles, so getPageTitle returns null for every page.
     */
    private String[] titles;

    public MainPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null ? titles[position] : null;
    }


}
