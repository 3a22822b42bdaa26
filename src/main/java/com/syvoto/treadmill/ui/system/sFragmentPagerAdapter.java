package com.syvoto.treadmill.ui.system;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages a fixed list of fragments in list order. FragmentPagerAdapter keeps every page's fragment
 * and calls setUserVisibleHint as pages change, which the factory result page relies on.
 */
public class sFragmentPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragmentsList;

    public sFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        fragmentsList = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentsList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentsList.size();
    }
}
