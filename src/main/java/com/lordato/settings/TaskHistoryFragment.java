/*
 * Lists the history entries of the first task in the cached task profile in a RecyclerView, in the
 * reverse of their stored order, under a header that shows the task timezone. onCreateView calls
 * initViews and then showTaskHistory. showTaskHistory takes the history list, reverses it, builds
 * the adapter and sets the header. It then walks each entry and asks the adapter to redraw entries
 * that lack coordinates, or entries whose address it has replaced when the map key is valid.
 */
package com.lordato.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordato.adapters.TaskHistoryAdapter;
import com.lordato.helpers.AddressResolver;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.DateUtils;
import com.lordato.models.taskProfile.Data;
import com.lordato.models.taskProfile.TaskHistoryItem;
import com.lordato.models.taskProfile.TaskProfile;
import com.lordato.prefs.AppSettings;
import com.lordato.prefs.DashboardCache;
import com.lordato.prefs.TextFormatter;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskHistoryFragment extends AgentsBaseFragment {

    private TextView tvNoData;
    private RecyclerView rvHistory;
    private Context mContext;
    /**
     * After showTaskHistory this holds the list object returned by getTaskHistory, not the one
     * made in initViews, so the reversal and the address changes apply to that object.
     */
    private List<TaskHistoryItem> mListTaskHistory;
    private TaskHistoryAdapter mAdapter;

    private void initViews(ViewGroup viewGroup) {
        tvNoData = viewGroup.findViewById(R.id.tvNoData);
        // Placeholder text; showTaskHistory replaces it whenever it runs.
        tvNoData.setText(TextFormatter.formatLabel(mContext, getString(R.string.text_history_available), true, true));
        rvHistory = viewGroup.findViewById(R.id.rvHistory);
        rvHistory.setLayoutManager(new LinearLayoutManager(mContext));
        mListTaskHistory = new ArrayList<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_task_details_history, container, false);
        initViews(viewGroup);
        TaskProfile mTaskProfile = DashboardCache.getTaskProfile(mContext);
        if (mTaskProfile != null && mTaskProfile.getData() != null && !mTaskProfile.getData().isEmpty()
                && mTaskProfile.getData().get(0) != null) {
            showTaskHistory(mTaskProfile);
        }

        return viewGroup;
    }

    private void updateHistoryItem(TaskHistoryItem modelItem, int itemPosition) {
        // Rejects -1 (not found) and positions past the end; the position is used only for this
        // check, and the update looks the item up again with indexOf, which matches the first
        // equal entry.
        if (itemPosition == -1 || mListTaskHistory.size() <= itemPosition) {
            return;
        }
        try {
            mListTaskHistory.set(mListTaskHistory.indexOf(modelItem), modelItem);
            mAdapter.notifyItemChanged(mListTaskHistory.indexOf(modelItem));
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void showTaskHistory(TaskProfile mTaskProfile) {
        if (mTaskProfile != null) {
            mListTaskHistory.clear();
            mListTaskHistory = ((Data) mTaskProfile.getData().get(0)).getTaskHistory();
            // Reverses in place the list held by the Data object.
            Collections.reverse(mListTaskHistory);
            // The timezone string is parsed once for the adapter and again for the header.
            mAdapter = new TaskHistoryAdapter(mContext, mListTaskHistory, AppUtils.parseLong(((Data) mTaskProfile.getData().get(0)).getTimezone()));
            if (AppUtils.hasItems(mListTaskHistory)) {
                // Builds "<timezone label>: <formatted offset> <hours text>" from the same parsed
                // timezone.
                tvNoData.setText(String.format("%s: %s %s", TextFormatter.formatLabel(mContext, mContext.getString(R.string.task_timezone), true, true), DateUtils.getInstance().formatTimezone(AppUtils.parseLong(((Data) mTaskProfile.getData().get(0)).getTimezone())), mContext.getString(R.string.hours)));
            } else {
                tvNoData.setText(R.string.no_data_found);
            }
            rvHistory.setAdapter(mAdapter);

            for (TaskHistoryItem mHistoryModelItem : mListTaskHistory) {

                int itemPosition = mListTaskHistory.indexOf(mHistoryModelItem);

                // An entry with an empty latitude or longitude is redrawn unchanged; otherwise,
                // only when the stored map key is valid, its address is replaced with the
                // location-on-map text.
                if (AppUtils.anyEmpty(mHistoryModelItem.getLatitude(), mHistoryModelItem.getLongitude())) {
                    updateHistoryItem(mHistoryModelItem, itemPosition);
                } else if (AddressResolver.isMapKeyValid(mContext, AppSettings.getMapKeys(mContext))) {
                    mHistoryModelItem.setAddress(getResources().getString(R.string.location_on_map));
                    updateHistoryItem(mHistoryModelItem, itemPosition);
                }
            }
        }
    }
}
