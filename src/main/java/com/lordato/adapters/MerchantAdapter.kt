/*
 * Lists merchants as rows that show the username and email. Tapping a row opens
 * MerchantDetailsActivity for a result with the merchant's username and id. Tapping the call area
 * opens the phone dialer with the merchant's number. Both actions look up the merchant from
 * holder.adapterPosition at click time and do nothing when it is negative. mContext is cast to
 * Activity for navigation and for the error dialog, so the adapter needs an Activity as its
 * context.
 */
package com.lordato.adapters

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordato.activities.MerchantDetailsActivity
import com.lordato.helpers.ActivityNavigator
import com.lordato.helpers.AppUtils
import com.lordato.helpers.dialogs.AlertDialogHelper
import com.lordato.models.merchantDetails.Merchants
import com.wewe.manager.R

class MerchantAdapter(
    allMerchantList: ArrayList<Merchants>,
    private var mContext: Context

) : RecyclerView.Adapter<MerchantAdapter.MerchantViewHolder>() {

    /**
     * This holds the same list object the caller passed in, not a copy, so changes the caller
     * makes to that list show here after a notify call.
     */
    private var allMerchantArrayList: ArrayList<Merchants> = allMerchantList

    private fun openMerchantDetails(holder: MerchantViewHolder) {
        // adapterPosition is -1 (RecyclerView.NO_POSITION) while the holder is being removed or
        // its position is pending after a data change, and indexing with it would throw.
        if (holder.adapterPosition < 0) {
            return
        }
        val merchants = allMerchantArrayList[holder.adapterPosition]
        val bundle = Bundle()
        bundle.putString("username", merchants.username)
        bundle.putString("merchantid", merchants.id.toString())
        // The id is stored as a String under "merchantid". Request code 550 is the code the
        // calling Activity receives back in onActivityResult.
        ActivityNavigator.startActivityForResult(mContext as Activity, MerchantDetailsActivity::class.java, 550, bundle)
    }

    private fun callMerchant(holder: MerchantViewHolder) {
        if (!AppUtils.isMultiClickAllowed()) {
            return
        }
        if (holder.adapterPosition < 0) {
            return
        }
        try {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call, so
            // no call permission is needed.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", allMerchantArrayList[holder.adapterPosition].phone, null))
            mContext.startActivity(callIntent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            val error = mContext.getString(R.string.unable_to_perform_call_operation)
            val builder = AlertDialogHelper.AlertDialogBuilder(mContext as Activity)
            builder.setMessage(error)
            builder.build().show()
        }
    }

    override fun getItemCount(): Int {
        return allMerchantArrayList.size
    }

    override fun onBindViewHolder(holder: MerchantViewHolder, position: Int) {
        val posi = holder.adapterPosition

        holder.merchantName.text = allMerchantArrayList[posi].username

        //email
        holder.merChantEmail.text = allMerchantArrayList[posi].email

        // Listeners are set again on every bind and replace the earlier ones. Because the helpers
        // read the position when clicked, a recycled holder still acts on the row it currently
        // shows.
        holder.rlCall.setOnClickListener {
            callMerchant(holder)
        }

        holder.itemView.setOnClickListener {
            openMerchantDetails(holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MerchantViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_all_merchant_list, parent, false)
        return MerchantViewHolder(v)
    }

    class MerchantViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val merchantName: TextView
        val merChantEmail: TextView
        val rlCall: RelativeLayout

        init {
            merchantName = itemView.findViewById<View>(R.id.merchant_item_tv_name) as TextView
            merChantEmail = itemView.findViewById<View>(R.id.merchant_item_tv_email) as TextView
            rlCall = itemView.findViewById<View>(R.id.merchant_item_rl_call) as RelativeLayout
        }
    }
}
