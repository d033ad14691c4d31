/*
 * Shows the matches of one player or team, fetched from a REST endpoint, and lets the user check
 * up to six of them as a wizard step. onViewCreated wires the buttons and runs an initial empty
 * search. onNewSearchStarted clears the list, builds the query according to reportType, and
 * rebuilds the rows, restoring check marks from selectedMatches. onClickedResult toggles ids in
 * that set and updateMatches refreshes the counter and button labels. The action button either
 * links an offline report to the chosen matches on a background thread when offlineId is set, or
 * hands the matches to SearchModelFragment.
 */
package com.elvinor.scar.fragments.wizard

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.elvinor.reports.ReportHandler
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.adapters.GenericImageTitleSubtitleAdapter
import com.elvinor.scar.controls.ScarToast
import com.elvinor.scar.fragments.ReportLoaderFragment
import com.elvinor.scar.models.ImageTitleSubtitle
import com.elvinor.scar.utils.MixManager
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.Utils
import com.elvinor.scar.utils.WyUtils
import com.elvinor.wybase.api.Wy
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.concurrent.thread
import org.json.JSONObject

class SearchObjectMatchesFragment : AbstractWizardSearchItemFragment() {
    private val TAG = "SearchPlayerMatchFragment"
    private val adapterStyle = GenericImageTitleSubtitleAdapter.STYLE_TITLE_SUBTITLE_CHECKBUTTON
    override val runRestOnEmptySearch = true

    private var reportType: String? = null
    var objectId: String = ""
    var offlineId: Long? = null
    /**
     * Ids of the checked matches; onNewSearchStarted never clears it, so selections persist across
     * queries and are re-applied to freshly built rows.
     */
    val selectedMatches: MutableSet<Long> = mutableSetOf()
    private val MAX_SELECTED_MATCHES = 6

    /**
     * Query of the latest search, kept so the unselect-all button can rerun the same search.
     */
    private var lastSearch = ""

    override fun getTAG(): String {
        return TAG
    }

    override fun getAdapterStyle(): Int {
        return adapterStyle
    }


    /**
     * Dereferences view with !!, so it must only run while the fragment's view exists; it is
     * called after each click and after each successful response.
     */
    fun updateMatches() {
        // Update number of selected matches

        view!!.findViewById<TextView>(R.id.selected_matches).text =
            getString(R.string.Selected_matches, selectedMatches.size, MAX_SELECTED_MATCHES)

        // Change action button

        if (selectedMatches.size > 0) {
            view!!.findViewById<TextView>(R.id.button_unselect_all_matches).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.button_matches).text = getString(R.string.button_continue)
        } else {
            view!!.findViewById<TextView>(R.id.button_unselect_all_matches).visibility = View.GONE
            view!!.findViewById<Button>(R.id.button_matches).text = getString(R.string.No_matches)
        }
    }

    override fun onClickedResult(data: ImageTitleSubtitle) {
        // The set stores ids as Long while the adapter is keyed by the original string; a
        // non-numeric id would throw NumberFormatException here.
        val matchId = data.id.toLong()

        // With six matches already checked, clicking an unchecked row changes nothing, though the
        // counter is still refreshed below.
        if (selectedMatches.contains(matchId)) {
            // Unselect the match

            selectedMatches.remove(matchId)
            resultAdapter?.setChecked(data.id, false)
        } else if (selectedMatches.size < MAX_SELECTED_MATCHES) {
            // We're still under the max threshold so add it

            selectedMatches.add(matchId)
            resultAdapter?.setChecked(data.id, true)
        }

        updateMatches()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<LinearLayout>(R.id.additional_layout).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.title).text = getText(R.string.Select_Matches)
        view.findViewById<EditText>(R.id.searchText).hint =
            getText(R.string.Placeholder_search_find_team)

        // offlineId decides the flow: a non-null value links that report in place, and null
        // continues the wizard to model selection.
        view.findViewById<Button>(R.id.button_matches).setOnClickListener {
            if (offlineId != null) {
                // Link the offline report to the selected matches in the background
                val activity = activity as MainActivity

                activity.showAppProgress()

                // linkReport runs off the main thread; progress is hidden and navigation happens
                // back on the UI thread. A null result only hides the progress, with no toast or
                // navigation.
                thread(start = true) {
                    // Link offline and online report

                    val newReport = ReportHandler.instance()
                        .linkReport(
                            offlineId!!,
                            objectId.toLong(),
                            selectedMatches.toCollection(ArrayList())
                        )

                    // Track

                    activity.mixTrack(
                        MixManager.TrackEvent.REP_LINKED,
                        "From Report",
                        newReport
                    )

                    activity.runOnUiThread {
                        activity.hideAppProgress()

                        if (newReport != null) {
                            // Load new report

                            Scar.getInstance().loadFragment(
                                ReportLoaderFragment.newInstance(newReport),
                                "ReportLoaderFragment",
                                true
                            )

                            ScarToast.showSuccess(
                                activity,
                                Scar.getInstance().getString(R.string.Report_linked_successfully)
                            )
                        }
                    }
                }
            } else {
                // Continue to the model selection

                SearchModelFragment.createAndLaunch(
                    activity as MainActivity,
                    objectId,
                    reportType!!,
                    selectedMatches.toCollection(ArrayList())
                )
            }
        }

        // Rerunning lastSearch after clearing the set recreates every row with checked false,
        // which visually unchecks them all.
        view.findViewById<TextView>(R.id.button_unselect_all_matches)?.setOnClickListener {
            selectedMatches.clear()
            onNewSearchStarted(lastSearch)
        }

        // An empty query still hits the server because runRestOnEmptySearch is true.
        onNewSearchStarted("") // start with search
    }

    override fun onNewSearchStarted(currentSearch: String) {
        // Old rows are removed before the request so results of different queries never mix.
        resultAdapter?.emptyData()

        // Newest matches first, page size from defaultResultPerSearch, and competition requested
        // inline so its name can be read from each element.
        val params: HashMap<String, Any?> = hashMapOf(
            "sort[datautc]" to "desc",
            "count" to defaultResultPerSearch,
            "fetch" to "competition"
        )

        val elementType = if (reportType == "RPT_PLAYER") {
            "persons/playersmatches"
        } else {
            // For teams, only matches dated before three days from now

            val lastTime = Date().time + 1000 * 60 * 60 * 72
            // 1000*60*60*72 is 259,200,000 ms, which is three days and fits in Int, so the cutoff
            // is the date three days from now.
            val lastWeek = Date(lastTime)

            // The day-only pattern uses the default locale and time zone, so the cutoff is a
            // calendar date, not an instant.
            val sdf = SimpleDateFormat("yyyy-MM-dd")

            // The parameter key is passed exactly as written, already percent-encoded.
            params["advsearch[lt%7Cdata]"] = sdf.format(lastWeek)

            "teams/teamsmatches"
        }

        // A blank query is not sent, so the server returns the unfiltered list.
        if (currentSearch.isNotBlank()) {
            params["search"] = currentSearch
        }

        lastSearch = currentSearch

        // For a team with objectId "123", the path becomes "v2/teams/teamsmatches/123.json".
        Wy.instance().restGet(
            "v2/${elementType}/$objectId.json",
            params,
            { _, bodyJsonObject ->
                try {
                    // A body that is not a JSONObject, or lacks "elements", throws and is handled
                    // by the catch below.
                    val elements = (bodyJsonObject as JSONObject).getJSONArray("elements")

                    if (elements.length() > 0) {
                        for (i in 0 until elements.length()) {
                            val matchJson = elements.getJSONObject(i)

                            // Falls back to the ND string when competition or its name is missing
                            // or JSON null.
                            val competition: String = if (matchJson.has("competition") && !matchJson.isNull("competition") && matchJson.getJSONObject("competition") != null) {
                                val competitionJson = matchJson.getJSONObject("competition")
                                if (competitionJson.has("name") && !competitionJson.isNull("name")) {
                                    competitionJson.getString("name")
                                } else {
                                    getString(R.string.ND)
                                }
                            } else {
                                getString(R.string.ND)
                            }

                            // A missing label throws JSONException. That aborts the loop with an
                            // error toast, and rows added so far stay shown.
                            val label = matchJson.getString("label")

                            // Title is also what the player filter below checks,
                            // case-insensitively. An empty query is contained in every string, so
                            // nothing is skipped on the initial search.
                            var title = label

                            // For matches not played yet, drop the part after the last comma

                            if (matchJson.has("status") && matchJson.getString("status") != "Played") {
                                val lastComma = title.lastIndexOf(",")

                                // Example: "Team A - Team B, Round 5" not yet played becomes "Team
                                // A - Team B". A comma at index 0 is left in place.
                                if (lastComma > 0) {
                                    title = title.substring(0, lastComma)
                                }
                            }

                            // Verify what we have matches the query

                            if (reportType == "RPT_PLAYER" && !title.contains(
                                    currentSearch,
                                    true
                                )
                            ) {
                                // If we're looking for players and the match doesn't contain the query
                                // then it doesn't match so don't bother showing it

                                continue
                            }

                            var subTitle = ""

                            if (matchJson.has("dateUtc") && !matchJson.isNull("dateUtc")) {
                                subTitle = Utils.getShortDateWithYear(matchJson.getString("dateUtc"))
                            }

                            val matchId = matchJson.getString("id")
                            // Restores the check mark from selectedMatches so earlier choices
                            // survive a new query.
                            val checked = selectedMatches.contains(matchId.toLong())

                            val imageTitleSubtitle = ImageTitleSubtitle(
                                null,
                                title,
                                subTitle,
                                matchId,
                                null,
                                competition,
                                checked
                            )

                            resultAdapter?.addGenericElement(imageTitleSubtitle)
                        }
                    }

                    // If resultAdapter is null, null == 0 is false and the empty state is hidden.
                    if (resultAdapter?.itemCount == 0) {
                        showEmptyResult()
                    } else {
                        hideEmptyResult()
                    }

                    Log.i(TAG, "Showing ${resultAdapter?.itemCount} matches...")

                    // Update view

                    updateMatches()
                } catch (e: Exception) {
                    Log.w(TAG, "Exception parsing data: ${e.message}")
                    // Parse failures only log and toast; the previous list has already been
                    // cleared.
                    WyUtils.showGenericErrorToast(Scar.getInstance())
                }
            },
            { wyError ->
                Log.e(TAG, "Error calling player matches: ${wyError.message}")
                // Network or API errors leave the list empty without showing the empty-result
                // state.
                WyUtils.showGenericErrorToast(Scar.getInstance())
            },
            300
        )
    }

    companion object {
        /**
         * Fields are set directly on the instance rather than through arguments. reportType must
         * be set because the continue path unwraps it with !!.
         */
        fun newInstance(
            id: String,
            type: String,
            offlineId: Long?
        ): SearchObjectMatchesFragment {
            val fragment = SearchObjectMatchesFragment()
            fragment.objectId = id
            fragment.reportType = type
            fragment.offlineId = offlineId

            return fragment
        }

        fun createAndLaunch(
            activity: MainActivity,
            objectId: String,
            reportType: String,
            offlineId: Long?
        ) {
            // Wraps newInstance and pushes the fragment through the activity with a fixed tag.
            activity.loadFragment(
                newInstance(objectId, reportType, offlineId),
                "newPlayerSearchMatch",
                true
            )
        }
    }
}
