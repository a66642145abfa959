/*
 * Lists customers in an ArrayAdapter-based widget, with one row per CustomerDetails showing its
 * name and number in the layout passed to the constructor. getItem, getCount and getView all read
 * the list reference kept at construction instead of the ArrayAdapter's own storage.
 */
package com.lordato.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordato.models.CustomerDetails;
import com.wewe.manager.R;

import java.util.ArrayList;

public class CustomerNameAdapter extends ArrayAdapter<CustomerDetails> {

    private int layoutResourceId;

    private View mConvertView;
    private ArrayList<CustomerDetails> mCustomerDetailsArrayList;

    /**
     * The constructor is protected, so instances can only be created from this package or from a
     * subclass.
     */
    protected CustomerNameAdapter(Context context, int layoutResourceId, ArrayList<CustomerDetails> customerDetailsArrayList) {
        super(context, layoutResourceId, customerDetailsArrayList);
        this.layoutResourceId = layoutResourceId;
        this.mCustomerDetailsArrayList = customerDetailsArrayList;
    }

    @Override
    public CustomerDetails getItem(int i) {
        // Indexes the stored list directly, so an out-of-range index throws
        // IndexOutOfBoundsException from the list.
        return mCustomerDetailsArrayList.get(i);
    }

    @Override
    public int getCount() {
        return mCustomerDetailsArrayList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A recycled row is reused as is; otherwise layoutResourceId is inflated against
            // parent without attaching it, since the list attaches rows itself.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(layoutResourceId, parent, false);
            }

            CustomerDetails details = mCustomerDetailsArrayList.get(position);

            // Both text views are looked up on every call, because no holder is cached in the
            // row's tag.
            TextView textView = convertView.findViewById(R.id.item_tv_customer_name);
            TextView numberTextView = convertView.findViewById(R.id.item_tv_customer_number);

            textView.setText(details.getName());
            numberTextView.setText(details.getNumber());


        } catch (NullPointerException e) {
            // Exceptions thrown while binding are only logged, and the view is returned as far as
            // it got filled.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
