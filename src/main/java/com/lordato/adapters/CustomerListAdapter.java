/*
 * Shows customers in a RecyclerView, each row with name, email, phone number and an avatar that is
 * either a circular image loaded with Glide or a coloured letter badge. The host supplies the list
 * at construction and can replace it through setCustomers, which redraws every row. Tapping the
 * avatar, the name area or the row body starts CustomerDetailsActivity for a result, passing the
 * customer id and row position, so the Context given to the constructor must be an Activity.
 */
package com.lordato.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordato.activities.CustomerDetailsActivity;
import com.lordato.helpers.AppUtils;
import com.lordato.models.CustomerDetails;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.Random;

public class CustomerListAdapter extends RecyclerView.Adapter<CustomerListAdapter.CustomerViewHolder> {
    private Context mContext;

    private String selectedDate;
    private ArrayList<CustomerDetails> customerDetailsArrayList;
    private int CustomerStatus;

    public class CustomerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout llCustomerNameContainer;
        private LinearLayout llCustomerItemMain;
        private ImageView ivCustomer;
        private TextView tvCustomerPhonebNumber;
        private TextView tvCustomerName;
        private TextView tvLocationAndUpdate;
        private TextView tvCustomerImage;

        CustomerViewHolder(View view) {
            super(view);
            ivCustomer = view.findViewById(R.id.customer_item_iv_image);
            tvCustomerName = view.findViewById(R.id.customer_item_tv_name);
            tvLocationAndUpdate = view.findViewById(R.id.customer_item_tv_updated_when);
            tvCustomerImage = view.findViewById(R.id.tv_customer_name_image);
            tvCustomerPhonebNumber = view.findViewById(R.id.customer_item_tv_phone);
            llCustomerItemMain = view.findViewById(R.id.customer_item_ll_main);
            llCustomerNameContainer = view.findViewById(R.id.customer_item_ll_name);
            // The holder itself is the single listener for four views, and onClick sends all four
            // ids to the same details screen.
            AppUtils.setAllOnClickListeners(this, llCustomerItemMain, ivCustomer, tvCustomerImage, llCustomerNameContainer);
        }

        private void openCustomerDetails() {
            // A holder can be detached from the data after a change or during an animation;
            // NO_POSITION has no list entry, so the click is ignored instead of reading index -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            CustomerDetails customerDetails = customerDetailsArrayList.get(getAdapterPosition());
            Intent intent = new Intent(mContext, CustomerDetailsActivity.class);
            intent.putExtra("customer_id", customerDetails.getCustomerId());
            // The row position is sent along with the customer id; the next step casts mContext to
            // Activity to start it for a result with request code 322, so an adapter built with a
            // non-Activity Context throws ClassCastException here.
            intent.putExtra("position", getAdapterPosition());
            ((Activity) mContext).startActivityForResult(intent, 322);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.customer_item_iv_image:
                case R.id.customer_item_ll_main:
                case R.id.customer_item_ll_name:
                case R.id.tv_customer_name_image:
                    openCustomerDetails();
                    break;
            }
        }
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they identify slots in the list rather than particular
        // customers.
        return (long) i;
    }

    @Override
    public int getItemViewType(int i) {
        // Using the position as the view type gives every row its own type, so a pooled holder is
        // only reused for the same position, and onCreateViewHolder runs once for each distinct
        // position shown.
        return i;
    }

    public CustomerListAdapter(Context context, ArrayList<CustomerDetails> arrayList) {
        mContext = context;
        customerDetailsArrayList = arrayList;
    }

    private void bindCustomer(final CustomerViewHolder customerViewHolder, int i) {
        CustomerDetails customerDetails = customerDetailsArrayList.get(i);
        customerViewHolder.tvCustomerName.setText(customerDetails.getName());
        customerViewHolder.tvLocationAndUpdate.setText(customerDetails.getEmail());
        // With an image URL the letter badge is hidden up front and Glide loads the bitmap,
        // showing the placeholder meanwhile; DiskCacheStrategy.ALL keeps both the source and the
        // resized data on disk.
        if (!AppUtils.isNullOrEmpty(customerDetails.getVendorImage())) {
            AppUtils.setAllVisibility(8, customerViewHolder.tvCustomerImage);
            com.bumptech.glide.RequestBuilder<Bitmap> e = com.bumptech.glide.Glide.with(mContext).asBitmap()
                    .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).placeholder(R.drawable.ic_profile_placeholder));
            e.load(customerDetails.getVendorImage());
            e.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(customerViewHolder.ivCustomer) {
                @Override
                protected void setResource(Bitmap bitmap) {
                    // The bitmap is wrapped in a circular RoundedBitmapDrawable rather than set
                    // directly, and the visibilities are applied again here because the load
                    // finishes after bindCustomer has returned.
                    androidx.core.graphics.drawable.RoundedBitmapDrawable a = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                    a.setCircular(true);
                    customerViewHolder.ivCustomer.setImageDrawable(a);
                    customerViewHolder.tvCustomerImage.setVisibility(8);
                    customerViewHolder.ivCustomer.setVisibility(0);
                }
            });
        } else {
            // Without an image, a non-empty name becomes a one-letter badge, for example "alice"
            // shows "A"; the emptiness check guarantees substring(0, 1) has a character to take.
            if (!AppUtils.isNullOrEmpty(customerDetails.getName())) {
                AppUtils.setAllVisibility(0, customerViewHolder.tvCustomerImage);
                AppUtils.setAllVisibility(8, customerViewHolder.ivCustomer);
                String upperCase = customerDetails.getName().substring(0, 1).toUpperCase();
                Random random = new Random();
                // Each colour channel is random in 0 to 255 with full alpha, and a new colour is
                // drawn on every bind, so a customer's badge can change colour after scrolling or
                // setCustomers; SRC_ATOP tints only the background's opaque pixels.
                customerViewHolder.tvCustomerImage.getBackground().setColorFilter(Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256)), PorterDuff.Mode.SRC_ATOP);
                customerViewHolder.tvCustomerImage.setText(upperCase);
            } else {
                // With neither image nor name, the badge uses the theme's primary colour and the
                // letter "C".
                customerViewHolder.tvCustomerImage.getBackground().setColorFilter(mContext.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                customerViewHolder.tvCustomerImage.setText("C");
            }
            // Both no-image branches end here, hiding the image view (8 is GONE) and showing the
            // badge (0 is VISIBLE), which also undoes state left by a recycled holder.
            customerViewHolder.ivCustomer.setVisibility(8);
            customerViewHolder.tvCustomerImage.setVisibility(0);
        }
        customerViewHolder.tvCustomerPhonebNumber.setText(customerDetails.getNumber());
    }

    @Override
    public int getItemCount() {
        return customerDetailsArrayList.size();
    }

    @Override
    public void onBindViewHolder(CustomerViewHolder customerViewHolder, int i) {
        bindCustomer(customerViewHolder, i);
    }

    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new CustomerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_customer_list, viewGroup, false));
    }

    public void setCustomers(ArrayList<CustomerDetails> arrayList) {
        // The new list replaces the reference rather than being copied, and notifyDataSetChanged
        // rebinds every visible row since no per-item difference is worked out.
        customerDetailsArrayList = arrayList;
        notifyDataSetChanged();
    }
}
