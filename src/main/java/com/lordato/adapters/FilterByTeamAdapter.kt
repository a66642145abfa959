/*
 * Shows teams as checkbox rows and keeps one selected team for the owning FilterByTeamActivity.
 * onBindViewHolder compares each row's teamId with selectedTeam's, then checks the match and
 * darkens its text. It unchecks every other row and fades its text. A tap replaces selectedTeam,
 * passes it to setSelectedTeam on the activity and redraws every row, so the old check clears.
 * mContext is only set in onCreateViewHolder and is read during binding, so binding relies on a
 * holder having been created first.
 */
package com.lordato.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.lordato.activities.FilterByTeamActivity
import com.lordato.helpers.AppUtils
import com.lordato.helpers.ViewUtils
import com.lordato.models.userdata.Team
import com.wewe.manager.R

class FilterByTeamAdapter(private val mActivity: FilterByTeamActivity, val list: List<Team>,
                          private var selectedTeam: Team) : RecyclerView.Adapter<FilterByTeamAdapter.TeamViewHolder>() {

    private var mContext: Context? = null

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: TeamViewHolder, i: Int) {
        // The row index comes from holder.adapterPosition instead of the i parameter, and the same
        // j is reused by the click listener below.
        val j = holder.adapterPosition
        ViewUtils.setCheckBoxStyle(mContext, 0b011, holder.cbFilter)
        if (list[j].teamId == selectedTeam.teamId) {
            holder.cbFilter.isChecked = true
            holder.cbFilter.setTextColor(AppUtils.getColor(mActivity, R.color.black))
        } else {
            holder.cbFilter.isChecked = false
            holder.cbFilter.setTextColor(AppUtils.getColor(mActivity, R.color.black_50))
        }

        holder.cbFilter.text = list[j].teamName

        // The listener captures the j from this bind. notifyDataSetChanged rebinds all rows, so
        // the previously checked row is redrawn unchecked and the new listeners capture fresh
        // positions.
        holder.cbFilter.setOnClickListener {
            selectedTeam = list[j]
            mActivity.setSelectedTeam(selectedTeam)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        val context = parent.context
        mContext = context
        val inflater = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.item_filters, parent, false)
        return TeamViewHolder(view)
    }

    inner class TeamViewHolder constructor(itemViewRef: View) : RecyclerView.ViewHolder(itemViewRef) {
        val cbFilter : CheckBox

        init {

            cbFilter = itemView.findViewById(R.id.cbFilter)
        }
    }
}
