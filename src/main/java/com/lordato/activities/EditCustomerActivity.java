/*
 * Shows a two-tab editor for one customer whose details arrive as JSON in the launching intent.
 * onCreate binds the views and then reads the extras; the parsed customer, the optional tag list
 * and the form-customer flag feed a CustomerDetailsPagerAdapter. For form customers the adapter is
 * built only after a server call returns the edit data, and for other customers it is built at
 * once. Address picking goes through GetAddressActivity under request code 302, and the picked
 * place is passed to the registered OnEditCustomerInfoListener. A one-shot location fix also
 * starts an address service until an address has been picked. After onCustomerDetailsSaved, back
 * navigation returns RESULT_OK with "is_customer_edited".
 */
package com.lordato.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.lordato.adapters.CustomerDetailsPagerAdapter;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AddressResolver;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.NetworkMonitor;
import com.lordato.helpers.ViewUtils;
import com.lordato.helpers.dialogs.AlertDialogHelper;
import com.lordato.listeners.AddressListener;
import com.lordato.listeners.CustomerUpdateListener;
import com.lordato.listeners.OnEditCustomerInfoListener;
import com.lordato.locationlib.geocoder.AddressFetchService;
import com.lordato.locationlib.location.LocationConfig;
import com.lordato.locationlib.location.LocationFetcher;
import com.lordato.models.CustomerDetails;
import com.lordato.models.CustomersDetailsResponse.CustomerDetailsResponse;
import com.lordato.models.EditCustomerModel.EditCustomer;
import com.lordato.models.customertags.CustomerTags;
import com.lordato.prefs.AppSettings;
import com.lordato.receivers.AddressResultReceiver;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.ApiError;
import com.lordato.retrofit2.RequestParams;
import com.lordato.utility.placeapi.PlaceAddress;
import com.wewe.manager.R;

import java.util.LinkedHashMap;

public class EditCustomerActivity extends LocationBaseActivity implements View.OnClickListener, LocationFetcher.Listener, CustomerUpdateListener, AddressListener {

    /**
     * Interval handed to LocationConfig for the single location request built in
     * createLocationConfig.
     */
    private static final int TIME_INTERVAL = 5000;
    private TextView tvGeneral, tvVerification, tvcustomerName;
    private CustomerDetails mCustomerDetails;
    private EditCustomer mEditCustomer;
    private ViewPager vpcustomerDetails;
    private TabLayout tabLayout;
    private ImageView ivcustomerImage;
    /**
     * Length of each tab title's scale-in animation; ScaleAnimation.setDuration takes
     * milliseconds, so this is one second.
     */
    private static final int ANIMATIOM_DURATION = 1000;
    /* Whether the customer is a form customer */
    private boolean isFormUser;

    /* Scale animation pivot, relative to the view itself */
    private static final float PIVOT_XY_DELTA = 0.5f;

    /* Customer tags selected for this customer */
    private String selectedCustomerTags;

    /* Listener notified when an address has been picked */
    private OnEditCustomerInfoListener onEditCustomerInfoListener;

    /**
     * Click target that selects page 1, and made visible in setupViewPager only for form
     * customers.
     */
    private LinearLayout llVerificationTab;

    /* All available customer tags */
    private CustomerTags customerTagsResponse;

    /**
     * Only delegates to the base class, which handles any permission results for location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /*Flag to detect if current data of customer details have been updated or not.*/
    private boolean isCustomerDetailsUpdated = false;

    /**
     * The flag is set before onBackPressed so the back handling takes the RESULT_OK branch and
     * finishes with the edited marker instead of a plain back.
     */
    @Override
    public void onCustomerDetailsSaved() {
        this.isCustomerDetailsUpdated = true;
        onBackPressed();
    }

    /**
     * Does nothing with the fetched address, although this activity is registered as the
     * AddressListener in onLocationReceived.
     */
    @Override
    public void onAddressFetched(Address address) {

    }

    /* Flag to check if we should fetch the address of the current location or not.*/
    private boolean isCurrentLocationRequired = true;

    /**
     * Every fix is passed to AddressResolver, but AddressFetchService starts only while
     * isCurrentLocationRequired is still true and the network is connected. Because the config is
     * not repeated, this normally runs for a single fix.
     */
    @Override
    protected void onLocationReceived(Location location) {
        AddressResolver.resolveAddress(this, location);

        if (isCurrentLocationRequired) {
            // Create an intent for the service responsible for fetching the address.
            Intent intent = new Intent(this, AddressFetchService.class);

            // Pass the result receiver as an extra to the service.
            intent.putExtra("INTENT_ADDRESS_RESULT_RECEIVER", new AddressResultReceiver(this, new Handler(), this));

            // The coordinates travel as doubles next to the result receiver, which reports back to
            // this activity on the main thread through the new Handler.
            intent.putExtra("INTENT_LAT", location.getLatitude());
            intent.putExtra("INTENT_LNG", location.getLongitude());

            // With no connection the intent is dropped, and this method does not retry it.
            if (NetworkMonitor.getInstance().isConnected()){
                startService(intent);
            }
        }
    }

    /**
     * Requests one fix rather than continuous updates, so onLocationReceived is not driven
     * repeatedly.
     */
    @Override
    protected LocationConfig createLocationConfig() {
        return new LocationConfig()
                .setRepeated(false)
                .setTimeInterval(TIME_INTERVAL);
    }

    /**
     * onActivityResult hands a valid picked address to this listener, so it must be registered
     * before a pick can return.
     */
    public void setOnEditCustomerInfoListener(OnEditCustomerInfoListener onEditCustomerInfoListener){
        this.onEditCustomerInfoListener = onEditCustomerInfoListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 302 is the request code that onClick uses to open GetAddressActivity; cancelled results
        // and other codes are ignored.
        if (requestCode == 302 && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    String address = bundle.getString("address");
                    LatLng latLng = bundle.getParcelable("selected_latlng");
                    // The flag is cleared as soon as any extras come back, even when the address
                    // turns out empty, so later fixes no longer start the address service.
                    this.isCurrentLocationRequired = false; // Once an address is picked we don't require geocoding of the current location.

                    if (!AppUtils.isNullOrEmpty(address) && latLng != null) {
                        // PlaceAddress takes the coordinates as strings; for example, a latitude
                        // of 12.5 becomes "12.5".
                        PlaceAddress placeAddress = new PlaceAddress(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude), address);
                        onEditCustomerInfoListener.onAddressSelected(placeAddress, address);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without a saved edit this is an ordinary back, so the caller gets no edited marker.
        if (this.isCustomerDetailsUpdated) {
            Intent data = new Intent();
            data.putExtra("is_customer_edited", true);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case matches one clicked view id; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.edit_customer_ll_back:
                onBackPressed();
                break;
            case R.id.edit_customer_ll_general:
                selectTab(0);
                break;
            case R.id.edit_customer_ll_verification:
                selectTab(1);
                break;
            case R.id.task_point_et_location:
                // The picker opens with an empty address and 0.0/0.0 coordinates, and its result
                // comes back to onActivityResult under code 302.
                Bundle bundle = new Bundle();
                bundle.putString("address", "");
                bundle.putDouble("latitude", Double.parseDouble("0.0"));
                bundle.putDouble("longitude", Double.parseDouble("0.0"));
                ActivityNavigator.navigateForResult(this, GetAddressActivity.class, 302, bundle);
                break;

        }
    }

    private void bindViews() {
        LinearLayout llBack = findViewById(R.id.edit_customer_ll_back);
        tabLayout = findViewById(R.id.edit_customer_tl);
        tvcustomerName = findViewById(R.id.edit_customer_tv_customer_name);
        ivcustomerImage = findViewById(R.id.edit_customer_iv_customer_image);
        llVerificationTab = findViewById(R.id.edit_customer_ll_verification);
        LinearLayout llGeneralTab = findViewById(R.id.edit_customer_ll_general);
        vpcustomerDetails = findViewById(R.id.edit_customer_vp);
        // With only two pages, a limit of 2 keeps both tab fragments alive when switching between
        // them.
        vpcustomerDetails.setOffscreenPageLimit(2);
        tvGeneral = findViewById(R.id.edit_customer_tv_general);
        tvVerification = findViewById(R.id.edit_customer_tv_verification);
        tvGeneral.setText(getString(R.string.general_tab_title));
        tvVerification.setText(getString(R.string.verification_tab_title));
        TextView[] textViews = {tvGeneral, tvVerification};
        ViewUtils.setTextColors(this,0, textViews);
        animateView(tvGeneral);
        animateView(tvVerification);
        // Only the back, verification and general containers get this activity as their click
        // listener here.
        AppUtils.setAllOnClickListeners(this, llBack, llVerificationTab, llGeneralTab);
        vpcustomerDetails.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Uses getCurrentItem rather than the scrolled position, so the highlighted title
                // follows the page that the pager currently treats as selected.
                selectTab(vpcustomerDetails.getCurrentItem());
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Animation for the tabs.
     */
    private void animateView(View view) {
        // Scales from 0 to full size on both axes, pivoting at 0.5 of the view's own width and
        // height, which is its centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
                PIVOT_XY_DELTA, Animation.RELATIVE_TO_SELF, PIVOT_XY_DELTA);
        scaleAnimation.setDuration(ANIMATIOM_DURATION);
        // Keeps the final full-size state after the animation ends instead of snapping back to
        // scale 0.
        scaleAnimation.setFillAfter(true);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Hit api to get the data required for editing a form customer.
     */
    private void fetchEditCustomer() {
        // Params
        RequestParams.RequestParamsBuilder requestParamsBuilder = new RequestParams.RequestParamsBuilder();
        requestParamsBuilder.add("access_token", AppSettings.getAccessToken(this));
        // The user and vendor ids come from mCustomerDetails, so this must run after
        // readIntentExtras has parsed the customer.
        requestParamsBuilder.add("user_id", mCustomerDetails.getUserId());
        requestParamsBuilder.add("vendor_id", mCustomerDetails.getVendorId());

        RequestParams requestParams = requestParamsBuilder.build();
        final LinkedHashMap<String, String> paramsMap = requestParams.getMap();

        // The pager is built in onSuccess, so for form customers the adapter receives the fetched
        // EditCustomer instead of null.
        ApiClient.getService(EditCustomerActivity.this).viewSignupVendor(paramsMap).enqueue(new ApiCallback<EditCustomer>(EditCustomerActivity.this, Boolean.TRUE, Boolean.TRUE) {
            @Override
            public void onSuccess(EditCustomer editCustomerResponse) {
                mEditCustomer = editCustomerResponse;
                setupViewPager();
            }

            @Override
            public void onFailure(ApiError apiError) {

            }
        });
    }

    /**
     * Read extras from caller's intent.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String customerTagsJson = extras.getString("customer_tags");
            String customerDetailsJson = extras.getString("selected_customer_details");
            // getBoolean returns false when the extra is missing, so such a customer is treated as
            // not a form customer.
            this.isFormUser = extras.getBoolean("form_customer");
            this.selectedCustomerTags = extras.getString("selected_customer_tags");

            if (customerDetailsJson != null) {
                CustomerDetailsResponse customerDetailsResponse = getGson().fromJson(customerDetailsJson, CustomerDetailsResponse.class);

                if (customerDetailsResponse != null && customerDetailsResponse.getData() != null && customerDetailsResponse.getData().getCustDetails() != null) {
                    // Only the first entry of the parsed customer list is used.
                    mCustomerDetails = customerDetailsResponse.getData().getCustDetails().get(0);

                    if (customerTagsJson != null) {
                        // The tags are parsed before either branch below builds the pager, because
                        // the adapter receives customerTagsResponse.
                        customerTagsResponse = getGson().fromJson(customerTagsJson, CustomerTags.class);
                    }

                    /** Fetch data from server for a form customer.*/
                    if (this.isFormUser) {
                        fetchEditCustomer();
                    } else {
                        setupViewPager();
                    }

                    // The header is drawn from the parsed details right away, without waiting for
                    // the form-customer request.
                    showCustomerHeader();

                } else {
                    // When the JSON parses to nothing usable, a dialog is shown whose confirm
                    // button leaves through onBackPressed.
                    AlertDialogHelper.AlertDialogBuilder alertDialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this);
                    alertDialogBuilder.setMessage(getString(R.string.some_error_occurred));
                    alertDialogBuilder.setPositiveListener(new AlertDialogHelper.DialogListener() {
                        @Override
                        public void onConfirm() {
                            onBackPressed();
                        }
                    });
                    alertDialogBuilder.build().show();
                }
            }
        }
    }

    private void showCustomerHeader() {
        tvcustomerName.setText(mCustomerDetails.getName());

        String customerImageUrl;

        // Set user profile picture if there is any otherwise send default.
        if (mCustomerDetails.getVendorImage() != null && (mCustomerDetails.getVendorImage().startsWith("http://") || mCustomerDetails.getVendorImage().startsWith("https://"))){
            customerImageUrl = mCustomerDetails.getVendorImage();
        } else {
            customerImageUrl = "https://assets.example/fleet_thumb_profile/user.png";
        }

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop();

        // asBitmap makes the target receive a Bitmap, which the override below needs to build a
        // rounded drawable.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(this)
                .asBitmap()
                .apply(requestOptions);

        requestBuilder.load(customerImageUrl);
        BitmapImageViewTarget bitmapImageViewTarget = new BitmapImageViewTarget(ivcustomerImage) {
            @Override
            protected void setResource(Bitmap bitmap) {
                // Replaces the default bitmap display with a circular drawable, so the avatar
                // shows as a circle.
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                circularBitmapDrawable.setCircular(true);
                ivcustomerImage.setImageDrawable(circularBitmapDrawable);
            }
        };

        requestBuilder.into(bitmapImageViewTarget);

    }

    /**
     * Set the highlighted tab number. On touch/scroll over any tab will be highlighted.
     *
     * @param selectedTabNo current highlighted tab.
     */
    private void selectTab(int selectedTabNo) {
        // Moves the pager first and then recolours the two titles: white for the selected tab and
        // white_50 for the other.
        vpcustomerDetails.setCurrentItem(selectedTabNo);

        // Only 0 and 1 are handled, matching the two tabs, and any other number leaves the colours
        // unchanged.
        switch (selectedTabNo) {
            case 0:
                tvGeneral.setTextColor(ContextCompat.getColor(this, R.color.white));
                tvVerification.setTextColor(ContextCompat.getColor(this, R.color.white_50));
                break;
            case 1:
                tvGeneral.setTextColor(ContextCompat.getColor(this, R.color.white_50));
                tvVerification.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;

        }
    }

    /**
     * Set view pager's adapter on this.
     */
    private void setupViewPager() {
        if (isFormUser) {
            llVerificationTab.setVisibility(View.VISIBLE);
        }
        // mEditCustomer is set only by fetchEditCustomer, so for non-form customers the adapter
        // receives null there.
        CustomerDetailsPagerAdapter customerDetailsPagerAdapter = new CustomerDetailsPagerAdapter(getSupportFragmentManager(), mCustomerDetails, mEditCustomer, customerTagsResponse, isFormUser, selectedCustomerTags);
        vpcustomerDetails.setAdapter(customerDetailsPagerAdapter);
        // Links the TabLayout to the pager after the adapter is set.
        tabLayout.setupWithViewPager(vpcustomerDetails);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_customer);
        setupActivity(EditCustomerActivity.this);
        // bindViews must run before readIntentExtras, because that method can call setupViewPager
        // and showCustomerHeader, which use the bound views.
        bindViews();
        readIntentExtras();
    }

}
