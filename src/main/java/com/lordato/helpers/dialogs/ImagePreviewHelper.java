/*
 * Shows a full-screen dialog with a ViewPager of images. ImagePreviewBuilder gathers the activity,
 * image list, start position and caption, create or build wraps it, and display (or show) builds
 * the views. The pager's adapter reads the builder's list on each call and loads every page with
 * Glide into a new ImageView. display does nothing for a null or finishing activity.
 */
package com.lordato.helpers.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Full-screen preview of one or more images (addresses or file paths), swiped sideways, opening on
 * the start position, with an optional caption underneath. Back closes it.
 */
public class ImagePreviewHelper {

    private final ImagePreviewBuilder builder;

    private ImagePreviewHelper(ImagePreviewBuilder builder) {
        this.builder = builder;
    }

    public void display() {
        final Activity activity = builder.activity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The black full-screen theme without a title bar fills the screen; the dialog stays
        // cancelable, so back closes it.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Reads the builder's own list, so an empty list gives an empty pager.
                return builder.imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are keyed by the ImageView itself, because instantiateItem returns the
                // view it added.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(activity);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Glide.with(activity) ties the load to the activity's lifecycle; the entry may be
                // a web address or a file path.
                Glide.with(activity).load(builder.imageUrls.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes a page the pager no longer keeps. The pager holds only pages near the
                // current one, so an image is loaded again when the user swipes back to it.
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the pager has pages to move to.
        pager.setCurrentItem(builder.startPosition);
        // The pager is added first so the caption, added later, is drawn over its bottom edge.
        root.addView(pager);
        if (builder.caption != null && !builder.caption.isEmpty()) {
            TextView caption = new TextView(activity);
            caption.setText(builder.caption);
            caption.setTextColor(Color.WHITE);
            caption.setGravity(Gravity.CENTER);
            // Padding is in raw pixels, not dp.
            caption.setPadding(24, 24, 24, 24);
            root.addView(caption, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        dialog.setContentView(root);
        dialog.show();
    }

    public void show() {
        display();
    }

    public static class ImagePreviewBuilder {

        private final Activity activity;
        private final ArrayList<String> imageUrls = new ArrayList<>();
        private int startPosition;
        private String caption;

        public ImagePreviewBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Copies the given items into the builder's own list, so later changes to the caller's
         * list do not affect the preview; null leaves the list empty.
         */
        public ImagePreviewBuilder setImageUrls(ArrayList<String> imageUrls) {
            this.imageUrls.clear();
            if (imageUrls != null) {
                this.imageUrls.addAll(imageUrls);
            }
            return this;
        }

        /**
         * Replaces any earlier list with this single entry.
         */
        public ImagePreviewBuilder setImageUrl(String imageUrl) {
            this.imageUrls.clear();
            this.imageUrls.add(imageUrl);
            return this;
        }

        public ImagePreviewBuilder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public ImagePreviewBuilder setStartPosition(int startPosition) {
            this.startPosition = startPosition;
            return this;
        }

        public ImagePreviewHelper create() {
            return new ImagePreviewHelper(this);
        }

        public ImagePreviewHelper build() {
            return create();
        }
    }
}
