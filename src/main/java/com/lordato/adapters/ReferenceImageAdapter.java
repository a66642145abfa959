/*
 * Shows a list of image addresses as a row of thumbnails. onCreateViewHolder builds each cell in
 * code as a bare ImageView, and onBindViewHolder has Glide load the address at that position into
 * it. The holder is just that view, so binding needs no view lookups.
 */
package com.lordato.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lordato.helpers.AppUtils;

import java.util.List;

/**
 * The task's reference images, one square thumbnail per address, in a horizontal strip.
 */
public class ReferenceImageAdapter extends RecyclerView.Adapter<ReferenceImageAdapter.ImageHolder> {

    private final Context mContext;
    private final List<String> mImageUrls;

    public ReferenceImageAdapter(Context context, List<String> imageUrls) {
        this.mContext = context;
        // The list is kept as given, not copied, so changes to it show only after the adapter is
        // notified.
        this.mImageUrls = imageUrls;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Each cell is an 80 dp square with an 8 dp end margin, and center crop fills the square
        // without stretching the image.
        int size = AppUtils.dpToPx(context, 80);
        ImageView image = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMarginEnd(AppUtils.dpToPx(context, 8));
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(image);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        // Falls back to the item view's context when none was given. The cast holds because every
        // holder wraps an ImageView.
        Glide.with(mContext != null ? mContext : holder.itemView.getContext())
                .load(mImageUrls.get(position))
                .into((ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mImageUrls == null ? 0 : mImageUrls.size();
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {

        ImageHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
