/*
 * Shows one merchant's contact details and activity report, and lets the user block or unblock,
 * delete or edit that merchant from a popup menu. onCreate reads the merchant id and name from the
 * launching intent into merchant, then requests the report; a successful report fills the fields,
 * records merchantStatus and replaces merchant with the server's id and name. merchantStatus
 * selects the menu title, the confirm message and the is_blocked value, so it must be loaded
 * before those actions mean anything. Blocking reloads the report, deleting returns a result to
 * the caller and finishes, and editing first fetches the full merchant record before opening the
 * edit screen.
 */
package com.lordato.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import com.lordato.helpers.ActivityNavigator
import com.lordato.helpers.AppUtils
import com.lordato.helpers.ViewUtils
import com.lordato.helpers.dialogs.ConfirmDialogHelper
import com.lordato.models.BaseModel
import com.lordato.models.MerchantDataModel.MerchantData
import com.lordato.models.MerchantDataModel.MerchantReport
import com.lordato.models.MerchantList.Merchant
import com.lordato.prefs.AppSettings
import com.lordato.prefs.TextFormatter
import com.lordato.retrofit2.ApiCallback
import com.lordato.retrofit2.ApiClient
import com.lordato.retrofit2.ApiError
import com.lordato.retrofit2.RequestParams
import com.lordato.utility.plugin.MaterialEditText
import com.wewe.manager.R

/**
 * The activity is its own click and menu listener, so the view ids in onClick and the menu item
 * ids in onMenuItemClick decide which action runs.
 */
class MerchantDetailsActivity : BaseActivity(), View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private lateinit var llBack: LinearLayout
    private lateinit var etMerchantId: MaterialEditText
    private lateinit var etMerchantEmail: MaterialEditText
    private lateinit var etMerchantPhone: MaterialEditText
    private lateinit var etMerchantStatus: MaterialEditText
    private lateinit var etMerchantCompanyAddress: MaterialEditText
    private lateinit var tvMerchantNameHeader: TextView
    private lateinit var llOptions: LinearLayout
    private lateinit var etMerchantTotalAgents: MaterialEditText
    private lateinit var etMerchantFailedTasks: MaterialEditText
    private lateinit var etMerchantCompletedTasks: MaterialEditText
    private lateinit var rbMerchantRating: RatingBar
    /**
     * Hidden when the report request fails and shown again once a report is bound, together with
     * llPreviewData.
     */
    private lateinit var btnViewAgents: Button
    private lateinit var llPreviewData: LinearLayout

    /**
     * Built first from the intent extras and rebuilt from every bound report; every request and
     * the agents screen read its userId.
     */
    private lateinit var merchant: Merchant
    // 0 = blocked, -1 = no status received, any other value = active
    private var merchantStatus: Int = -1

    /**
     * The order matters: views must be bound before listeners are set, and readIntentExtras must
     * run before loadPreviewData, because merchant is lateinit and reading it earlier throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_details)
        bindViews()
        setClickListeners()
        readIntentExtras()
        loadPreviewData()
    }

    /**
     * Only a status of exactly 1 selects the block message; 0, -1 and any other value select the
     * unblock message.
     */
    private fun showBlockConfirmDialog() {
        val confirmText: String = if (merchantStatus == 1) {
            getString(R.string.block_confirm_message)
        } else {
            getString(R.string.unblock_confirm_message)
        }

        val builder = ConfirmDialogHelper.ConfirmDialogBuilder(this)
        builder.setMessage(confirmText)
        builder.setPositiveText(R.string.confirm)
        builder.setNegativeText(R.string.cancel_text)
        builder.setCallback(object : ConfirmDialogHelper.ConfirmDialogCallback {
            override fun onConfirm() {
                val params = RequestParams.RequestParamsBuilder()
                params.add("access_token", AppSettings.getAccessToken(this@MerchantDetailsActivity))
                params.add("merchant_id", merchant.userId)
                // is_blocked comes from the same status == 1 test as the message, so the request
                // and the wording always switch together.
                if (merchantStatus == 1) {
                    params.add("is_blocked", 0)
                } else {
                    params.add("is_blocked", 1)
                }

                ApiClient.getService(this@MerchantDetailsActivity)
                        .blockMerchant(params.build().map)
                        .enqueue(object : ApiCallback<BaseModel>(this@MerchantDetailsActivity, true, true) {
                            override fun onSuccess(model: BaseModel) {
                                // Reloading the report refreshes merchantStatus, so the next menu
                                // title and dialog follow the new state.
                                loadPreviewData()
                                AppUtils.showSnackbar(this@MerchantDetailsActivity, model.message)
                            }

                            override fun onError(error: ApiError?) {

                                // Errors are only logged here; the screen keeps its current data.
                                Log.d("message",  error.toString());
                            }




                        })

            }

            override fun onCancel() {}
        })
        builder.build().show()
    }

    /**
     * Unlike blocking, deletion has one fixed message and does not depend on merchantStatus.
     */
    private fun showDeleteConfirmDialog() {
        val builder = ConfirmDialogHelper.ConfirmDialogBuilder(this)
        builder.setMessage(R.string.delete_confirm_message)
        builder.setPositiveText(R.string.confirm)
        builder.setNegativeText(R.string.cancel_text)
        builder.setCallback(object : ConfirmDialogHelper.ConfirmDialogCallback {
            override fun onConfirm() {
                val params = RequestParams.RequestParamsBuilder()
                params.add("access_token", AppSettings.getAccessToken(this@MerchantDetailsActivity))
                params.add("merchant_id", merchant.userId)

                ApiClient.getService(this@MerchantDetailsActivity)
                        .deleteMerchant(params.build().map)
                        .enqueue(object : ApiCallback<BaseModel>(this@MerchantDetailsActivity, true, true) {
                            override fun onSuccess(model: BaseModel) {
                                // The caller receives the server message and the deleted id
                                // through the result intent, so it can update its own list without
                                // asking the server again.
                                val args = Bundle()
                                args.putString("merchant_message", model.message)
                                args.putInt("deleted_merchant_id", merchant.userId!!)
                                val intent = Intent()
                                intent.putExtras(args)
                                setResult(Activity.RESULT_OK, intent)
                                // The screen closes at once, so nothing is reloaded after a
                                // delete.
                                finish()
                                overridePendingTransition(R.anim.left_in, R.anim.right_out)
                            }

                            override fun onError(error: ApiError?) {

                                Log.d("message",  error.toString());
                            }




                        })

            }

            override fun onCancel() {}
        })
        builder.build().show()
    }

    /**
     * The edit screen gets the full MerchantData fetched here, not the lighter Merchant held by
     * this activity, so nothing opens if the fetch fails.
     */
    private fun openEditMerchant() {
        val params = RequestParams.RequestParamsBuilder()
        params.add("access_token", AppSettings.getAccessToken(this@MerchantDetailsActivity))
        params.add("user_id", merchant.userId)

        ApiClient.getService(this@MerchantDetailsActivity)
                .getMerchantData(params.build().map)
                .enqueue(object : ApiCallback<MerchantData>(this@MerchantDetailsActivity, true, true) {
                    override fun onSuccess(model: MerchantData) {
                        val args = Bundle()
                        args.putParcelable("merchant_data", model)
                        ActivityNavigator.startActivity(this@MerchantDetailsActivity, AddMerchantActivity::class.java, args, false)
                    }

                    override fun onError(error: ApiError?) {

                        Log.d("message",  error.toString());
                    }




                })
    }

    /**
     * The request is made on behalf of the signed-in user; for a dispatcher (isDispatcher == 1)
     * the dispatcherUserId is sent as user_id instead of the own userId.
     */
    private fun loadPreviewData() {
        val userData = AppSettings.getUserData(this)
        val data = userData.data
        var userId = data.userId
        if (data.isDispatcher == 1) {
            userId = data.dispatcherUserId
        }

        val params = RequestParams.RequestParamsBuilder()
        params.add("access_token", AppSettings.getAccessToken(this))
        params.add("user_id", userId)
        params.add("merchant_id", merchant.userId)

        ApiClient.getService(this)
                .previewData(params.build().map)
                .enqueue(object : ApiCallback<MerchantReport>(this@MerchantDetailsActivity, false, true) {
                    override fun onSuccess(model: MerchantReport) {
                        bindMerchantReport(model)
                    }

                    // On failure the report panel and the agents button are hidden, so no stale or
                    // empty numbers stay on screen.
                    override fun onError(error: ApiError?) {
                        llPreviewData.visibility = View.GONE
                        Log.d("message",  error.toString());
                        btnViewAgents.visibility = View.GONE
                    }

                })
    }

    /**
     * Both values arrive as strings; the id is converted with AppUtils.parseInt before it is
     * stored in merchant.
     */
    private fun readIntentExtras() {
        val username = intent.getStringExtra("username")
        val merchantId = intent.getStringExtra("merchantid")
        merchant = Merchant(AppUtils.parseInt(merchantId), username)
    }

    private fun bindViews() {
        llBack = findViewById(R.id.merchant_details_ll_back)
        etMerchantId = findViewById(R.id.merchant_details__et_merchant_id)
        etMerchantEmail = findViewById(R.id.merchant_details__et_merchant_email)
        etMerchantPhone = findViewById(R.id.merchant_details__et_merchant_phone)
        etMerchantCompanyAddress = findViewById(R.id.merchant_details__et_merchant_company_address)
        etMerchantStatus = findViewById(R.id.merchant_details__et_merchant_status)
        tvMerchantNameHeader = findViewById(R.id.merchant_details_tv_merchant_name)
        llOptions = findViewById(R.id.merchant_details_ll_options)
        etMerchantTotalAgents = findViewById(R.id.merchant_details__et_merchant_total_agents)
        etMerchantFailedTasks = findViewById(R.id.merchant_details__et_merchant_failed_tasks)
        etMerchantCompletedTasks = findViewById(R.id.merchant_details__et_merchant_completed_tasks)
        rbMerchantRating = findViewById(R.id.merchant_details_merchnat_rb_rating)
        llPreviewData = findViewById(R.id.merchant_details__ll_view)
        btnViewAgents = findViewById(R.id.merchant_details_btn_view_agents)

        // These three labels are built through TextFormatter rather than set as plain strings.
        etMerchantTotalAgents
                .setFloatingLabelText(TextFormatter.formatLabel(this, getString(R.string.total_agents_caps), true, true))
        etMerchantCompletedTasks
                .setFloatingLabelText(TextFormatter.formatLabel(this, getString(R.string.completed_tasks_caps), true, true))
        etMerchantFailedTasks
                .setFloatingLabelText(TextFormatter.formatLabel(this, getString(R.string.failed_tasks_caps), true, true))


    }

    /**
     * Fills every field from the report, then replaces merchant so later calls use the id returned
     * by the server rather than the one from the intent.
     */
    private fun bindMerchantReport(report: MerchantReport) {
        etMerchantEmail.setText(report.data.email)
        etMerchantPhone.setText(report.data.phone)
        etMerchantCompanyAddress.setText(report.data.address)
        etMerchantId.setText(report.data.merchantId.toString())
        tvMerchantNameHeader.setText(report.data.firstName)
        // A missing isActive becomes -1; neither branch below runs then, so the status field keeps
        // whatever text it had.
        merchantStatus = report.data.isActive ?: -1
        if (merchantStatus == 0) {
            etMerchantStatus.setText(getString(R.string.merchant_blocked))
            etMerchantStatus.setTextColor(ContextCompat.getColor(this, R.color.status_canceled))
        } else if (merchantStatus != -1) {
            etMerchantStatus.setText(getString(R.string.active_text))
            etMerchantStatus.setTextColor(ContextCompat.getColor(this, R.color.status_successful))
        }

        // Runs on every bound report, including the reload after a block or unblock.
        setupFieldValidation()

        llPreviewData.visibility = View.VISIBLE
        etMerchantTotalAgents.setText(report.data.totalAgents.toString())
        etMerchantFailedTasks.setText(report.data.failedTask.toString())
        etMerchantCompletedTasks.setText(report.data.completedTask.toString())
        // The report rating is converted to Float because RatingBar.rating takes a Float.
        rbMerchantRating.rating = report.data.merchantRating.toFloat()

        btnViewAgents.visibility = View.VISIBLE

        merchant = Merchant(report.data.merchantId, report.data.firstName)
    }

    /**
     * Applies the same ViewUtils setting, with the argument 0, to each of the eight report fields.
     */
    private fun setupFieldValidation() {
        ViewUtils.configureEditTexts(this, 0, etMerchantId)
        ViewUtils.configureEditTexts(this, 0, etMerchantEmail)
        ViewUtils.configureEditTexts(this, 0, etMerchantPhone)
        ViewUtils.configureEditTexts(this, 0, etMerchantStatus)
        ViewUtils.configureEditTexts(this, 0, etMerchantCompanyAddress)
        ViewUtils.configureEditTexts(this, 0, etMerchantCompletedTasks)
        ViewUtils.configureEditTexts(this, 0, etMerchantFailedTasks)
        ViewUtils.configureEditTexts(this, 0, etMerchantTotalAgents)
    }

    private fun setClickListeners() {
        AppUtils.setAllOnClickListeners(this, llBack, llOptions, btnViewAgents)
    }

    /**
     * Clicks from views whose ids are not listed are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.merchant_details_ll_back -> onBackPressed()
            R.id.merchant_details_ll_options -> showOptionsMenu(v)
            R.id.merchant_details_btn_view_agents -> openAllAgents()
        }
    }

    /**
     * The menu is inflated fresh on every tap, so its block title always matches the current
     * merchantStatus.
     */
    private fun showOptionsMenu(v: View) {
        val popupMenu = PopupMenu(this, v, 0, 0, R.style.appPopupMenu)
        val inflater = popupMenu.menuInflater
        inflater.inflate(R.menu.menu_merchant_details, popupMenu.menu)

        popupMenu.setOnMenuItemClickListener(this)
        popupMenu.show()

        val menu = popupMenu.menu

        // The item at index 1 is retitled after show(); for status -1 or any value other than 0
        // and 1 the title from the menu resource stays.
        if (merchantStatus == 1) {
            menu.getItem(1).setTitle(R.string.block_merchant)
        } else if (merchantStatus == 0) {
            menu.getItem(1).setTitle(R.string.unblock_merchant)
        }
    }

    /**
     * Returns true for every item, so each click counts as handled even when its id matches none
     * of the cases.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_block_merchant -> showBlockConfirmDialog()
            R.id.menu_delete_merchant -> showDeleteConfirmDialog()
            R.id.menu_edit_merchant -> openEditMerchant()
        }
        return true
    }

    /**
     * The whole Merchant object is passed as a Parcelable under the key "merchant_id", not a bare
     * number.
     */
    private fun openAllAgents() {
        val intent = Intent(this, AllAgentsActivity::class.java)
        val args = Bundle()
        args.putParcelable("merchant_id", merchant)
        intent.putExtras(args)
        startActivity(intent)
    }
}
