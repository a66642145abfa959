/*
 * Makes the chips of a filter bar as styled TextViews built in code, plus the more chip that folds
 * and unfolds the other children of the same FlowLayout. Listeners are kept in fields and read at
 * tap time, so they may be set before or after the chips are made. Several public methods only
 * forward to another under a second name.
 */
package com.lordato.customfield.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lordato.helpers.AppUtils;
import com.lordato.models.FilterModel;
import com.lordato.view.FlowLayout;
import com.wewe.manager.R;

/**
 * Builds the chips of the selected filters. A tap on a filter chip removes it. The "more" chip
 * shows only the first MAX_VISIBLE chips until it is tapped, and shows them all again on the next
 * tap.
 */
public class FilterChipView {

    private static final int MAX_VISIBLE = 3;

    private Context mContext;
    private OnChipRemovedListener onChipRemovedListener;
    private OnMoreChipToggleListener onMoreChipToggleListener;

    public interface OnChipRemovedListener {
        void onChipRemoved();
    }

    public interface OnMoreChipToggleListener {
        void onToggle(Boolean expanded);
    }

    public FilterChipView(Context context) {
        this.mContext = context;
    }

    public void setOnChipRemovedListener(OnChipRemovedListener listener) {
        this.onChipRemovedListener = listener;
    }

    public void setOnRemoveListener(OnChipRemovedListener listener) {
        setOnChipRemovedListener(listener);
    }

    public void setupMoreChip(Context context, FlowLayout flowLayout, OnMoreChipToggleListener listener) {
        // This listener is called after each toggle, once the chips have already been shown or
        // hidden.
        this.onMoreChipToggleListener = listener;
    }

    public void setupMoreToggle(Context context, FlowLayout flowLayout, OnMoreChipToggleListener listener) {
        setupMoreChip(context, flowLayout, listener);
    }

    public View createChipView(FilterModel filter) {
        return createTeamChip(filter.getFilterString());
    }

    public View createFilterChip(FilterModel filter) {
        return createChipView(filter);
    }

    public View createTeamChip(String text) {
        // The label gets a trailing mark after two spaces. A tap only reports that a chip was
        // removed, not which one, and does not itself take the chip out of the layout.
        TextView chip = createChip(text + "  \u00D7");
        chip.setOnClickListener(v -> {
            if (onChipRemovedListener != null) {
                onChipRemovedListener.onChipRemoved();
            }
        });
        return chip;
    }

    /**
     * Must be added to the flow layout after the filter chips.
     */
    public View createMoreChipView(final FlowLayout flowLayout, Context context, boolean expanded) {
        final TextView chip = createChip("");
        // A one-element array lets the click lambda flip state it captured, and each more chip
        // keeps its own state.
        final boolean[] isExpanded = {expanded};
        // The starting state is applied at once, which is why the filter chips must already be in
        // the layout.
        showChips(flowLayout, chip, expanded);
        chip.setOnClickListener(v -> {
            isExpanded[0] = !isExpanded[0];
            showChips(flowLayout, chip, isExpanded[0]);
            if (onMoreChipToggleListener != null) {
                onMoreChipToggleListener.onToggle(isExpanded[0]);
            }
        });
        return chip;
    }

    public View createMoreChip(FlowLayout flowLayout, Context context, boolean expanded) {
        return createMoreChipView(flowLayout, context, expanded);
    }

    private void showChips(FlowLayout flowLayout, TextView moreChip, boolean expanded) {
        int hidden = 0;
        for (int i = 0; i < flowLayout.getChildCount(); i++) {
            View child = flowLayout.getChildAt(i);
            if (child == moreChip) continue;
            // The index counts every child, so the limit assumes the more chip comes after the
            // filter chips. With five filter chips and then the more chip, collapsed, indexes 0 to
            // 2 stay and 3 and 4 are gone. Hidden is then 2 and the label reads "+2".
            boolean visible = expanded || i < MAX_VISIBLE;
            child.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) hidden++;
        }
        // When expanded, the label is a single sign with no count.
        moreChip.setText(expanded ? "\u2212" : "+" + hidden);
    }

    private TextView createChip(String text) {
        // Padding is 8 dp across and 4 dp top and bottom. The margins leave 4 dp above and below
        // each chip and 8 dp to its right.
        int padding = AppUtils.dpToPx(mContext, 8);
        TextView chip = new TextView(mContext);
        chip.setText(text);
        chip.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        chip.setBackground(AppUtils.createRoundedDrawable(R.color.white, mContext));
        chip.setPadding(padding, padding / 2, padding, padding / 2);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, padding / 2, padding, padding / 2);
        chip.setLayoutParams(params);
        return chip;
    }
}
