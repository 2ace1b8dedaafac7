/*
 * Keeps pager fragments and their tab titles in two parallel lists and serves them by position.
 */
package com.veldedor.adapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    /**
     * addFragment is the only method that changes either list and appends to both together, so
     * position n gives the n-th fragment and the n-th title.
     */
    private final List<androidx.fragment.app.Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();


    public TabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
        super(fm);
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void addFragment(androidx.fragment.app.Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        // The count comes from fragments; titles has the same length because both grow only in
        // addFragment.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
