/*
 * Lets the user pick a team in the report wizard: each search sends the typed text to the team
 * search endpoint and adds one entry per returned team to the shared result list, then shows or
 * hides the empty-result view. The report type and offline id given to newInstance are passed
 * unchanged to the next screen. A match report goes on to that team's match list; any other type
 * goes to the object matches screen.
 */
package com.elvinor.scar.fragments.wizard

import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.adapters.GenericImageTitleSubtitleAdapter
import com.elvinor.scar.controls.textfilters.LetterDigitSpaceFilter
import com.elvinor.scar.fragments.wizard.newmatch.SearchMatchFragment
import com.elvinor.scar.models.ImageTitleSubtitle
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.WyUtils
import com.elvinor.wybase.api.Wy
import org.json.JSONObject

class SearchTeamFragment : AbstractWizardSearchItemFragment() {
    private val TAG = "SearchTeamFragment"
    override fun getTAG() = TAG

    private var reportType : String? = null
    private var offlineId : Long? = null

    override fun getAdapterStyle() = GenericImageTitleSubtitleAdapter.STYLE_IMAGE_TITLE

    companion object {
        fun newInstance(type : String, offlineId : Long?) : SearchTeamFragment {
            val fragment = SearchTeamFragment()
            fragment.reportType = type
            fragment.offlineId = offlineId
            return fragment
        }

        fun createAndLaunch(activity : MainActivity, type : String, offlineId : Long?) {
            activity.loadFragment(newInstance(type, offlineId), "newMatchSearch", true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val retView = super.onCreateView(inflater, container, savedInstanceState)
        // Replaces the search box's whole filter array with a single LetterDigitSpaceFilter, so
        // any filter set earlier is dropped; if the view or field is absent, the safe calls skip
        // it.
        retView?.findViewById<EditText>(R.id.searchText)?.filters = listOf<InputFilter>(LetterDigitSpaceFilter()).toTypedArray()
        return retView
    }

    override fun onClickedResult(data: ImageTitleSubtitle) {
        if (reportType == "RPT_MATCH") {
            SearchMatchFragment.createAndLaunch(activity as MainActivity, data.id, data.title, offlineId)
        } else {
            // reportType must have been set through newInstance, since the !! throws on null.
            SearchObjectMatchesFragment.createAndLaunch(activity as MainActivity, data.id, reportType!!, offlineId)
        }
    }

    override fun onNewSearchStarted(currentSearch: String) {
        val params = hashMapOf<String, Any>()
        params["input"] = currentSearch
        params["count"] = defaultResultPerSearch
        params["fetch"] = "thumb"
        params["category"] = "default,youth"
        // Previous results are cleared first; entries are then appended one at a time while this
        // response is parsed.
        resultAdapter?.emptyData()

        Wy.instance().restGet("v2/searches/teams.json", params, { success, jsonObject ->
            try {
                val array = (jsonObject as JSONObject).getJSONArray("elements")
                for (i in 0 until array.length()) {
                    val current = array.getJSONObject(i)
                    // A team without a thumb object gets an empty image url, while a thumb object
                    // lacking url throws into the catch below.
                    val thumb = current?.optJSONObject("thumb")?.getString("url") ?: ""
                    val data = ImageTitleSubtitle(null, current.getString("name"), "", current.getString("id"), thumb)

                    // Add the data to the result recyclerview.
                    resultAdapter?.addGenericElement(data)
                }
                // With a null resultAdapter, itemCount is null rather than 0, so the empty view is
                // hidden.
                if (resultAdapter?.itemCount == 0) {
                    showEmptyResult()
                } else {
                    hideEmptyResult()
                }
            } catch (e : Exception) {
                // Any parse failure ends here, including a response that is not a JSONObject or a
                // missing name or id; entries added before the failing element stay in the list.
                Log.w(TAG, "Exception parsing data: ${e.message}")
                WyUtils.showGenericErrorToast(Scar.getInstance())
            }
        }, { error ->
            Log.e(TAG, "Error searching team: ${error.message}")
            WyUtils.showGenericErrorToast(Scar.getInstance())
        })
    }
}
