/*
 * Builds a read-only image field in code: a vertical layout holding the item's label and a
 * horizontally scrolling row of 80 dp center-cropped images, one per URL found in the field's
 * resolved value. imageUrls turns that value into a list, and Glide loads each URL into its own
 * ImageView. bind only forwards to createView.
 */
package com.lordato.customfield.ui;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordato.helpers.AppUtils;
import com.lordato.models.CustomFieldItem;

import java.util.ArrayList;

/**
 * Read-only image field: the label above a row of the field's images. The value is one image URL
 * or a JSON array of URLs.
 */
public class ImageFieldView {

    private Activity mActivity;

    public ImageFieldView(Activity activity) {
        this.mActivity = activity;
    }

    public View bind(CustomFieldItem item) {
        return createView(item);
    }

    public View createView(CustomFieldItem item) {
        int padding = AppUtils.dpToPx(mActivity, 8);
        int size = AppUtils.dpToPx(mActivity, 80);
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView tvLabel = new TextView(mActivity);
        tvLabel.setText(item.getLabelName(mActivity));
        root.addView(tvLabel);

        LinearLayout llImages = new LinearLayout(mActivity);
        // An empty list leaves the row empty, but the label is still shown.
        for (String url : imageUrls(AppUtils.resolveFieldValue(item.getFleetData(), item.getData(), item.getInput()))) {
            ImageView imageView = new ImageView(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(padding);
            llImages.addView(imageView, params);
            Glide.with(mActivity).load(url).apply(new RequestOptions().centerCrop()).into(imageView);
        }
        HorizontalScrollView scrollView = new HorizontalScrollView(mActivity);
        scrollView.addView(llImages);
        root.addView(scrollView);
        return root;
    }

    private static ArrayList<String> imageUrls(String value) {
        ArrayList<String> urls = new ArrayList<>();
        // The check uses the trimmed value. '["a.jpg","b.jpg"]' gives two URLs, 'a.jpg' gives one,
        // and an empty string gives none.
        if (value.trim().startsWith("[")) {
            try {
                ArrayList<String> list = new Gson().fromJson(value, new TypeToken<ArrayList<String>>() {
                }.getType());
                // Gson can return null, so this check keeps addAll from being given null.
                if (list != null) {
                    urls.addAll(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!value.isEmpty()) {
            urls.add(value);
        }
        return urls;
    }
}
