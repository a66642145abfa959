/*
 * Shows task images as rounded thumbnails and lets the user preview or delete them. The adapter
 * keeps the caller's ImagesList list without copying it, so a removal made here is seen by the
 * activity that passed it in. Each bound row loads its bitmap with Glide from either a server URL
 * or a local file, chosen in loadImage from the item's reload flag and URL. Tapping a thumbnail
 * opens ImagePreviewHelper over all images at that index. Tapping delete asks for confirmation,
 * removes the item and then calls the host activity to refresh, because the adapter sends no
 * change notification of its own.
 */
package com.lordato.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.lordato.activities.AddTaskPointActivity;
import com.lordato.activities.EditTaskActivity;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.dialogs.ConfirmDialogHelper;
import com.lordato.helpers.dialogs.ImagePreviewHelper;
import com.lordato.models.ImagesList;
import com.wewe.manager.R;

import java.io.File;
import java.util.ArrayList;

public class AddTaskImageAdapter extends RecyclerView.Adapter<AddTaskImageAdapter.ImageViewHolder> {


    /**
     * Corner radius in dp. loadImage converts it to pixels with AppUtils.dpToPx before rounding
     * each bitmap.
     */
    private static final int CORNER_RADIUS = 7;
    /**
     * The caller's list, stored as is. The delete callback removes from it in place.
     */
    private ArrayList<ImagesList> imagesList;
    /**
     * Used for the confirm and preview dialogs and for dp conversion. After a delete it is also
     * used to call back into AddTaskPointActivity or EditTaskActivity.
     */
    private Activity activity;
    /**
     * Null until onCreateViewHolder runs. loadImage relies on it for Glide and resources, which
     * works because RecyclerView creates a holder before binding it.
     */
    private Context context;


    /**
     * Holds the thumbnail, the delete icon and the loader overlay of one item_add_task_image row.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivSnapshot, ivDelete;
        private RelativeLayout rlLoader;

        ImageViewHolder(View itemView) {
            super(itemView);
            ivSnapshot = itemView.findViewById(R.id.add_task_image_iv_snapshot);
            ivDelete = itemView.findViewById(R.id.add_task_image_iv_delete);
            rlLoader = itemView.findViewById(R.id.add_task_image_rl_loader);
        }
    }

    public AddTaskImageAdapter(Activity activity, ArrayList<ImagesList> imagesList) {
        this.imagesList = imagesList;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        // The holder's adapter position is used instead of the position parameter. Both listeners
        // below read it again when tapped, so after a removal they act on the row's current index
        // rather than the one it had at bind time.
        final int pos = holder.getAdapterPosition();
        final ImagesList imagesListItem = imagesList.get(pos);
        loadImage(imagesListItem, holder);

        holder.ivSnapshot.setOnClickListener((view) -> {
            // The tap is ignored unless AppUtils.isMultiClickAllowed() returns true.
            if (AppUtils.isMultiClickAllowed()) {
                openImagePreview(holder.getAdapterPosition());
            }
        });

        holder.ivDelete.setOnClickListener((view) -> {
            if (AppUtils.isMultiClickAllowed()) {
                ConfirmDialogHelper.ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogHelper.ConfirmDialogBuilder(activity);
                confirmDialogBuilder.setMessage(R.string.sure_to_delete_image);
                confirmDialogBuilder.setCallback(new ConfirmDialogHelper.ConfirmDialogCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // This removes the item from the shared list only. The host activity's
                        // refreshImages or updateImages must redraw the rows, and an activity of
                        // any other type gets no call.
                        imagesList.remove(holder.getAdapterPosition());
                        if (activity instanceof AddTaskPointActivity) {
                            ((AddTaskPointActivity) activity).refreshImages();
                        } else if (activity instanceof EditTaskActivity) {
                            ((EditTaskActivity) activity).updateImages();
                        }
                    }
                });
                ConfirmDialogHelper confirmDialogHelper = confirmDialogBuilder.build();
                confirmDialogHelper.show();
            }
        });
    }


    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.item_add_task_image, parent, false);
        return new ImageViewHolder(v);
    }

    /**
     * Picks the image source and the row state. When not reloading and the server URL is
     * non-empty, Glide loads the URL, the loader is hidden and delete is shown. When not reloading
     * and the URL is empty, the local file at getImageFolderPath is loaded while the loader shows
     * and delete is hidden. When reloading, the local file is loaded with the loader hidden and
     * delete shown. Every branch shows the placeholder first and then swaps in a rounded-corner
     * drawable.
     */
    private void loadImage(ImagesList list, final ImageViewHolder holder) {

        if (!list.isReload()) {
            holder.rlLoader.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.VISIBLE);
            if (!list.getImageServerUrl().isEmpty()) {
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.ic_add_task_image);
                RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
                        .asBitmap()
                        .apply(requestOptions);
                requestBuilder.load(list.getImageServerUrl());
                // Overriding setResource wraps the decoded bitmap in a RoundedBitmapDrawable
                // instead of setting the raw bitmap on the view.
                requestBuilder.into(new BitmapImageViewTarget(holder.ivSnapshot) {

                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(AppUtils.dpToPx(activity, CORNER_RADIUS));
                        holder.ivSnapshot.setImageDrawable(circularBitmapDrawable);
                    }
                });
            } else {
                holder.rlLoader.setVisibility(View.VISIBLE);
                holder.ivDelete.setVisibility(View.GONE);
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.ic_add_task_image);
                RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
                        .asBitmap()
                        .apply(requestOptions);
                requestBuilder.load(new File(list.getImageFolderPath()));
                requestBuilder.into(new BitmapImageViewTarget(holder.ivSnapshot) {

                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(AppUtils.dpToPx(activity, CORNER_RADIUS));
                        holder.ivSnapshot.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }
        } else {
            holder.rlLoader.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_add_task_image);
            RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
                    .asBitmap()
                    .apply(requestOptions);
            requestBuilder.load(new File(list.getImageFolderPath()));
            requestBuilder.into(new BitmapImageViewTarget(holder.ivSnapshot) {

                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCornerRadius(AppUtils.dpToPx(activity, CORNER_RADIUS));
                    holder.ivSnapshot.setImageDrawable(circularBitmapDrawable);
                }
            });
        }
    }


    /**
     * Builds one source string per item in list order, so the tapped row's index is also the
     * preview's start index. Each item contributes its server URL when that is non-null and
     * non-empty, and otherwise its local folder path. For example, items [URL item, local item]
     * give [URL, path], and tapping the second row starts the preview on the path.
     */
    private void openImagePreview(int position) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < imagesList.size(); i++) {
            if (imagesList.get(i).getImageServerUrl() != null && !imagesList.get(i).getImageServerUrl().isEmpty()) {
                arrayList.add(imagesList.get(i).getImageServerUrl());
            } else {
                arrayList.add(imagesList.get(i).getImageFolderPath());
            }
        }
        ImagePreviewHelper.ImagePreviewBuilder imagePreviewBuilder = new ImagePreviewHelper.ImagePreviewBuilder(activity);
        imagePreviewBuilder.setImageUrls(arrayList);
        imagePreviewBuilder.setStartPosition(position);
        ImagePreviewHelper imagePreviewHelper = imagePreviewBuilder.create();
        imagePreviewHelper.display();
    }
}
