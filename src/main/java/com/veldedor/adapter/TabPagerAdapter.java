package com.veldedor.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over fragments added in order; page titles follow the same order.
 */
public class TabPagerAdapter extends androidx.f.a.m {

    private final List<androidx.f.a.d_2> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();


    public TabPagerAdapter(androidx.f.a.i fm) {
        super(fm);
    }

    @Override
    public androidx.f.a.d_2 a(int position) {
        return fragments.get(position);
    }

    /**
     * The fragment and title lists stay parallel because both are appended together here.
     */
    public void addFragment(androidx.f.a.d_2 fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }
}
