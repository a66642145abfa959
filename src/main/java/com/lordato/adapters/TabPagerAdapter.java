/*
 * Supplies three fixed pages in order: agent info, agent tasks built from the condition string,
 * and agent map. The fragments are created once in the constructor, getItem returns those same
 * instances, and every page title is an empty string.
 */
package com.lordato.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lordato.settings.AgentInfoFragment;
import com.lordato.settings.AgentMapFragment;
import com.lordato.settings.AgentTasksFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm, String condition) {
        super(fm);
        mFragmentList.add(0, new AgentInfoFragment());
        // The condition string reaches only the tasks page, through
        // AgentTasksFragment.newInstance.
        mFragmentList.add(1, AgentTasksFragment.newInstance(condition));
        mFragmentList.add(2, new AgentMapFragment());
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
