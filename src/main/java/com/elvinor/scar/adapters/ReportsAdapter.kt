/*
 * Shows report items in a RecyclerView, opens the tapped report, and deletes reports after the
 * user confirms. Each row uses the online or the offline layout, picked by getItemViewType. On a
 * tap, the shared listener reads the ReportItem from the view tag set in onBindViewHolder, copies
 * the filtered flag into MixManager, and loads a ReportLoaderFragment. deleteItem refuses linked
 * or non-editable reports with a message dialog. Otherwise it asks for confirmation, removes the
 * report on a worker thread, and returns to the UI thread to reload through the parent fragment or
 * drop the row from the local list.
 */
package com.elvinor.scar.adapters

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.elvinor.reports.ReportHandler
import com.elvinor.scar.R
import com.elvinor.scar.fragments.ReportLoaderFragment
import com.elvinor.scar.fragments.ScarListFragment
import com.elvinor.scar.models.ReportItem
import com.elvinor.scar.utils.MixManager
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.Utils

import kotlin.concurrent.thread

/**
 * mValues is the list the rows show. When father is null, deleteItem changes this list in place;
 * when father is given, it asks father to reload the list instead.
 */
class ReportsAdapter(
    private val mValues: ArrayList<ReportItem>,
    private val father: ScarListFragment<ReportItem>? = null
) :
    RecyclerView.Adapter<ReportsAdapter.ViewHolder>() {

    /**
     * Copied into MixManager on every row tap, so setFiltered takes effect from the next tap
     * onward.
     */
    private var isFiltered = false

    /**
     * One listener serves all rows. It reads the item from the view tag set during binding and
     * asserts isEditable non-null with !!.
     */
    private val mOnClickListener = View.OnClickListener { v ->
        val item = v.tag as ReportItem
        Scar.getInstance()?.showActionBar()
        if (isFiltered) {
            MixManager.setIsFiltered(true)
        } else {
            MixManager.setIsFiltered(false)
        }
        if (item.isLinkedReport) {
            // For a linked report, the fragment opens the linked report and also receives the
            // item's own id as its third argument.
            val fragment = ReportLoaderFragment.newInstance(
                item.getLinkedReport()!!,
                item.isEditable!!,
                item.id
            )
            Scar.getInstance().loadFragment(fragment, ReportLoaderFragment.TAG, true)
        } else {
            val fragment = ReportLoaderFragment.newInstance(
                item.id,
                item.isEditable!!
            )
            Scar.getInstance().loadFragment(fragment, ReportLoaderFragment.TAG, true)
        }
    }

    fun setFiltered(filtered: Boolean) {
        isFiltered = filtered
    }

    /**
     * Positions outside the list are ignored. Every path that keeps the item (refused, cancelled
     * or failed) calls notifyItemChanged, so that row is bound again from the unchanged data.
     */
    fun deleteItem(position: Int) {
        if (position < 0 || position >= mValues.size)
            return

        val item = this.mValues[position]

        // Linked reports are never removed here; the user only sees a cancelable message.
        if (item.isLinkedReport) {
            notifyItemChanged(position)
            val builder = AlertDialog.Builder(Scar.getInstance())
            builder.setTitle("")
            builder.setCancelable(true)
            builder.setMessage(R.string.Can_not_remove_a_linked_report)
            builder.setPositiveButton(R.string.Ok) { _, _ ->
                //Do Nothing
            }
            builder.show()
            return
        }

        if (!item.isEditable!!) {
            notifyItemChanged(position)
            val builder = AlertDialog.Builder(Scar.getInstance())
            builder.setTitle("")
            builder.setCancelable(true)
            builder.setMessage(R.string.You_not_allowed_to_delete_report)
            builder.setPositiveButton(R.string.Ok) { _, _ ->
                //Do Nothing
            }
            builder.show()
            return
        }

        val builder = AlertDialog.Builder(Scar.getInstance())
        // hasChildren only changes the warning text; the removal steps are the same either way.
        if (item.hasChildren!!) {
            builder.setMessage(R.string.Remove_report_linked)
        } else {
            builder.setMessage(R.string.Are_you_sure_to_remove)
        }
        builder.setTitle("")
        // The dialog cannot be dismissed by cancelling, so either the Yes handler or the No
        // handler runs.
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.Yes_delete) { _, _ ->
            Scar.getInstance()?.showAppProgress()
            // ReportHandler.remove runs off the main thread. Its result is handled in
            // runOnUiThread because the progress view and the adapter notifications must be
            // touched on the UI thread.
            thread(start = true) {
                val res = ReportHandler.instance().remove(item.id)
                Scar.getInstance().runOnUiThread {
                    Scar.getInstance().hideAppProgress()
                    if (res) {
                        if (father != null) {
                            father.refreshList()
                        } else {
                            // notifyItemRangeChanged binds the rows after the removed one again,
                            // so their odd/even colours follow their new positions. Example:
                            // removing position 2 from 5 items leaves 4, so positions 2 and 3
                            // (count 4 - 2 = 2) are bound again.
                            mValues.removeAt(position)
                            this.notifyItemRemoved(position)
                            this.notifyItemRangeChanged(position, mValues.size - position)
                        }
                    } else {
                        // Removal failed: the row is bound again unchanged.
                        this.notifyItemChanged(position)
                    }
                }
            }
        }
        builder.setNegativeButton(R.string.No_cancel) { _, _ ->
            this.notifyItemChanged(position)
        }
        builder.show()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        when (viewType) {
            // Type 0 (online) gets the online layout; any other value gets the offline layout,
            // matching getItemViewType.
            0 ->
                return ViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_element_reports, parent, false)
                )
            else ->
                return ViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_element_reports_offline, parent, false)
                )
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows alternate colours by position: position 3 gets reports_row_odd and position 4 gets
        // reports_row_even.
        if (position % 2 != 0) {
            holder.layout.setBackgroundColor(
                ContextCompat.getColor(
                    Scar.getInstance(),
                    R.color.reports_row_odd
                )
            )
        } else {
            holder.layout.setBackgroundColor(
                ContextCompat.getColor(
                    Scar.getInstance(),
                    R.color.reports_row_even
                )
            )
        }

        val item = mValues[position]
        val title = item.title()
        val authorName = Scar.getInstance().getString(R.string.Author_report, item.author.name)
        // Offline items take an offline icon by kind. For online items, the linked-report type is
        // tested before the plain kinds, so a linked report of any other type falls through to the
        // kind checks. -1 means no icon matched.
        val image = when {
            item.offline() -> when {
                item.isTeamReport -> R.drawable.ic_team_report_offline
                item.isPlayerReport -> R.drawable.ic_player_report_offline
                item.isMatchReport -> R.drawable.ic_match_report_offline
                else -> -1
            }
            item.isLinkedReport && item.linkedReportType == "RPT_MATCH" -> R.drawable.ic_player_link_match
            item.isLinkedReport && item.linkedReportType == "RPT_TEAM_ASSESSMENT" -> R.drawable.ic_player_link_team
            item.isTeamReport -> R.drawable.ic_team_report
            item.isPlayerReport -> R.drawable.ic_player_report
            item.isMatchReport -> R.drawable.ic_match_report
            else -> -1
        }
        // When image is -1, the thumbnail is not set at all.
        if (image != -1)
            holder.mImageView.setImageResource(image)

        holder.mTitle.text = title
        // lastModified is nullable, so the safe call skips it when the inflated layout lacks that
        // view.
        if (!item.offline()) {
            holder.lastModified?.text = Scar.getInstance()
                .getString(R.string.Last_modified, Utils.getShortDateWithYear(item.lastUpdateUTC))
        }
        holder.mSubtitle.text =
            if (item.offline()) Scar.getInstance().getString(R.string.Created_in_offlineMode) else authorName
        if (item.offline()) {
            holder.status.visibility = View.VISIBLE
            holder.status.setImageResource(R.drawable.ic_offline)
        } else {
            // An online report that ReportHandler marks as modified shows the not-synced icon,
            // replaces the author line with a not-synchronized text, and clears the date.
            if (!ReportHandler.instance().modified(item.id)) {
                holder.status.visibility = View.GONE
            } else {
                holder.status.visibility = View.VISIBLE
                holder.status.setImageResource(R.drawable.ic_not_sync)
                holder.mSubtitle.text = Scar.getInstance().getString(R.string.Not_synchronized)
                holder.lastModified?.text = ""
            }
        }
        // The checks run in order, so the first true flag wins: managers, then group, then
        // organization; if none is set, the lock icon is shown.
        if (item.isPermissionManagers) {
            holder.permission.setImageResource(R.drawable.ic_shared)
        } else if (item.isPermissionGroup) {
            holder.permission.setImageResource(R.drawable.ic_public)
        } else if (item.isPermissionOrganization) {
            holder.permission.setImageResource(R.drawable.ic_organizzazione)
        } else {
            holder.permission.setImageResource(R.drawable.ic_lock)
        }

        with(holder.mView) {
            // The tag links the row view to its item for the shared click listener.
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = mValues[position]
        // 1 for offline items and 0 for online items; onCreateViewHolder maps these to layouts.
        return if (item.offline()) {
            1
        } else {
            0
        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Looks up the row's child views once per inflated layout. lastModified is nullable because
     * that view may be missing from the layout.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val layout: ConstraintLayout = mView.findViewById(R.id.playerLayout)
        val mTitle: TextView = mView.findViewById(R.id.title)
        val mImageView: ImageView = mView.findViewById(R.id.thumb)
        val mSubtitle: TextView = mView.findViewById(R.id.subtitle)
        var lastModified: TextView? = mView.findViewById(R.id.lastModified)
        val permission: ImageView = mView.findViewById(R.id.iconPermission)
        val status: ImageView = mView.findViewById(R.id.iconStatus)

        override fun toString(): String {
            return super.toString() + " '" + mTitle.text + "'"
        }
    }
}
