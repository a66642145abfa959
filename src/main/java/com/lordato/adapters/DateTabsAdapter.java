package com.lordato.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lordato.settings.AgentsListFragment;
import com.lordato.settings.AllTasksFragment;
import com.lordato.settings.AgentDetailsMapFragment2;

import java.util.ArrayList;
import java.util.Date;

/**
 * Supplies three date-bound tabs for all tasks, the agent map and the agent list, and pushes a
 * newly chosen date to them through updateDate. instantiateItem keeps mFragmentList pointing at
 * the instances actually attached, so updateDate reaches the fragments on screen.
 */
public class DateTabsAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private final ArrayList<Fragment> mFragmentList = new ArrayList<>();
    private final String[] tabTitles;

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After recreation the fragment manager can return an existing fragment found by its tag
        // instead of calling getItem; storing it here keeps updateDate working on that instance
        // and not on the unattached one built in the constructor.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragmentList.set(position, fragment);
        return fragment;
    }

    public DateTabsAdapter(final String[] tabTitles, FragmentManager fragmentManager, Date date) {
        // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT: only the visible page is resumed,
        // and the others stay STARTED.
        super(fragmentManager, 1);
        this.tabTitles = tabTitles;
        // Indices 0, 1 and 2 fix the page order, and tabTitles must hold titles in the same order
        // with at least three entries, or getPageTitle throws.
        mFragmentList.add(0, AllTasksFragment.newInstance(""));
        mFragmentList.add(1, AgentDetailsMapFragment2.newInstance(date));
        mFragmentList.add(2, AgentsListFragment.newInstance(""));
    }


    /**
     * Each fragment gets its refresh call before it receives the new date.
     */
    public void updateDate(final Date date) {
        for (Fragment fragment : mFragmentList) {
            if (fragment instanceof AllTasksFragment) {
                AllTasksFragment tasksFragment = (AllTasksFragment) fragment;
                tasksFragment.onTasksRefresh();
                tasksFragment.setSelectedDate(date);
            } else if (fragment instanceof AgentDetailsMapFragment2) {
                AgentDetailsMapFragment2 map = (AgentDetailsMapFragment2) fragment;
                map.onDashboardRefresh();
                map.setSelectedDate(date);
            } else if (fragment instanceof AgentsListFragment) {
                AgentsListFragment agentListFragment = (AgentsListFragment) fragment;
                agentListFragment.refreshData();
                agentListFragment.setSelectedDate(date);
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return 3;
    }
}
