/*
 * Gives a FragmentPagerAdapter a fixed list of pages: position i is the list's i-th fragment and
 * the page count is the list's size.
 */
package com.braralor.meshlamp.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the home ViewPager, one per fragment of the list.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list is held as passed in, and it is not copied.
     */
    private final List<? extends Fragment> mFragments;

    public HomePagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return mFragments.get(i);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
