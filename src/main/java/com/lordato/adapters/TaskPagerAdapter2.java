/*
 * Holds three task list fragments for unassigned, assigned and completed tasks, in that page
 * order, and lets callers refresh all three at once.
 */
package com.lordato.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lordato.settings.TaskListFragment2;

import java.util.ArrayList;

public class TaskPagerAdapter2 extends FragmentPagerAdapter {

    private final ArrayList<TaskListFragment2> mFragmentList;

    public TaskPagerAdapter2(FragmentManager fm) {
        super(fm);
        mFragmentList = new ArrayList<>();
        mFragmentList.add(0, TaskListFragment2.newInstance("unassigned"));
        mFragmentList.add(1, TaskListFragment2.newInstance("assigned"));
        mFragmentList.add(2, TaskListFragment2.newInstance("completed"));
    }

    @Override
    public Fragment getItem(int i) {
        return mFragmentList.get(i);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TaskListFragment2 fragment = (TaskListFragment2) super.instantiateItem(container, position);
        // Stores the fragment the manager actually attaches, which may be a restored one, so
        // refresh reaches the fragment on screen.
        mFragmentList.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed to the three entries built in the constructor.
        return 3;
    }

    @Override
    public void notifyDataSetChanged() {
        // Calls refresh on each held fragment instead of the base change notification.
        for (TaskListFragment2 fragment : mFragmentList)
            fragment.refresh();
    }
}
