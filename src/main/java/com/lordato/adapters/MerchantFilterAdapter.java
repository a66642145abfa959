package com.lordato.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wewe.manager.R;

import java.util.ArrayList;

/**
 * Lists merchant names and marks the selected one with a check image, reporting taps to the host
 * Context, which must implement MerchantFilterListener or the constructor's cast throws
 * ClassCastException. Binding marks the row that matches the listener's selected position. A tap
 * moves the mark straight from row to row by hiding the remembered image and showing the tapped
 * one, without rebinding, and then reports the position.
 */
public class MerchantFilterAdapter extends RecyclerView.Adapter<MerchantFilterAdapter.MerchantViewHolder> {

    private ArrayList<String> merchantList;
    /**
     * The check image now shown, so a tap can hide it without a redraw; its holder may be recycled
     * for another row.
     */
    private ImageView prevImage = null;
    /**
     * Position of the marked row, 0 before any bind sets it.
     */
    private int prevPosition = 0;

    private MerchantFilterListener merchantData;

    public MerchantFilterAdapter(ArrayList<String> merchantList, Context context) {
        this.merchantList = merchantList;
        merchantData = (MerchantFilterAdapter.MerchantFilterListener) context;
    }

    @Override
    public int getItemCount() {
        return merchantList.size();
    }

    @Override
    public void onBindViewHolder(final MerchantViewHolder holder, final int position) {
        holder.tvMerchantName.setText(merchantList.get(position));

        // Cleared first because holders are reused, and a recycled row could otherwise keep
        // another row's mark.
        holder.imgMerchant.setVisibility(View.INVISIBLE);
        // Both branches mark only the row equal to the selected position, e.g. with selection 3
        // only row 3 shows the image and becomes prevImage.
        if (merchantData.getSelectedPosition() == 0) {
            if (position == 0) {
                prevImage = holder.imgMerchant;
                holder.imgMerchant.setVisibility(View.VISIBLE);
                prevPosition = 0;
            }

        } else if (position == merchantData.getSelectedPosition()) {
            prevImage = holder.imgMerchant;
            holder.imgMerchant.setVisibility(View.VISIBLE);
            prevPosition = position;
        }

        // position is the value captured at bind time. Tapping row 5 while row 2 is marked hides
        // row 2's image, shows row 5's and sets prevPosition to 5. Tapping the marked row again
        // changes nothing on screen but still calls onMerchantSelected.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (position != prevPosition) {
                    prevPosition = position;
                    if (prevImage != null) {
                        prevImage.setVisibility(View.INVISIBLE);
                    }
                    holder.imgMerchant.setVisibility(View.VISIBLE);
                    prevImage = holder.imgMerchant;
                }
                merchantData.onMerchantSelected(position);
            }
        });
    }

    @Override
    public MerchantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.merchant_filter_items, parent, false);
        return new MerchantViewHolder(itemView);
    }

    class MerchantViewHolder extends RecyclerView.ViewHolder {
        TextView tvMerchantName;
        ImageView imgMerchant;

        MerchantViewHolder(View itemView) {
            super(itemView);
            tvMerchantName = itemView.findViewById(R.id.tvMerchantName);
            imgMerchant = itemView.findViewById(R.id.imgMerchants);
        }
    }

    /**
     * onMerchantSelected receives the tapped list position, and getSelectedPosition is read on
     * every bind to choose the marked row.
     */
    public interface MerchantFilterListener {
        void onMerchantSelected(int selectedMerchantId);

        int getSelectedPosition();
    }
}
