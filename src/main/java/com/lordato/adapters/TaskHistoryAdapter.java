/*
 * Shows one row per task history entry, converting its creation timestamp with the given timezone
 * into a time and a date in the app's locale and configured date format. Rows whose type names an
 * image or signature change, or a custom field change whose JSON description has data type Audio,
 * Document or Image, get an attachment link that opens the file URL or an image preview. Tapping
 * the address opens a map screen at the entry's coordinates. The context is replaced by the parent
 * view's context when holders are created, and the click paths cast it to an Activity.
 */
package com.lordato.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.lordato.activities.MapViewActivity;
import com.lordato.activities.TaskDetailsActivity;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.DateUtils;
import com.lordato.helpers.media.preview.ImagePreviewBuilder;
import com.lordato.models.UserLayoutFields.Description;
import com.lordato.models.taskProfile.TaskHistoryItem;
import com.lordato.prefs.AppSettings;
import com.wewe.manager.R;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TaskHistoryAdapter extends RecyclerView.Adapter<TaskHistoryAdapter.TaskHistoryViewHolder> {

    private Context mContext;

    private Locale mLocale;

    private List<TaskHistoryItem> mTaskHistoryArrayList;

    /**
     * Offset handed to DateUtils.convertTimestamp together with each entry's creation time.
     */
    private long timezone;

    public TaskHistoryAdapter(Context mContext, List<TaskHistoryItem> mTaskHistoryArrayList, long timezone) {
        this.timezone = timezone;
        this.mTaskHistoryArrayList = mTaskHistoryArrayList;
        this.mContext = mContext;
        mLocale = AppSettings.getLocale(mContext);
    }

    /**
     * Decodes the description string as a Description JSON object; any exception during parsing
     * yields null, which isAttachmentItem treats as no attachment.
     */
    private Description parseDescription(TaskHistoryItem task) {
        Description description;
        try {
            Gson gson = new Gson();
            description = gson.fromJson(task.getDescription(), Description.class);
        } catch (Exception e) {
            description = null;
        }
        return description;
    }

    /**
     * Decides whether the attachment link is shown and covers the same types onAttachmentClick
     * acts on. Custom field entries count only when the parsed data type matches one of the three
     * names exactly.
     */
    private boolean isAttachmentItem(TaskHistoryItem task) {
        switch (task.getType()) {
            case "image_added":
            case "image_deleted":
            case "signature_image_added":
            case "signature_image_updated":
                return true;
            case "custom_field_deleted":
            case "custom_field_updated":
                Description description = parseDescription(task);
                if (description != null && AppUtils.matchesAnyExact(description.getDataType(),
                        "Audio",
                        "Document",
                        "Image")) {
                    return true;
                }
                return false;
            default:
                return false;
        }

    }

    private void onAttachmentClick(TaskHistoryItem task) {
        switch (task.getType()) {
            case "image_added":
            case "image_deleted":
            case "signature_image_added":
            case "signature_image_updated":
                // For these types the description string itself is used as the image URL.
                showImagePreview(task.getDescription(), task.getImageCaption());
                break;
            case "custom_field_deleted":
            case "custom_field_updated":
                Gson gson = new Gson();
                handleCustomField(
                        gson.fromJson(task.getDescription(), Description.class),
                        task.getImageCaption()
                );
                break;
            default:
                break;
        }
    }

    /**
     * The file or image address comes from the description's fleet data field; data types other
     * than the three listed do nothing.
     */
    private void handleCustomField(Description description, String caption) {
        switch (description.getDataType()) {
            case "Audio":
            case "Document":
                openFile(description.getFleetData());
                break;
            case "Image":
                showImagePreview(description.getFleetData(), caption);
                break;
            default: break;
        }
    }

    private void openFile(String url) {
        AppUtils.openUrl((Activity) mContext, url);
    }

    private void showImagePreview(String imageUrl, String caption) {
        // The context must be a TaskDetailsActivity here, since the builder receives it through
        // this cast.
        ImagePreviewBuilder builder = new ImagePreviewBuilder((TaskDetailsActivity) mContext);
        builder.setImageUrl(imageUrl);
        builder.setCaption(caption);
        builder.setStartPosition(0);
        builder.build().show();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mTaskHistoryArrayList == null ? 0 : mTaskHistoryArrayList.size();
    }

    @Override
    public void onBindViewHolder(TaskHistoryViewHolder holder, int i) {
        // Reads the row by the bind index.
        final TaskHistoryItem item = mTaskHistoryArrayList.get(i);

        Date date = DateUtils.getInstance().convertTimestamp(mContext,
                item.getCreationDatetime(), timezone);
        holder.tvTime.setText(AppUtils.formatConfiguredTime(mContext, mLocale, date));

        holder.tvDate.setText(DateUtils.getInstance().formatDate(date,
                AppSettings.getDateFormat(mContext), mLocale));

        holder.tvAddress.setText(item.getAddress());
        holder.tvAddress.setVisibility(
                AppUtils.toVisibility(!AppUtils.anyEmpty(item.getAddress())));

        holder.tvAttachment.setVisibility(AppUtils.toVisibility(isAttachmentItem(item)));

        holder.tvDescription.setText(item.getText());

        // Visibility and text are both reset on every bind because holders are reused; entries
        // that are not text_added, or have no description, get an empty string instead of the
        // previous row's text.
        holder.tvText.setVisibility(View.VISIBLE);
        if (item.getType().equals("text_added") && item.getDescription() != null) {
            holder.tvText.setText(item.getDescription());
        } else {
            holder.tvText.setText("");
        }

        // Listeners are set again on each bind, so a recycled row acts on the item it now shows.
        holder.tvAttachment.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAttachmentClick(item);
                    }
                });

        holder.tvAddress.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Latitude and longitude are stored as strings and must parse as doubles;
                        // the point is passed under the key taken from the latlong string
                        // resource.
                        LatLng targetLocation = new LatLng(Double.parseDouble(item.getLatitude()),
                                Double.parseDouble(item.getLongitude()));

                        Bundle bundle = new Bundle();
                        bundle.putParcelable(mContext.getResources().getString(R.string.latlong), targetLocation);

                        ActivityNavigator.startActivity((Activity) mContext, MapViewActivity.class, bundle, false);
                    }
                });
    }

    @Override
    public TaskHistoryViewHolder onCreateViewHolder(ViewGroup vGroup, final int i) {
        // From here on the adapter uses the RecyclerView's context, which the Activity casts in
        // the click handlers rely on.
        mContext = vGroup.getContext();
        View view = LayoutInflater.from(vGroup.getContext())
                .inflate(R.layout.item_task_history, vGroup, false);
        return new TaskHistoryViewHolder(view);
    }


    public final class TaskHistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView tvText;
        private TextView tvTime ;
        private TextView tvDate;
        private TextView tvAddress;
        private TextView tvDescription;
        private TextView tvAttachment;

        private TaskHistoryViewHolder(View itemView) {
            super(itemView);

            tvText = itemView.findViewById(R.id.tvText);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            tvAttachment = itemView.findViewById(R.id.tvAttachment);
        }
    }
}
