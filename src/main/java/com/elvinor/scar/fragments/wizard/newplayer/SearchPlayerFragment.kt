/*
 * Shows the new-player search step of the wizard. The inherited search flow calls
 * onNewSearchStarted with the typed text, which queries the persons search endpoint and turns each
 * returned element into an ImageTitleSubtitle row in the base class's resultAdapter. Rows that
 * fail to parse are logged and skipped, while a malformed response or a failed request shows a
 * generic error toast. Clicking a row opens SearchObjectMatchesFragment for that player id and
 * passes along the offlineId, which is only set through newInstance.
 */
package com.elvinor.scar.fragments.wizard.newplayer

import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.adapters.GenericImageTitleSubtitleAdapter
import com.elvinor.scar.controls.textfilters.LetterAndSpaceFilter
import com.elvinor.scar.fragments.wizard.AbstractWizardSearchItemFragment
import com.elvinor.scar.fragments.wizard.SearchObjectMatchesFragment
import com.elvinor.scar.models.ImageTitleSubtitle
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.WyUtils
import com.elvinor.wybase.api.Wy
import com.elvinor.wybase.api.WyException
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class SearchPlayerFragment: AbstractWizardSearchItemFragment() {
    /**
     * Log tag, also handed to the base class through getTAG.
     */
    private val TAG = "SearchPlayerFragment"

    /**
     * Rows show a title and a subtitle; the base class reads this style through getAdapterStyle.
     */
    private val adapterStyle = GenericImageTitleSubtitleAdapter.STYLE_TITLE_SUBTITLE
    override fun getTAG() = TAG
    override fun getAdapterStyle() = adapterStyle

    // launch parameters
    private var offlineId: Long? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs the base class setup first; the view returned here is this fragment's own inflation
        // of wizard_search_item, whose title and hint are set below.
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.wizard_search_item, container, false)

        val title = rootView.findViewById<TextView>(R.id.title)
        val searchEditText = rootView.findViewById<EditText>(R.id.searchText)
        title.text = getString(R.string.Find_Player)
        searchEditText.hint = getString(R.string.Placeholder_search_find_player)
        // Assigning the array replaces any filters from the layout, so LetterAndSpaceFilter is the
        // only one left.
        searchEditText.filters = arrayOf<InputFilter>(LetterAndSpaceFilter())
        return rootView
    }

    /**
     * The clicked row's id is the player id stored at parse time; it is sent with the RPT_PLAYER
     * string and this fragment's offlineId.
     */
    override fun onClickedResult(data: ImageTitleSubtitle) {
        SearchObjectMatchesFragment.createAndLaunch(activity as MainActivity,
            data.id, "RPT_PLAYER", offlineId)
    }

    override fun onNewSearchStarted(currentSearch: String) {
        // The count parameter comes from the base class's defaultResultPerSearch, fetch names the
        // thumb, team and birthArea objects read below, and gender limits results to male players.
        val parameters: HashMap<String, Any> = HashMap()
        parameters["input"] = currentSearch
        parameters["count"] = defaultResultPerSearch
        parameters["fetch"] = "thumb,team,birthArea"
        parameters["gender"] = "male"
        // The adapter is cleared before the request so rows from the previous search never mix
        // with new ones; results are then appended one at a time as they parse.
        resultAdapter?.emptyData()
        Wy.instance().restGet("v2/searches/persons.json", parameters,
            { _, json ->
                try {
                    val jsData: JSONArray
                    val dataLen: Int
                    try {
                        // A response that is not a JSONObject or has no elements array goes to the
                        // catch, which shows a toast and returns without touching the empty-result
                        // view.
                        jsData = (json as JSONObject).getJSONArray("elements")
                        dataLen = jsData.length()
                    } catch (ex: Exception) {
                        Log.w(TAG, "Exception parsing data: ${ex.message}")
                        WyUtils.showGenericErrorToast(Scar.getInstance())
                        return@restGet
                    }

                    // With zero elements the loop is skipped, and the empty-result view is shown
                    // below.
                    if (dataLen > 0) {
                        for (i in 0 until dataLen) {
                            try {
                                // The localized N/D string stands in for any missing image, birth
                                // area or team.
                                val playerString = getString(R.string.ND)
                                val playerData = jsData.getJSONObject(i)

                                // Missing or placeholder ("ndplayer") thumbnails fall back to the N/D string
                                val picUrl = if (playerData?.optJSONObject("thumb") != null) {
                                    // The thumb url is used only if it is non-empty and, compared
                                    // in lower case, does not contain ndplayer; for example, a url
                                    // containing NDPlayer also falls back to N/D.
                                    if (!playerData.getJSONObject("thumb")?.getString("url").isNullOrEmpty()) {
                                        val lowerUrl = playerData.getJSONObject("thumb")?.getString("url")
                                            ?.lowercase(Locale.getDefault())
                                        if (!lowerUrl!!.contains("ndplayer")) {
                                            playerData.getJSONObject("thumb")?.getString("url")
                                        } else {
                                            playerString
                                        }
                                    } else {
                                        playerString
                                    }
                                } else {
                                    playerString
                                }
                                val yearOfBirth =
                                    WyUtils.getYearOfBirth(playerData?.getString("birthDate"),
                                        false, true)

                                // A null or absent birthArea gives a null area and the N/D name.
                                // An area that is present but has no name key throws, and the
                                // catch at the end of the loop then skips the whole player.
                                val birthArea = if (playerData!!.isNull("birthArea")) {
                                    null
                                } else {
                                    playerData.getJSONObject("birthArea")
                                }
                                val birthAreaName = birthArea?.getString("name") ?: playerString

                                val playerTeam = if (!playerData.isNull("team")) {
                                    playerData.getJSONObject("team")?.getString("name") ?: playerString
                                } else {
                                    playerString
                                }

                                // This is the second subtitle line; for example, a year of 1990
                                // and an area named Italy give (1990) Italy.
                                val playerTeam2AndBirthArea = "($yearOfBirth) $birthAreaName"

                                // Both shortName and id are required; if either is missing, the
                                // element is skipped.
                                val playerName = playerData.getString("shortName")
                                val playerId = playerData.getString("id")
                                val playerImageUrl = picUrl.toString()

                                // Built from the name, team, id, image url and the year-and-area
                                // line, in that order.
                                val itemData = ImageTitleSubtitle(null, playerName,
                                    playerTeam, playerId, playerImageUrl, playerTeam2AndBirthArea)

                                resultAdapter?.addGenericElement(itemData)
                            } catch (ex: Exception) {
                                Log.w(TAG, "Exception parsing data of player $i: ${ex.message}")
                            }
                        }
                    }
                    try {
                        // Decided after the loop from the adapter's count, so a response whose
                        // elements all failed to parse still shows the empty-result view.
                        if (resultAdapter?.itemCount == 0) {
                            showEmptyResult()
                        } else {
                            hideEmptyResult()
                        }
                    } catch (ex: Exception) {
                        Log.w(TAG, "Exception parsing data: ${ex.message}")
                        WyUtils.showGenericErrorToast(Scar.getInstance())
                    }
                } catch (ex: Exception) {
                    Log.w(TAG, "Exception parsing data: ${ex.message}")
                    WyUtils.showGenericErrorToast(Scar.getInstance())
                }
            }, { e: WyException ->
                Log.e(TAG, "Error calling player: ${e.message}")
                // Failures of the request itself are logged and shown only as a generic toast.
                WyUtils.showGenericErrorToast(Scar.getInstance())
            }
        )
    }
    companion object {
        fun newInstance(offlineId: Long?): SearchPlayerFragment {
            val newInstance = SearchPlayerFragment()
            // The offlineId is set on the new instance and later passed on when a result is
            // clicked.
            newInstance.offlineId = offlineId
            return newInstance
        }

        fun createAndLaunch(activity: MainActivity, offlineId: Long?) {
            // Loads the new fragment into MainActivity under the newPlayerSearch tag.
            activity.loadFragment(newInstance(offlineId), "newPlayerSearch", true)
        }
    }
}
