package com.lordato.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lordato.models.MerchantList.Merchant;
import com.lordato.settings.AgentImageFragment;

import java.util.ArrayList;

/**
 * Pages three AgentImageFragment instances, one per status code 0, 1 and 2, all built up front
 * with the same merchant and date.
 */
public class AgentTabsAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private final ArrayList<AgentImageFragment> fragmentList = new ArrayList<>();

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // Fixed at 3 to match the three fragments added in the constructor, so both must change
        // together.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    public AgentTabsAdapter(FragmentManager fragmentManager, Merchant merchant, String selectedDate) {
        super(fragmentManager);
        fragmentList.add(AgentImageFragment.newInstance(0, merchant, selectedDate));
        fragmentList.add(AgentImageFragment.newInstance(1, merchant, selectedDate));
        fragmentList.add(AgentImageFragment.newInstance(2, merchant, selectedDate));
    }

    /**
     * Does not call super, so the pager does not re-read its pages; each fragment reloads its own
     * agents instead.
     */
    @Override
    public void notifyDataSetChanged() {
        for (AgentImageFragment fragment : fragmentList) {
            fragment.refreshAgents();
        }
    }
}
