/*
 * Lists the signed-in user's merchants and filters them live as the user types in the search box.
 * onCreate binds views, loads user data, then requests merchants; the success callback keeps the
 * response in mAllMerchantData and shows it. filterMerchants always works from that stored
 * response, so searching does nothing until a fetch has succeeded. A result from a child screen
 * clears the search, fetches again and stores the deleted merchant id. Going back hands
 * is_merchant_updated and that id to the caller.
 */
package com.lordato.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordato.adapters.MerchantAdapter
import com.lordato.helpers.ActivityNavigator
import com.lordato.helpers.AppUtils
import com.lordato.models.merchantDetails.AllMerchants
import com.lordato.models.merchantDetails.Data
import com.lordato.models.merchantDetails.Merchants
import com.lordato.models.userdata.UserData
import com.lordato.prefs.AppSettings
import com.lordato.retrofit2.ApiCallback
import com.lordato.retrofit2.ApiClient
import com.lordato.retrofit2.ApiError
import com.lordato.retrofit2.CommonParams
import com.wewe.manager.R

/**
 * isMerchantUpdated and merchantId hold the outcome of child screens until onBackPressed passes
 * them to the caller.
 */
class AllMerchantActivity : BaseActivity(), View.OnClickListener {

    private lateinit var merchantList: ArrayList<Merchants>
    private lateinit var searchedMerchantsList: ArrayList<Merchants>
    private lateinit var etSearchMerchant: EditText
    private lateinit var ivRemoveSearch: ImageView
    private lateinit var allMerchantAdapter: MerchantAdapter
    private lateinit var rvAllMerchant: RecyclerView
    private lateinit var llBack: LinearLayout
    private lateinit var ivCross: ImageView
    private var merchantId: Int? = null
    private var isMerchantUpdated = false
    private lateinit var llAddMerchant: LinearLayout

    private var mUserData: UserData? = null
    private var mAllMerchantData: Data? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_merchant)
        bindViews()
        mUserData = AppSettings.getUserData(this)
        fetchMerchants()
        setupListeners()
        // A message passed in by the launching screen is shown once, right after setup.
        intent.getStringExtra("merchant_message")?.let { AppUtils.showSnackbar(this, it) }
    }

    private fun fetchMerchants() {
        // A new list on every call, so a refetch replaces the shown merchants rather than adding
        // to them.
        merchantList = ArrayList()
        val builder = CommonParams.Builder()
        builder.add("access_token", AppSettings.getAccessToken(this))
        // The !! requires user data to be stored in AppSettings before this screen opens.
        builder.add("user_id", mUserData!!.data.userId)
        val params = builder.build().map
        val client = ApiClient.getApi(this)
        val call =
            client.getMerchantDetailsWithPagination(params)
        call.enqueue(object : ApiCallback<AllMerchants>(this@AllMerchantActivity, true, true)  {
            override fun onSuccess(allMerchants: AllMerchants) {
                // Kept so filterMerchants can rebuild matches from the full response, not from the
                // shown list.
                mAllMerchantData = allMerchants.data
                for (i in 0 until allMerchants.data.merchant.size) {
                    merchantList.add(allMerchants.data.merchant[i])
                }
                setupRecyclerView(merchantList)
            }

            // A failed request is only logged; the list stays as it was.
            override fun onFailure(error: ApiError?) {
                Log.d("message", error.toString())
            }
        })
    }

    private fun handleResultIntent(data: Intent) {
        data.extras?.let { extras ->
            val message = extras.getString("merchant_message").toString()
            // Bundle.getInt returns 0 when the key is absent, so a result without an id stores 0
            // here.
            merchantId = extras.getInt("deleted_merchant_id")
            AppUtils.showSnackbar(this, message)
        }
    }

    private fun bindViews() {
        etSearchMerchant = findViewById(R.id.activity_all_merchant_et_search)
        ivRemoveSearch = findViewById(R.id.activity_all_merchants_iv_remove_search)
        llBack = findViewById(R.id.activity_all_merchants_ll_back)
        // Same view id as ivRemoveSearch, so both fields point to one view; the click listener is
        // attached through ivCross.
        ivCross = findViewById(R.id.activity_all_merchants_iv_remove_search)
        llAddMerchant = findViewById(R.id.activity_all_merchants_ll_add_merchant)
    }

    // An empty query lists all merchants; otherwise match on username, email or phone
    private fun filterMerchants(text: String) {
        searchedMerchantsList = ArrayList()
        if (mAllMerchantData != null) {
            if ("".equals(text, ignoreCase = true)) {
                searchedMerchantsList.clear()
                for (i in 0 until mAllMerchantData!!.merchant.size) {
                    searchedMerchantsList.add(mAllMerchantData!!.merchant[i])
                }
                setupRecyclerView(searchedMerchantsList)
            } else {
                searchedMerchantsList.clear()
                for (i in 0 until mAllMerchantData!!.merchant.size) {
                    if (mAllMerchantData!!.merchant[i].username.contains(text, ignoreCase = true)
                        || mAllMerchantData!!.merchant[i].email.contains(text, ignoreCase = true)
                        || mAllMerchantData!!.merchant[i].phone.contains(text, ignoreCase = true)
                    ) {
                        searchedMerchantsList.add(mAllMerchantData!!.merchant[i])
                    }
                }
            }
            setupRecyclerView(searchedMerchantsList)
        }
    }

    /**
     * Builds a new layout manager and adapter on each call instead of updating the existing
     * adapter.
     */
    private fun setupRecyclerView(merchantList: ArrayList<Merchants>) {
        rvAllMerchant = findViewById(R.id.rvAllMerchant)
        rvAllMerchant.layoutManager = LinearLayoutManager(this)
        allMerchantAdapter = MerchantAdapter(merchantList, this)
        rvAllMerchant.adapter = allMerchantAdapter
    }

    private fun setupListeners() {
        AppUtils.setAllOnClickListeners(this, llBack, ivCross, llAddMerchant)
        etSearchMerchant.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {
                // The clear icon shows only while the box holds text.
                if (editable.toString().isEmpty()) {
                    ivRemoveSearch.visibility = View.GONE
                } else {
                    ivRemoveSearch.visibility = View.VISIBLE
                }
                filterMerchants(editable.toString())
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 550 is handled; any other result is ignored.
        if (requestCode == 550 && resultCode == RESULT_OK) {
            isMerchantUpdated = true
            // Clearing the text fires the watcher, which also resets the filter.
            etSearchMerchant.setText("")
            ivRemoveSearch.visibility = View.GONE
            fetchMerchants()
            // The !! requires the child screen to return an Intent along with RESULT_OK.
            handleResultIntent(data!!)
        }
    }

    /**
     * Always reports RESULT_OK, with the update flag and the last deleted merchant id, which is
     * null if none was received.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("is_merchant_updated", isMerchantUpdated)
        intent.putExtra("deleted_merchant_id", merchantId)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.activity_all_merchants_ll_back -> {
                AppUtils.hideKeyboardFromFocus(this)
                // Back through the toolbar returns the same result as the system back button.
                onBackPressed()
            }

            R.id.activity_all_merchants_iv_remove_search -> {
                // The text watcher reacts to this by hiding the icon and showing all merchants
                // again.
                etSearchMerchant.setText("")
            }

            R.id.activity_all_merchants_ll_add_merchant -> {
                ActivityNavigator.navigateTo(this, AddMerchantActivity::class.java)
            }
        }
    }
}
