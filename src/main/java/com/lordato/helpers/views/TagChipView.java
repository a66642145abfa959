/*
 * Both factory methods build their chip through the private chip helper, which applies the shared
 * padding, outlined rounded background and margins, and then attach a click handler that calls one
 * of two optional listeners. The listeners are read when a chip is tapped, not when it is built,
 * so setting them after the chips exist still takes effect. A listener left null makes the tap do
 * nothing.
 */
package com.lordato.helpers.views;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lordato.helpers.AppUtils;
import com.lordato.models.TagModel;
import com.wewe.manager.R;

/**
 * Builds the chips of the agent's tag row: one per selected tag, whose tap removes the tag, and
 * an add chip showing how many are selected, whose tap opens the tag list.
 */
public class TagChipView {

    private final Activity activity;
    private OnTagRemoveListener removeListener;
    private OnTagDoneListener doneListener;

    public TagChipView(Activity activity) {
        this.activity = activity;
    }

    public void setOnTagRemoveListener(OnTagRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setOnTagDoneListener(OnTagDoneListener doneListener) {
        this.doneListener = doneListener;
    }

    public View createTagView(TagModel tag) {
        // The tag text gets two spaces and a cross mark. onRemove receives no tag, so a listener
        // that needs to know which chip was tapped must keep track of that itself.
        TextView chip = chip(tag.getTag() + "  \u2715");
        chip.setOnClickListener(v -> {
            if (removeListener != null) {
                removeListener.onRemove();
            }
        });
        return chip;
    }

    public View createAddTagView(Activity activity, int selectedCount) {
        // For example, a count of 3 gives "+ (3)", while 0 or a negative count gives a bare "+".
        TextView chip = chip(selectedCount > 0 ? "+ (" + selectedCount + ")" : "+");
        chip.setOnClickListener(v -> {
            if (doneListener != null) {
                doneListener.onDone();
            }
        });
        return chip;
    }

    private TextView chip(String text) {
        TextView chip = new TextView(activity);
        chip.setText(text);
        int padding = AppUtils.dpToPx(activity, 8);
        // With p pixels for 8dp, the horizontal padding is p*3/2 and the vertical padding is p/2;
        // p = 16 gives 24 and 8, and integer division rounds odd values down.
        chip.setPadding(padding * 3 / 2, padding / 2, padding * 3 / 2, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(AppUtils.dpToPx(activity, 16));
        background.setStroke(AppUtils.dpToPx(activity, 1), ContextCompat.getColor(activity, R.color.colorPrimary));
        chip.setBackground(background);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the right and bottom margins are set, so neighbouring chips are spaced while the
        // first chip stays flush with the start and top.
        params.setMargins(0, 0, padding, padding);
        chip.setLayoutParams(params);
        return chip;
    }

    public interface OnTagRemoveListener {

        void onRemove();
    }

    public interface OnTagDoneListener {

        void onDone();
    }
}
