/*
 * Shows a list of per-player report summaries loaded from the reportsByPlayer endpoint and lets
 * the user filter it. Its overrides give ScarListFragment the endpoint, the gson parsing of each
 * JSON entry into ReportByPlayerItem, and the adapter updates that follow insertion. Both filter
 * methods fetch the available ranges, build a PlayerFilterFragment, register this fragment as its
 * FilterEvent callback and load it. onFilterApplied then either stores the returned criteria in
 * jsonFilter or clears them, and returns from the filter screen.
 */
package com.elvinor.scar.fragments

import android.util.Log

import com.elvinor.reports.ReportEntry
import com.elvinor.scar.MainActivity
import com.elvinor.scar.adapters.PlayerReportsAdapter
import com.elvinor.scar.controls.events.FilterEvent
import com.elvinor.scar.models.ReportByPlayerItem
import com.elvinor.scar.utils.CacheTime
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.WyUtils
import com.elvinor.wybase.api.Wy
import com.elvinor.wybase.api.WyException

import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

class PlayerListFragment : ScarListFragment<ReportByPlayerItem>(), FilterEvent {
    override val TAG: String
        get() = "PlayerListFragment"

    override val urlToCall = "v2/scoutingarea/playerreports/reportsByPlayer"

    override val hasActionBarButtons = true

    override fun parseJson(jsonObject: JSONObject): ReportByPlayerItem {
        return gson.fromJson(jsonObject.toString(), ReportByPlayerItem::class.java)
    }

    /**
     * The adapter receives the reports collection when it is built. insertElement only appends to
     * reports, so rows appear only after addDataOnAdapter or notifyDataSetChanged runs.
     */
    var adapter = PlayerReportsAdapter(reports)
    override var mTitle = ""
    override fun initializeAdapter() {
        // Needs the view to exist: recyclerView!! throws if this runs before the RecyclerView is
        // set.
        recyclerView!!.adapter = adapter
    }

    override fun insertElement(obj: ReportByPlayerItem) {
        reports.add(obj)
    }

    override fun addDataOnAdapter(insertedFromIdx: Int, insertedToIdx: Int) {
        adapter!!.notifyItemRangeInserted(insertedFromIdx, insertedToIdx)
    }

    override fun notifyDataSetChanged() {
        adapter!!.notifyDataSetChanged()
    }

    override fun addOfflineData(objects: ArrayList<ReportEntry>): Int {
        // No offline entries are ever merged into this list, so the count of added items is zero.
        return 0
    }

    // Opens the filter screen preset with the currently applied filter values
    override fun askOnActiveFilters() {
        val activity = activity as MainActivity
        activity.showAppProgress()
        // A GET with no query parameters, whose response is cached for CacheTime.PLAYERFILTER. The
        // success callback hides the app progress, and the error callback hides the list progress
        // bars.
        Wy.instance().restGet("v2/scoutingarea/playerreports/filters", HashMap<String?, ArrayList<String?>?>(),
            { s: String?, jsonObject: Any ->
                activity.hideAppProgress()
                val obj = jsonObject as JSONObject
                val ages = obj.getJSONObject("ages")
                val numReports = obj.getJSONObject("numReports")
                val numAuthors = obj.getJSONObject("numAuthors")
                val avgRatings = obj.getJSONObject("avgRatings")
                val recommendations = obj.getJSONArray("recommendations")
                var position = JSONArray()
                // Requires an active filter: jsonFilter!! throws when no filter has been applied.
                // getJSONObject throws if the stored filter lacks any range key.
                val filtered_ages = jsonFilter!!.getJSONObject("ages")
                val filtered_numReports = jsonFilter!!.getJSONObject("numReports")
                val filtered_numAuthors = jsonFilter!!.getJSONObject("numAuthors")
                val filtered_avgRatings = jsonFilter!!.getJSONObject("avgRatings")
                val filtered_recommendations = jsonFilter!!.getString("recommendations")
                // positions is optional. When it is absent or JSON null, an empty array is passed,
                // so no positions are preselected.
                if (!jsonFilter!!.isNull("positions")) position = jsonFilter!!.getJSONArray("positions")
                // Each min/max pair is read with getInt. The server's available ranges come first,
                // followed by the stored selections in the same order (ages, ratings, reports,
                // authors). The filter screen therefore opens bounded by the server ranges and
                // preset to the current values.
                val fragment = PlayerFilterFragment.newInstance(
                    obj.getJSONObject("labels"),
                    ages.getInt("min"),
                    ages.getInt("max"),
                    avgRatings.getInt("min"),
                    avgRatings.getInt("max"),
                    numReports.getInt("min"),
                    numReports.getInt("max"),
                    numAuthors.getInt("min"),
                    numAuthors.getInt("max"),
                    filtered_ages.getInt("min"),
                    filtered_ages.getInt("max"),
                    filtered_avgRatings.getInt("min"),
                    filtered_avgRatings.getInt("max"),
                    filtered_numReports.getInt("min"),
                    filtered_numReports.getInt("max"),
                    filtered_numAuthors.getInt("min"),
                    filtered_numAuthors.getInt("max"),
                    recommendations,
                    filtered_recommendations,
                    position
                )
                // The filter screen reports its result back through onFilterApplied on this
                // fragment.
                fragment.setFilterCompleted(this)
                activity.loadFragment(fragment, "playerfilter", true)
            },
            { throwable: WyException ->
                hideAllProgressBar()
                Log.e("PlayerFragment", "Error calling player: " + throwable.message)
                WyUtils.showGenericErrorToast(Scar.getInstance())
            }, CacheTime.PLAYERFILTER
        )
    }

    // Opens the filter screen with only the available ranges
    override fun askForFilters() {
        val activity = activity as MainActivity
        activity.showAppProgress()
        Wy.instance().restGet("v2/scoutingarea/playerreports/filters", HashMap<String, Any>(),
            { s: String?, jsonObject: Any ->
                activity.hideAppProgress()
                val obj = jsonObject as JSONObject
                val ages = obj.getJSONObject("ages")
                val numReports = obj.getJSONObject("numReports")
                val numAuthors = obj.getJSONObject("numAuthors")
                val avgRatings = obj.getJSONObject("avgRatings")
                val recommendations = obj.getJSONArray("recommendations")
                // Unlike askOnActiveFilters, this call passes no current selections, so the filter
                // screen starts without presets.
                val fragment = PlayerFilterFragment.newInstance(
                    obj.getJSONObject("labels"),
                    ages.getInt("min"),
                    ages.getInt("max"),
                    avgRatings.getInt("min"),
                    avgRatings.getInt("max"),
                    numReports.getInt("min"),
                    numReports.getInt("max"),
                    numAuthors.getInt("min"),
                    numAuthors.getInt("max"),
                    recommendations
                )
                fragment.setFilterCompleted(this)
                activity.loadFragment(fragment, "playerfilter", true)
            },
            { throwable: WyException ->
                hideAllProgressBar()
                Log.e("PlayerFragment", "Error calling player: " + throwable.message)
                WyUtils.showGenericErrorToast(Scar.getInstance())
            }, 600
        )
    }

    override fun onFilterApplied(json: JSONObject) {
        // An object with no keys means the user chose no criteria. The adapter is then marked
        // unfiltered and the stored filters are cleared.
        if (!json.keys().hasNext()) {
            adapter!!.setFiltered(false)
            clearFilters()
        } else {
            adapter!!.setFiltered(true)
            // The criteria are kept for askOnActiveFilters to preset the next filter screen.
            // Invalidating the options menu rebuilds the action bar buttons.
            jsonFilter = json
            activity?.invalidateOptionsMenu()
        }
        (activity as MainActivity).onBackPressed()
    }

    companion object {
        @JvmStatic
        fun newInstance(newTitle: String): PlayerListFragment {
            val fragment = PlayerListFragment()
            fragment.mTitle = newTitle
            return fragment
        }
    }
}
