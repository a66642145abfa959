/*
 * Shows the details of one task, taken from the task profile held in DashboardCache. onAttach
 * stores the context. onCreateView inflates the layout, looks up and styles the views in
 * bindViews, and plays the entry animations. It then reads the user's delay setting into
 * isTaskDelayedShown and passes the first cached task to bindTaskData. bindTaskData fills the
 * fields by job type, binds the reference images, hides the loader and finally builds the custom
 * field views from the customFieldList it has just assigned. A tap on the tracking link value
 * opens TrackingLinkActivity with the stored trackingLink.
 */
package com.lordato.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.lordato.activities.TaskDetailsActivity
import com.lordato.activities.TrackingLinkActivity
import com.lordato.adapters.ReferenceImageAdapter
import com.lordato.enums.TaskStatusDisplay
import com.lordato.helpers.ActivityNavigator
import com.lordato.helpers.AppUtils
import com.lordato.helpers.DateUtils
import com.lordato.helpers.ViewUtils
import com.lordato.customfield.ui.ChecklistFieldView2
import com.lordato.customfield.ui.ImageFieldView
import com.lordato.customfield.ui.TableFieldView2
import com.lordato.customfield.ui.TextFieldView3
import com.lordato.models.CustomFieldItem
import com.lordato.models.taskProfile.Data
import com.lordato.prefs.AppSettings
import com.lordato.prefs.DashboardCache
import com.wewe.manager.R
import java.util.Locale

/**
 * Acts as its own click listener, but bindViews registers it only on the tracking link value view.
 */
class TaskDetailsFragment : AgentsBaseFragment(), View.OnClickListener {

    // views
    private var llLoader: LinearLayout? = null
    private var tvTime: TextView? = null
    private var tvDate: TextView? = null
    private var tvTaskLocationValue: TextView? = null
    private var tvTaskDescriptionValue: TextView? = null
    private var tvTaskOrderId: TextView? = null
    private var tvTaskOrderIdValue: TextView? = null
    private var tvCustomFields: TextView? = null
    private var llCustomFields: LinearLayout? = null
    private var tvTaskCustomerRating: TextView? = null
    private var rbTaskCustomerRatingValue: RatingBar? = null
    private var tvTaskCustomerComments: TextView? = null
    private var tvTaskCustomerCommentsValue: TextView? = null
    private var tvTaskBarcode: TextView? = null
    private var tvTaskBarcodeValue: TextView? = null
    /**
     * The only view wired to onClick, through AppUtils.setAllOnClickListeners in bindViews.
     */
    private var tvTaskTrackingLinkValue: TextView? = null
    private var tvTaskReferenceImage: TextView? = null
    private var llReferenceImages: LinearLayout? = null
    /**
     * Assigned in bindViews; reading it before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rvReferenceImages: RecyclerView
    /**
     * Set in bindTaskData and read by openTrackingLink; it stays null if no task was bound or the
     * task has no link.
     */
    private var trackingLink: String? = null
    /**
     * Set in onCreateView before bindTaskData runs, so the delay row decision there sees the
     * current user setting.
     */
    private var isTaskDelayedShown: Boolean = false
    private var tvDelayedHeader: TextView? = null
    private var tvDelayedValue: TextView? = null
    /**
     * Assigned only in bindTaskData, which must run before populateCustomFields or the lateinit
     * access throws.
     */
    private lateinit var customFieldList: ArrayList<CustomFieldItem>

    /** The m context.  */
    private var mContext: Context? = null

    /** The m locale.  */
    private var mLocale: Locale? = null

    /**
     * Start animations.
     */
    private fun startAnimations() {
        // Each view flips in over ANIMATION_DURATION (700 ms); the rating bar, comment value and
        // image views are not animated.
        YoYo.with(Techniques.FlipInX).duration(ANIMATION_DURATION.toLong()).playOn(tvTime)
        YoYo.with(Techniques.FlipInX).duration(ANIMATION_DURATION.toLong()).playOn(tvDate)
        YoYo.with(Techniques.FlipInX).duration(ANIMATION_DURATION.toLong())
            .playOn(tvTaskLocationValue)
        YoYo.with(Techniques.FlipInX).duration(ANIMATION_DURATION.toLong())
            .playOn(tvTaskDescriptionValue)
        YoYo.with(Techniques.FlipInX).duration(ANIMATION_DURATION.toLong()).playOn(tvTaskOrderId)
        YoYo.with(Techniques.FlipInX).duration(ANIMATION_DURATION.toLong())
            .playOn(tvTaskCustomerRating)
        YoYo.with(Techniques.FlipInX).duration(ANIMATION_DURATION.toLong())
            .playOn(tvTaskCustomerComments)
    }

    /**
     * Inits Views
     */
    private fun bindViews(view: ViewGroup) {
        // Header views that are only styled and never updated stay local; views that later receive
        // data are kept in fields.
        llLoader =
            view.findViewById(R.id.frag_task_details_ll_Loader)
        val tvTimeHeader =
            view.findViewById<TextView>(R.id.frag_task_details_tv_date_header)
        tvTime = view.findViewById(R.id.frag_task_details_tv_time)
        tvDate = view.findViewById(R.id.frag_task_details_tv_date)
        val tvTaskLocationHeader =
            view.findViewById<TextView>(R.id.frag_task_details_tv_location_header)
        tvTaskLocationValue =
            view.findViewById(R.id.frag_task_details_tv_location_value)
        val tvTaskDescriptionHeader =
            view.findViewById<TextView>(R.id.frag_task_details_tv_description_header)
        tvTaskDescriptionValue =
            view.findViewById(R.id.frag_task_details_tv_description_value)
        tvTaskBarcode =
            view.findViewById(R.id.frag_task_details_tv_barcode_header)
        tvTaskBarcodeValue =
            view.findViewById(R.id.frag_task_details_tv_barcode_value)
        tvTaskReferenceImage =
            view.findViewById(R.id.frag_task_details_tv_image_header)
        llReferenceImages =
            view.findViewById(R.id.frag_task_details_ll_images)
        rvReferenceImages =
            view.findViewById(R.id.frag_task_details_rv_images)
        tvCustomFields =
            view.findViewById(R.id.frag_task_details_tv_custom_fields)
        llCustomFields =
            view.findViewById(R.id.frag_task_details_ll_custom_fields)
        tvTaskOrderId =
            view.findViewById(R.id.frag_task_details_tv_order_id_header)
        tvTaskOrderIdValue =
            view.findViewById(R.id.frag_task_details_tv_order_id_value)
        val tvTrackingLinkHeader =
            view.findViewById<TextView>(R.id.frag_task_details_tv_tracking_link_header)
        tvTaskTrackingLinkValue =
            view.findViewById(R.id.frag_task_details_tv_tracking_link_value)
        tvTaskCustomerRating =
            view.findViewById(R.id.frag_task_details_tv_customer_rating_header)
        rbTaskCustomerRatingValue =
            view.findViewById(R.id.frag_task_details_rb_customer_rating_value)
        tvTaskCustomerComments =
            view.findViewById(R.id.frag_task_details_tv_customer_comment_header)
        tvTaskCustomerCommentsValue =
            view.findViewById(R.id.frag_task_details_tv_customer_comment_value)

        tvDelayedHeader =
            view.findViewById(R.id.frag_task_details_tv_delayed_header)
        tvDelayedValue =
            view.findViewById(R.id.frag_task_details_tv_delayed_value)

        // The locale is cached here because bindTaskData passes mLocale to every date and time
        // formatting call, and bindViews always runs first.
        mLocale = AppSettings.getLocale(mContext)

        // Reference images scroll horizontally in normal (not reversed) order.
        rvReferenceImages.layoutManager =
            LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)

        // Typeface Header
        ViewUtils.setTypeface(
            context,
            0,
            tvTimeHeader, tvTaskLocationHeader,
            tvTaskDescriptionHeader,
            tvCustomFields,
            tvTaskReferenceImage,
            tvTaskOrderId,
            tvTrackingLinkHeader,
            tvDelayedHeader
        )

        // Typeface Values
        ViewUtils.setTypeface(
            context,
            3,
            tvDate, tvTime, tvTaskLocationValue,
            tvTaskDescriptionValue, tvTaskOrderIdValue, tvTaskTrackingLinkValue, tvDelayedValue
        )
        // Only the tracking link value is registered, so onClick handles just that id.
        AppUtils.setAllOnClickListeners(this, tvTaskTrackingLinkValue)
    }

    /**
     * Opens the tracking link screen.
     */
    private fun openTrackingLink() {
        // The link is stored under this fragment's fully qualified class name, so
        // TrackingLinkActivity must read the same key.
        val bundle = Bundle()
        bundle.putString(TaskDetailsFragment::class.java.name, trackingLink)
        ActivityNavigator.startActivity(
            activity, TrackingLinkActivity::class.java,
            bundle, false
        )
    }

    /**
     * Populate custom fields captured
     */
    private fun populateCustomFields() {
        // Clears earlier field views so that binding again does not add duplicate rows.
        llCustomFields!!.removeAllViews()
        for (item in customFieldList) {
            // Routes each field by its dataType string; a type not listed in any branch is skipped
            // and adds no view.
            when (item.dataType) {
                "Telephone", "Dropdown", "Checkbox", "Text", "Email", "Date-Time", "Barcode", "URL", "Number", "Date", "Date-Future", "Date-Past", "Date-Today", "Datetime-Past", "Datetime-Future", "Checklist" -> {
                    // Sixteen plain types share ChecklistFieldView2; the cast requires the host
                    // activity to be a TaskDetailsActivity, and a null view adds nothing.
                    ChecklistFieldView2(mContext).createView(
                        item,
                        mContext as TaskDetailsActivity, false
                    )?.let { llCustomFields!!.addView(it) }
                }
                "Image" -> {
                    ImageFieldView(mContext as TaskDetailsActivity).createView(item)?.let {
                        llCustomFields!!.addView(
                            it
                        )
                    }
                }
                "Table" -> {
                    // Table fields need the host cast to TaskDetailsActivity as well; a null view
                    // is skipped.
                    TableFieldView2(mContext).createView(item, mContext as TaskDetailsActivity)?.let {
                        llCustomFields!!.addView(
                            it
                        )
                    }
                }
                "Conditional-Checkbox", "Conditional-Dropdown" -> TextFieldView3(mContext).createView(item, false)?.let {
                    // Both conditional types are shown through TextFieldView3, with the same false
                    // flag for every item.
                    llCustomFields!!.addView(
                        it
                    )
                }
            }
        }
    }

    /**
     * Binds reference images
     *
     * @param data
     */
    private fun bindReferenceImages(data: Data) {
        // The header and image strip are shown only when refImages is non-null and holds at least
        // one URL; otherwise both are hidden.
        if (data.fields?.refImages != null && data.fields.refImages.size > 0) {
            tvTaskReferenceImage!!.visibility = View.VISIBLE
            llReferenceImages!!.visibility = View.VISIBLE
            val urls = data.fields.refImages
            // Pluralises by adding "s": one URL gives the reference_image string as it is, two or
            // more give that string followed by "s".
            tvTaskReferenceImage!!.text =
                if ((urls.size) == 1) getString(R.string.reference_image) else getString(R.string.reference_image) + "s"
            // A new adapter is built on each bind, replacing any earlier one.
            val adapter = ReferenceImageAdapter(mContext, urls)
            rvReferenceImages.adapter = adapter
        } else {
            tvTaskReferenceImage!!.visibility = View.GONE
            llReferenceImages!!.visibility = View.GONE
        }
    }

    /**
     * Bind task data
     */
    private fun bindTaskData(data: Data) {
        // Kept for openTrackingLink, which runs later on a click.
        trackingLink = data.trackingLink
        // Barcode views are shown only for a non-empty barcode; there is no else branch, so
        // otherwise they keep the layout's own visibility.
        if (data.barcode != null && data.barcode.isNotEmpty()) {
            tvTaskBarcode!!.visibility =
                View.VISIBLE
            tvTaskBarcodeValue!!.visibility =
                View.VISIBLE
            tvTaskBarcodeValue!!.text =
                data.barcode
        }
        // A null customField list becomes an empty list, so populateCustomFields then loops zero
        // times.
        customFieldList =
            if (data.fields?.customField == null) ArrayList() else data.fields.customField
        if (customFieldList.size > 0) {
            // Only the first item's templateId names the section; for example "delivery_form"
            // becomes "delivery form" before it is passed to capitalizeWords.
            tvCustomFields!!.text =
                AppUtils.capitalizeWords(customFieldList[0].templateId.replace("_", " "))
        } else {
            tvCustomFields!!.visibility = View.GONE
        }
        tvTaskTrackingLinkValue!!.setText(R.string.click_here_to_track)
        // jobType 0 shows the pickup time and address, and 1 shows the delivery time and
        // jobAddress. Types 2 and 3 show ranges, and any other value leaves time, date, location
        // and order id unset.
        if (data.jobType == 0) {
            val date = DateUtils.getInstance().parseDate(mContext, data.jobPickupDatetime)
            tvTime!!.text = AppUtils.formatConfiguredTime(mContext, mLocale, date)
            tvDate!!.text = AppUtils.formatConfiguredDate(mContext, mLocale, date)
            tvTaskLocationValue!!.text = data.jobPickupAddress
            // An empty orderId is shown as "-".
            tvTaskOrderIdValue!!.text =
                if (data.orderId.isEmpty()) "-" else data.orderId
        } else if (data.jobType == 1) {
            val date = DateUtils.getInstance().parseDate(mContext, data.jobDeliveryDatetime)
            tvTime!!.text = AppUtils.formatConfiguredTime(mContext, mLocale, date)
            tvDate!!.text = AppUtils.formatConfiguredDate(mContext, mLocale, date)
            tvTaskLocationValue!!.text = data.jobAddress
            tvTaskOrderIdValue!!.text =
                if (data.orderId.isEmpty()) "-" else data.orderId
        } else if (data.jobType == 2 || data.jobType == 3) {
            val pickupDate =
                DateUtils.getInstance().parseDate(mContext, data.jobPickupDatetime)
            val deliveryDate =
                DateUtils.getInstance().parseDate(mContext, data.jobDeliveryDatetime)
            // The time is always shown as a range, such as "09:00 - 17:00", built from pickup and
            // delivery.
            tvTime!!.text = (AppUtils.formatConfiguredTime(mContext, mLocale, pickupDate) + " - "
                    + AppUtils.formatConfiguredTime(mContext, mLocale, deliveryDate))
            // The two dates are compared as formatted strings, ignoring case. When both format to
            // the same text a single date is shown, and otherwise both are joined with " - ".
            if (!AppUtils.formatConfiguredDate(mContext, mLocale, pickupDate)
                    .equals(AppUtils.formatConfiguredDate(mContext, mLocale, deliveryDate), ignoreCase = true)) {
                tvDate!!.text = (AppUtils.formatConfiguredDate(mContext, mLocale, pickupDate) + " - "
                        + AppUtils.formatConfiguredDate(mContext, mLocale, deliveryDate))
            } else {
                tvDate!!.text = AppUtils.formatConfiguredDate(mContext, mLocale, pickupDate)
            }
            tvTaskLocationValue!!.text = data.jobAddress
            tvTaskOrderIdValue!!.text =
                if (data.orderId.isEmpty()) "-" else data.orderId
        }

        // Job Description
        val jobDescription = AppUtils.unescapeHtml(
            AppUtils.valueOrDefault(data.jobDescription, "-")
        )
        // The description defaults to "-" and is unescaped first; it is rendered as HTML only when
        // it contains a tag, otherwise set as plain text.
        if (AppUtils.containsHtmlTag(jobDescription)) {
            tvTaskDescriptionValue!!.text =
                AppUtils.fromHtml(jobDescription)
        } else {
            tvTaskDescriptionValue!!.text = jobDescription
        }

        // Task Delayed Header
        val delayOn = data.delayTime
        // The delay row appears only when the user setting is on and delayTime is non-empty; in
        // every other case both header and value are hidden.
        if (isTaskDelayedShown && !AppUtils.isNullOrEmpty(delayOn)) {
            tvDelayedValue!!.text = delayOn
        } else {
            AppUtils.setAllVisibility(
                View.GONE,
                tvDelayedHeader,
                tvDelayedValue
            )
        }
        // Rating and comments apply only to tasks whose status equals the SUCCESSFUL code; for
        // other statuses all four views are hidden.
        if (data.jobStatus == TaskStatusDisplay.SUCCESSFUL.code) {
            // The integer rating becomes the bar's float value, so 4 fills four stars.
            rbTaskCustomerRatingValue!!.rating = data.customerRating.toFloat()
            // An empty comment is written as "-", but the visibility call below then hides the
            // comment views anyway.
            tvTaskCustomerCommentsValue!!.text =
                if (data.customerComment.isEmpty()) "-" else data.customerComment
            // The rating views are shown only for a rating above zero; a rating of 0 hides them.
            AppUtils.setAllVisibility(
                if (data.customerRating > 0) View.VISIBLE else View.GONE,
                rbTaskCustomerRatingValue,
                tvTaskCustomerRating
            )
            AppUtils.setAllVisibility(
                if (data.customerComment.isEmpty()) View.GONE else View.VISIBLE,
                tvTaskCustomerComments,
                tvTaskCustomerCommentsValue
            )
        } else {
            AppUtils.setAllVisibility(
                View.GONE,
                tvTaskCustomerComments,
                tvTaskCustomerCommentsValue,
                rbTaskCustomerRatingValue,
                tvTaskCustomerRating
            )
        }
        // Images are bound before the loader is hidden and the custom fields are built, which
        // makes populateCustomFields the last step of binding.
        bindReferenceImages(
            data
        )

        // Hides the loader
        llLoader!!.visibility =
            View.GONE
        // Populate custom fields
        populateCustomFields()
    }

    /*
     * (non-Javadoc)
     *
     * @see androidx.fragment.app.Fragment#onAttach(android.content.Context)
     */
    override fun onAttach(context: Context) {
        // The context is kept for later inflation, preference and formatting calls that take
        // mContext.
        mContext = context
        super.onAttach(context)
    }

    /*
     * (non-Javadoc)
     *
     * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container, as the fragment host attaches it; the cast
        // matches the ViewGroup that bindViews expects.
        val view = inflater
            .inflate(
            R.layout.fragment_task_details,
            container,
            false
        ) as ViewGroup
        // bindViews must come first: the animations, the locale and bindTaskData all depend on the
        // views and mLocale it sets.
        bindViews(view)
        startAnimations()
        // Whether the task delay is shown
        val userData = AppSettings.getUserData(mContext)
        // True only when showDelayTask equals 1; a null userExtras or delay setting along the
        // safe-call chain gives false.
        isTaskDelayedShown =
            userData.data.userExtras?.showDelaySetting?.showDelayTask == 1
        // Only the first task in the cached profile is shown. If the profile or its list is
        // missing or empty, no data is bound and the loader, which only bindTaskData hides, stays
        // visible.
        val taskProfile = DashboardCache.getTaskProfile(mContext)
        if (taskProfile != null && taskProfile.data != null && taskProfile.data.isNotEmpty() && taskProfile.data[0] != null) {
            bindTaskData(taskProfile.data[0])
        }
        return view
    }

    /**
     * Task Details fragment onDestroyView
     */
    override fun onDestroyView() {
        // Only delegates to the base class; the view fields are not cleared here.
        super.onDestroyView()
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    override fun onClick(v: View) {
        // Dispatches by view id; clicks from any other view fall through without action.
        when (v.id) {
            R.id.frag_task_details_tv_tracking_link_value -> openTrackingLink()
        }
    }

    /**
     * Holds the shared animation length in milliseconds, converted to Long at each YoYo call.
     */
    companion object {

        /**
         * ANIMATION_DURATION
         */
        private const val ANIMATION_DURATION = 700
    }
}
