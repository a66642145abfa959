/*
 * Supplies a ViewPager with three pages in fixed order: consignments, agent map and agent list.
 * The constructor builds all three fragments up front, instantiateItem puts in whatever fragment
 * is actually attached, and notifyDataSetChanged uses that list to refresh each live fragment in
 * place.
 */
package com.lordato.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lordato.settings.AgentDetailsMapFragment2;
import com.lordato.settings.AgentsListFragment;
import com.lordato.settings.ConsignmentFragment;

import java.util.ArrayList;
import java.util.Date;

/**
 * Three fixed tabs whose fragments are created in the constructor and reused, unless the fragment manager restores them.
 */
public class ConsignmentPagerAdapter extends FragmentPagerAdapter {
    private final String[] tabTitles;
    /**
     * Indexed by page position 0 to 2; getItem and the refresh loop both read it.
     */
    private final ArrayList<Fragment> mFragmentList = new ArrayList<>();

    public ConsignmentPagerAdapter(String[] tabTitles, FragmentManager fm, Date date) {
        super(fm);
        this.tabTitles = tabTitles;

        mFragmentList.add(0, ConsignmentFragment.newInstance(date));
        mFragmentList.add(1, AgentDetailsMapFragment2.newInstance(date));
        mFragmentList.add(2, AgentsListFragment.newInstance(""));

    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The attached fragment may be one restored by the manager rather than the one built in
        // the constructor; storing it lets the refresh reach the fragment on screen.
        mFragmentList.set(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // tabTitles needs at least three entries, because positions run 0 to 2.
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return 3;
    }


    @Override
    public void notifyDataSetChanged() {
        // Calls each fragment's own refresh method, chosen by its type, and leaves page count and
        // order unchanged.
        for (Fragment mFragment : mFragmentList) {
            if (mFragment instanceof ConsignmentFragment) {
                ((ConsignmentFragment) mFragment).onRefresh();
            }
            if (mFragment instanceof AgentDetailsMapFragment2) {
                ((AgentDetailsMapFragment2) mFragment).onDashboardRefresh();
            }
            if (mFragment instanceof AgentsListFragment) {
                ((AgentsListFragment) mFragment).refreshData();
            }
        }
    }
}
