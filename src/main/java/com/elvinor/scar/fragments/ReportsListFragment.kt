/*
 * Shows the signed-in user's scouting reports in a swipe-to-delete list, built on the paging and
 * loading flow of ScarListFragment. Cached entries come in through addOfflineData: entries still
 * marked offline go straight into reports, and the rest wait in localReports. As server items
 * arrive, insertElement matches each one against localReports to decide its sync state and which
 * timestamp to keep. Dialogs set a single reportType filter in jsonFilter, then empty the list and
 * call loadData again. On first use it can also show a one-time hint pointing at the new-report
 * button.
 */
package com.elvinor.scar.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import com.elvinor.reports.ReportEntry
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.adapters.ReportsAdapter
import com.elvinor.scar.controls.SwipeToDelete
import com.elvinor.scar.ftexp.FirstTimeExpView
import com.elvinor.scar.ftexp.WyFocusShape
import com.elvinor.scar.models.Author
import com.elvinor.scar.models.FilterReportType
import com.elvinor.scar.models.LinkedReport
import com.elvinor.scar.models.MatchReport
import com.elvinor.scar.models.Player
import com.elvinor.scar.models.ReportItem
import com.elvinor.scar.models.ReportVisibility
import com.elvinor.scar.models.Team
import com.elvinor.wybase.config.ElvinorApplication
import me.toptas.fancyshowcase.FancyShowCaseView
import org.json.JSONObject

open class ReportsListFragment : ScarListFragment<ReportItem>() {
    /**
     * Built on the reports list at construction, so later code must change that list in place, not
     * replace it, or the adapter stops seeing updates.
     */
    var adapter: ReportsAdapter = ReportsAdapter(reports, this)

    override val TAG: String = "ReportsListFragment"
    override var mTitle: String = ""
    /**
     * Default endpoint; the player factory in the companion object replaces it with a per-player
     * path before the fragment loads.
     */
    override var urlToCall: String = "v2/scoutingarea/reports"
    /**
     * Each item from the server response is mapped straight onto ReportItem with the Gson instance
     * from the base class.
     */
    override fun parseJson(jsonObject: JSONObject): ReportItem {
        return gson.fromJson(jsonObject.toString(), ReportItem::class.java)
    }

    override val hasActionBarButtons: Boolean = true
    override val hasNewReportMenuItem: Boolean = true
    /**
     * Kept so that onPause can hide the hint if it is still on screen.
     */
    private var fteNewReport: FancyShowCaseView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The hint appears only when the activity did not handle an incoming intent and no hint
        // with the key NEWREPORT has been recorded as shown.
        if (hasNewReportMenuItem) {
            val mainActivity = activity as MainActivity
            if (!mainActivity.hadHandledAnIntent) {
                if (!FancyShowCaseView.isShownBefore(activity!!, "NEWREPORT")) {
                    Handler().postDelayed({
                        // This is checked again after the three-second delay, because the user may
                        // have logged out or the fragment may have left its activity by then.
                        if (ElvinorApplication.getInstance().isLoggedIn && activity != null) {

                            fteNewReport = FirstTimeExpView(
                                    activity!!,
                                    "NEWREPORT",
                                    activity!!.findViewById(R.id.newReport),
                                    R.string.Fte_new_report_title,
                                    R.string.Fte_new_report_desc,
                                    WyFocusShape.CIRCLE,
                                    R.color.kBlueColor
                            ).create()

                            fteNewReport?.show()
                        }
                    }, 3 * 1000.toLong())

                }
            }
        }
    }

    override fun initializeAdapter() {
        // Also true when reports is null, in which case clear is a no-op.
        if (reports?.isEmpty() != true) {
            reports?.clear()
            adapter.notifyDataSetChanged()
        }
        recyclerView!!.adapter = adapter

        // swipe action (delete)
        val swipeHelper = ItemTouchHelper(SwipeToDelete(adapter))
        // Swipes are handled by SwipeToDelete, which gets the same adapter.
        swipeHelper.attachToRecyclerView(recyclerView)
    }

    override fun addDataOnAdapter(insertedFromIdx: Int, insertedToIdx: Int) {
        adapter.notifyItemRangeInserted(insertedFromIdx, insertedToIdx)
    }

    override fun notifyDataSetChanged() {
        adapter.notifyDataSetChanged()
    }

    override fun insertElement(obj: ReportItem) {
        // The lookup depends on how ReportItem defines equality. A server item matches a cached
        // copy only if they compare equal.
        val idx = localReports.indexOf(obj)
        if (idx >= 0) {
            val currReport = localReports.get(idx)
            val objLastUp = obj.lastUpdateUTC
            val localLastUp = currReport.lastUpdateUTC

            // If either timestamp is null, synched is left as parsed. Example: server 100 and
            // local 150 give synched = false and lastUpdateUTC = 150. Equal values give synched =
            // true.
            if (objLastUp != null && localLastUp != null) {
                if (objLastUp < localLastUp) {
                    obj.synched = false
                } else {
                    obj.synched = true
                }
                if (localLastUp > objLastUp) {
                    obj.lastUpdateUTC = localLastUp
                }
            }
        } else {
            // No cached copy exists, so the server item counts as in sync.
            obj.synched = true
        }

        reports.add(obj)
    }

    override fun addOfflineData(objects: ArrayList<ReportEntry>): Int {
        // Emptied on each call so that insertElement compares only against the latest cache.
        localReports.clear()
        for (obj in objects) {
            var report: MatchReport? = null
            var teamReport: Team? = null
            var playerReport: Player? = null
            val matchReport = obj.match

            val teamEntry = obj.team
            val playerEntry = obj.player

            // Only one kind of body is kept per entry. A match wins over a team, and a team wins
            // over a player.
            if (matchReport != null)
                report = MatchReport.from(matchReport)
            else if (teamEntry != null)
                teamReport = Team.from(teamEntry)
            else if (playerEntry != null)
                playerReport = Player.from(playerEntry)
            val linkedEntry = obj.linkedReport
            var linkedReport: LinkedReport? = null
            if (linkedEntry != null) {
                linkedReport = LinkedReport.from(linkedEntry)
            }

            val reportItemEntry: ReportItem = ReportItem(
                obj.id,
                obj.type,
                Author(obj.author.id, obj.author.name),
                report,
                null,
                linkedReport,
                ReportVisibility(
                        obj.visibility.group,
                        obj.visibility.subgroup,
                        JSONObject()
                ),
                teamReport,
                playerReport,
                obj.lastUpdateUTC,
                obj.isEditable,
                false,
                if (obj.offline) obj.placeholder else null
            )

            // Offline entries skip the server merge and are shown at once. Because each one goes
            // in at index 0, they appear in the reverse of their cache order.
            if (obj.offline) {
                reports.add(0, reportItemEntry)
            } else {
                localReports.add(reportItemEntry)
            }

        }
        // Counts the offline entries. For example, 5 entries with 2 offline leave 3 in
        // localReports and return 2.
        return objects.size - localReports.size
    }

    override fun askForFilters() {
        val activity = activity as MainActivity
        try {
            val items = ArrayList<CharSequence>()
            val types = ArrayList<FilterReportType>()
            items.add(activity.getString(R.string.Filter_by_player))
            items.add(activity.getString(R.string.Filter_by_match))
            items.add(activity.getString(R.string.Filter_by_team))
            // Cancel sits at index 3. The three types line up with indices 0 to 2.
            items.add(activity.getString(R.string.Cancel))

            types.add(FilterReportType.PLAYER)
            types.add(FilterReportType.MATCH)
            types.add(FilterReportType.TEAM)

            val seqItems = items.toTypedArray()

            val builder = AlertDialog.Builder(activity)
            builder.setItems(seqItems) { _, which ->
                // The last item is "Cancel" and sits past the end of types, so it does not filter
                // or reload the list.
                if (which < types.size) {
                    adapter.setFiltered(true)
                    // A new filter drops any search text and any earlier filter, and then the list
                    // is reloaded from empty.
                    searchStr = ""

                    jsonFilter = JSONObject()
                    jsonFilter?.put("reportType", types[which].key)

                    activity.invalidateOptionsMenu()

                    super.emptyList()
                    loadData()
                }
            }
            builder.show()
        } catch (ex: Exception) {
            // Any failure while building or showing the dialog is logged, and the list stays as it
            // was.
            Log.w(TAG, "Exception in fragmentLimit: " + ex.message)
        }

    }

    override fun askOnActiveFilters() {
        val activity = activity as MainActivity
        try {
            val items = ArrayList<CharSequence>()
            val types = ArrayList<FilterReportType>()

            // Needs an active filter. A null jsonFilter or a missing reportType key throws, and
            // the catch below handles it.
            val currentFilter = jsonFilter!!.getString("reportType")
            if (currentFilter != "player") {
                items.add(activity.getString(R.string.Filter_by_player))
                types.add(FilterReportType.PLAYER)
            }

            if (currentFilter != "match") {
                items.add(activity.getString(R.string.Filter_by_match))
                types.add(FilterReportType.MATCH)
            }

            if (currentFilter != "team") {
                items.add(activity.getString(R.string.Filter_by_team))
                types.add(FilterReportType.TEAM)
            }
            items.add(activity.getString(R.string.Show_all_results))
            items.add(activity.getString(R.string.Cancel))
            val seqItems = items.toTypedArray()

            val builder = AlertDialog.Builder(activity)

            builder.setItems(seqItems) { _, which ->

                when {
                    which < types.size -> {
                        // Switching type does not call setFiltered, so the adapter stays in its
                        // filtered state.
                        searchStr = ""


                        jsonFilter = JSONObject()
                        jsonFilter?.put("reportType", types[which].key)

                        activity.invalidateOptionsMenu()

                        super.emptyList()
                        loadData()
                    }
                    // Reached only when two types remain, so index 2 is Show all results. Choosing
                    // Cancel matches no branch and does nothing.
                    which == 2 -> {
                        clearFilters()
                    }
                }
            }
            builder.show()
        } catch (ex: Exception) {
            Log.w(TAG, "Exception in fragmentLimit: " + ex.message)
        }

        // Runs as soon as the dialog is shown, without waiting for the user's choice.
        hideAllProgressBar()
    }

    override fun clearFilters() {
        adapter.setFiltered(false)
        // Turns off the adapter's filtered state before results are cleared. The menu is then
        // rebuilt so the filter actions can update.
        clearResults(true, true)
        activity?.invalidateOptionsMenu()
    }

    override fun onPause() {
        super.onPause()
        // Hides a hint that is still showing when the screen goes to the background.
        fteNewReport?.hide()
    }

    companion object {

        @JvmStatic
        fun newInstance(newTitle: String): ReportsListFragment {
            val fragment = ReportsListFragment()
            fragment.mTitle = newTitle
            return fragment
        }

        fun newInstance(playerId: Int?): ReportsListFragment? {
            val fragment = ReportsListFragment()
            // The player id goes into the path as written, and the title is left empty.
            fragment.urlToCall = "v2/scoutingarea/playerreports/reportsByPlayer/$playerId"
            return fragment
        }
    }


}
