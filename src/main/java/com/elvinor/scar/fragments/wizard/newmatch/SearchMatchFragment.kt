/*
 * Lists the matches of the team chosen on the previous wizard screen so the user can pick one for
 * a report. The team id goes into the request path. onViewCreated relabels the screen and runs an
 * unfiltered search at once, and later typed searches add a text filter. A click either links the
 * match to an existing offline report in the background and opens it, or, with no offline id,
 * moves on to model selection for a new match report.
 */
package com.elvinor.scar.fragments.wizard.newmatch

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elvinor.reports.ReportHandler
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.adapters.GenericImageTitleSubtitleAdapter
import com.elvinor.scar.controls.ScarToast
import com.elvinor.scar.fragments.ReportLoaderFragment
import com.elvinor.scar.fragments.wizard.AbstractWizardSearchItemFragment
import com.elvinor.scar.fragments.wizard.SearchModelFragment
import com.elvinor.scar.models.ImageTitleSubtitle
import com.elvinor.scar.utils.MixManager
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.Utils
import com.elvinor.scar.utils.WyUtils
import com.elvinor.wybase.api.Wy
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.concurrent.thread

class SearchMatchFragment : AbstractWizardSearchItemFragment() {
    private val TAG = "SearchMatchFragment"
    override fun getTAG() = TAG

    private var selectedTeamId : String = ""
    private var selectedTeamName : String = ""
    private var offlineId : Long? = null
    override fun getAdapterStyle() = GenericImageTitleSubtitleAdapter.STYLE_TITLE_SUBTITLE_NOIMAGE
    override val runRestOnEmptySearch = true

    companion object {
        fun newInstance(teamId : String, teamName : String, offlineId : Long?) : SearchMatchFragment {
            val fragment = SearchMatchFragment()
            fragment.selectedTeamId = teamId
            fragment.selectedTeamName = teamName
            fragment.offlineId = offlineId
            return fragment
        }

        fun createAndLaunch(activity : MainActivity, teamId : String, teamName: String, offlineId : Long?) {
            activity.loadFragment(newInstance(teamId, teamName, offlineId), "newMatchSearchMatch", true)
        }
    }

    override fun onClickedResult(data: ImageTitleSubtitle) {
        // Check if we are adding a match to an offline report or we are creating a new report.
        if (offlineId != null) {
            val mainActivity = activity as MainActivity
            // Progress is shown here and hidden in the block posted back below, whether or not
            // linking returned a report.
            mainActivity.showAppProgress()
            thread {
                val handler = ReportHandler.instance()
                // Runs on the worker thread started above; data.id must be a numeric string, since
                // toLong throws otherwise.
                val report = handler.linkReport(offlineId!!, data.id.toLong(), arrayListOf())

                mainActivity.mixTrack(MixManager.TrackEvent.REP_LINKED, "From Report", report)

                // Hiding progress, loading the fragment and showing the toast touch the UI, so
                // they are posted to the UI thread.
                mainActivity.runOnUiThread {
                    mainActivity.hideAppProgress()
                    // A null report only hides the progress, with no screen change and no toast.
                    if (report != null) {
                        Scar.getInstance().loadFragment(ReportLoaderFragment.newInstance(report), "ReportLoaderFragment", true)
                        ScarToast.showSuccess(mainActivity, Scar.getInstance().getString(R.string.Report_linked_successfully))
                    }
                }
            }
        } else {
            SearchModelFragment.createAndLaunch(activity as MainActivity, data.id, "RPT_MATCH")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Change title to select a match.
        this.view?.findViewById<TextView>(R.id.title)!!.setText(R.string.Select_match)

        // As with the title above, the !! throws if the layout has no searchText view.
        this.view?.findViewById<EditText>(R.id.searchText)!!.setHint(R.string.Placeholder_search_find_match)

        //Search on load
        onNewSearchStarted("")
    }

    override fun onNewSearchStarted(currentSearch: String) {
        val path = "v2/teams/teamsmatches/$selectedTeamId"
        val params = hashMapOf<String, Any>()
        // The search key is sent only for non-empty text, so the initial load returns the team's
        // matches unfiltered.
        if (currentSearch.isNotEmpty()) {
            params["search"] = currentSearch
        }
        params["count"] = defaultResultPerSearch
        params["sort[data]"] = "desc"
        params["fetch"] = "competition"
        // 72 * 3600 * 1000 = 259,200,000 ms (three days), which fits in an Int; that moment is
        // formatted as yyyy-MM-dd in the default time zone and sent as the advsearch date
        // parameter.
        val date = Date(Date().time + (72 * 3600 * 1000))
        val startDate = SimpleDateFormat("yyyy-MM-dd").format(date)
        params["advsearch[lt%7Cdata]"] = startDate

        resultAdapter?.emptyData()

        Wy.instance().restGet(path, params, { success, jsonObject ->
            try {
                val array = (jsonObject as JSONObject).getJSONArray("elements")
                for (i in 0 until array.length()) {
                    val current = array.getJSONObject(i)
                    // Competition and date fall back to empty strings when the key is absent or
                    // JSON null, so such matches are still listed.
                    val competition = if(current.has("competition") && !current.isNull("competition")) {
                        current.getJSONObject("competition").getString("name")
                    } else {
                        ""
                    }
                    val date = if (current.has("dateUtc") && !current.isNull("dateUtc")) {
                        Utils.getShortDateWithYear(current.getString("dateUtc"))
                    } else {
                        ""
                    }
                    // label has no fallback: a missing label, like a missing id, throws into the
                    // catch below.
                    var matchDescription = current.getString("label")

                    //Strip out time if not played
                    if (current.has("status") && current.getString("status") != "Played") {
                        // For example, a label "A - B, 20:00" on a match not played becomes "A -
                        // B". A label with no comma, or with its only comma at index 0, is kept
                        // whole, as is one without a status key.
                        val index = matchDescription.lastIndexOf(",")
                        if (index > 0) {
                            matchDescription = (matchDescription.substring(0, index))
                        }
                    }

                    // Title is the label, subtitle the formatted date, with no image and the
                    // competition name in the last slot.
                    val data = ImageTitleSubtitle(null, matchDescription, date, current.getString("id"), null, competition)

                    // Add the data to the result recyclerview.
                    resultAdapter?.addGenericElement(data)
                }

                // A null adapter gives a null itemCount, which is not 0, so the empty view is
                // hidden.
                if (resultAdapter?.itemCount == 0) {
                    showEmptyResult()
                } else {
                    hideEmptyResult()
                }

            } catch (e : Exception) {
                Log.w(TAG, "Exception parsing data: ${e.message}")
                WyUtils.showGenericErrorToast(Scar.getInstance())
            }
        }, { error ->
            Log.e("PlayerFragment", "Error calling player: ${error.message}")
            WyUtils.showGenericErrorToast(Scar.getInstance())

        })
    }
}
