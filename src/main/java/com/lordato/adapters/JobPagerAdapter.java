package com.lordato.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lordato.models.agentdetails.Job;
import com.lordato.settings.AgentDetailsMapFragment;
import com.lordato.settings.AgentTasksFragment2;
import com.lordato.settings.CustomerDetailsInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class JobPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * The list always holds three fragments in fixed order: 0 customer details, 1 tasks built from
     * mNewJobList, 2 map. getCount is therefore always 3.
     */
    public JobPagerAdapter(FragmentManager fm, ArrayList<Job> mNewJobList) {
        super(fm);
        mFragmentList.add(0,new CustomerDetailsInfoFragment());
        mFragmentList.add(1, AgentTasksFragment2.newInstance(mNewJobList));
        mFragmentList.add(2,new AgentDetailsMapFragment());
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
        // Every page gets an empty title.
        return "";
    }
}
