/*
 * Feeds a list of strings into an AdapterView, one dialog_list_item row per string, and reuses
 * rows through a holder stored as each row's tag. The list starts empty; setArray replaces it and
 * triggers a refresh, after which getCount and getView read the new list.
 */
package com.lordato.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wewe.manager.R;

import java.util.ArrayList;

public class StringListAdapter extends BaseAdapter {

    private ArrayList<String> array = new ArrayList<>();
    private LayoutInflater mInflater;

    public void setArray(ArrayList<String> array) {
        // The caller's list is kept by reference, so later changes to it appear after the next
        // refresh.
        this.array = array;
        notifyDataSetChanged();
    }

    public StringListAdapter(Activity activity) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the string shown at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ItemHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.dialog_list_item, parent, false);

            holder = new ItemHolder();

            holder.tvName = convertView.findViewById(R.id.tvName);

            // pos records the position the row was first created for and is not updated when the
            // row is reused.
            holder.pos = position;

            convertView.setTag(holder);

        } else {

            // A recycled row carries its holder in the tag, so findViewById is skipped on reuse.
            holder = (ItemHolder) convertView.getTag();
        }

        // The text is set on every call, so a reused row always shows the string for the current
        // position.
        holder.tvName.setText(array.get(position));

        return convertView;
    }

    private class ItemHolder {

        private int pos;
        private TextView tvName;
    }
}
