/*
 * Backs a view pager for customer details with a list of fragments built once in the constructor.
 * The details page is always added, and the edit-verification page is added only when editing is
 * required, so the pager shows one or two pages. getItem and getCount read straight from that
 * list.
 */
package com.lordato.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lordato.models.CustomerDetails;
import com.lordato.models.EditCustomerModel.EditCustomer;
import com.lordato.models.customertags.CustomerTags;
import com.lordato.settings.CustomerDetailsFragment;
import com.lordato.settings.EditCustomerVerificationFragment;

import java.util.ArrayList;
import java.util.List;

public class CustomerDetailsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();

    public CustomerDetailsPagerAdapter(FragmentManager fm, CustomerDetails bundle, EditCustomer customerDetails,
               CustomerTags customerTags, boolean mEditRequired, String mTemplateName) {
        super(fm);
        // The details fragment receives the customer, tags, edit flag and template name, and
        // always sits at index 0.
        mFragmentList.add(0, CustomerDetailsFragment.newInstance(bundle, customerTags, mEditRequired, mTemplateName));
        if(mEditRequired)
        {
            // Index 1 exists only when mEditRequired is true; with false, getCount returns 1 and
            // position 1 is never requested.
            mFragmentList.add(1, EditCustomerVerificationFragment.newInstance(customerDetails));
        }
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
