/*
 * Feeds four fixed dashboard fragments to a ViewPager: task details, client info, task history and
 * a fourth tab, all created once in the constructor and returned by index. Page titles are empty
 * strings, so a tab strip attached to the pager gets no text labels.
 */
package com.lordato.adapters;

import androidx.fragment.app.Fragment;

import com.lordato.settings.ClientInfoFragment;
import com.lordato.settings.FourthTabFragment;
import com.lordato.settings.TaskDetailsFragment;
import com.lordato.settings.TaskHistoryFragment;

import java.util.ArrayList;

public class DashboardPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private final ArrayList<Fragment> mFragmentList = new ArrayList<>();

    public DashboardPagerAdapter(androidx.fragment.app.FragmentManager iFragmentManager) {
        super(iFragmentManager);
        mFragmentList.add(0, new TaskDetailsFragment());
        mFragmentList.add(1, new ClientInfoFragment());
        mFragmentList.add(2, new TaskHistoryFragment());
        mFragmentList.add(3, new FourthTabFragment());
    }

    @Override
    public Fragment getItem(int i) {
        return this.mFragmentList.get(i);
    }

    @Override
    public int getCount() {
        return this.mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return "";
    }
}
