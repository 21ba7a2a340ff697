/*
 * Pages through a caller-supplied list of fragments, one page per fragment, with titles from a
 * parallel array.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 3;
    private String[] tabTitles = new String[] {
        "Tab1", "Tab2", "Tab3"
    };
    private final List<Fragment> fragments;
    private final String[] titles;
    public SampleFragmentPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragmentList) {
        super(fm);
        // The list is kept, not copied, so later changes to it affect the page count.
        this.fragments = fragmentList;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the end of titles get an empty title, so the array may be shorter than
        // the list.
        return position < titles.length ? titles[position] : "";
    }
}
