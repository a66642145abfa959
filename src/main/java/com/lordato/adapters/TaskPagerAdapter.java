/*
 * Backs a three-page ViewPager of TaskListFragment instances for unassigned, assigned and
 * completed tasks. instantiateItem keeps the list pointing at the fragments the FragmentManager
 * actually attaches, so the notifyDataSetChanged override can ask each of them to refresh.
 */
package com.lordato.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lordato.settings.TaskListFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class TaskPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private final ArrayList<TaskListFragment> mFragmentList = new ArrayList<>();

    public TaskPagerAdapter(androidx.fragment.app.FragmentManager iFragmentManager) {
        super(iFragmentManager);
        mFragmentList.add(0, TaskListFragment.newInstance("unassigned"));
        mFragmentList.add(1, TaskListFragment.newInstance("assigned"));
        mFragmentList.add(2, TaskListFragment.newInstance("completed"));
    }

    @Override
    public Fragment getItem(int i) {
        return this.mFragmentList.get(i);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TaskListFragment fragment = (TaskListFragment) super.instantiateItem(container, position);
        // After recreation the FragmentManager can return a restored fragment instead of the one
        // built in the constructor; storing it here makes refresh reach the fragment that is on
        // screen.
        mFragmentList.set(position, fragment);
        return fragment;
    }

    @Override
    public void notifyDataSetChanged() {
        Iterator<TaskListFragment> it = mFragmentList.iterator();
        while (it.hasNext()) {
            it.next().refresh();
        }
    }

    @Override
    public int getCount() {
        // Fixed at 3, matching the three fragments added in the constructor.
        return 3;
    }
}
