/*
 * Lets the user narrow player reports by age, number of reports, number of authors, average
 * rating, position and recommendation, and hands the result to a FilterEvent listener as a JSON
 * object. A companion factory creates the four SeekRange holders, with their limits and any
 * earlier selections, before the view exists. onViewCreated then binds each holder to its bar and
 * label, fills the spinner with Any placed first, and connects the listeners. A released seek bar,
 * a role pick, or a spinner choice after the first one calls finished. finished builds the filter
 * with generateFilter and asks the report endpoint with limit 1, so the result button can show how
 * many reports match. The result button sends the built filter to the listener set by
 * setFilterCompleted, and the reset menu item sends an empty object.
 */
package com.elvinor.scar.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.innovattic.rangeseekbar.RangeSeekBar
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.controls.PickPlayerRole
import com.elvinor.scar.controls.events.FilterEvent
import com.elvinor.scar.controls.events.OnComplete
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.UserSettings
import com.elvinor.scar.utils.WyUtils
import com.elvinor.wybase.api.Wy
import com.elvinor.wybase.api.WyException

import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements OnComplete so that each SeekRange and the role picker can report a change through
 * finished, and acts as the spinner's selection listener.
 */
class PlayerFilterFragment : Fragment(), OnComplete, AdapterView.OnItemSelectedListener {

    /**
     * The four ranges stay null unless newInstance sets them, and every use is a null-safe call,
     * so a missing range is simply skipped.
     */
    private var ageSeekRange: SeekRange? = null
    private var authorsNumberSeekRange: SeekRange? = null
    private var averageRateSeekRange: SeekRange? = null
    private var numberOfReportSeekRange: SeekRange? = null
    private var pickPlayer: PickPlayerRole? = null
    private var recommendationSpinner: Spinner? = null
    private var onFilterEvent: FilterEvent? = null
    /**
     * Display text for each section label, read by the keys ages, numReports, numAuthors,
     * avgRatings, positions and recommendations.
     */
    private var labels: JSONObject? = null

    private val TAG = "PlayerFilterFragment"
    /**
     * Spinner values; from onViewCreated onward, index 0 holds the localized Any entry.
     */
    private var recommendations: JSONArray = JSONArray()
    /**
     * Empty means no recommendation is preselected in setupSpinner.
     */
    private var selRecommendation: String = ""
    /**
     * Lets onItemSelected skip the callback the spinner delivers for its initial selection, so
     * filling the spinner does not start a count request.
     */
    private var onFirstRun = true
    /**
     * Positions handed to the role picker for preselection.
     */
    private var selectedZones: JSONArray = JSONArray()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Needed so onCreateOptionsMenu is called and the reset item appears.
        setHasOptionsMenu(true)

        val rootView = inflater.inflate(R.layout.player_filter, container, false)
        // The role picker is looked up here, while every other view is looked up in onViewCreated
        // through requireView.
        pickPlayer = rootView.findViewById<PickPlayerRole>(R.id.pickPlayerRole)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        val mainActivity = (activity as MainActivity)
        mainActivity.setToolbarTitle(R.string.Filter)

        // "Any" goes in front once, not again when the view is created anew.
        if (recommendations.optString(0) != getString(R.string.Any)) recommendations = addAnyRecommendation()
        recommendationSpinner = view.findViewById<Spinner>(R.id.recommendationSpinner)
        // Must run after Any has been prepended and the spinner has been found, because it builds
        // the adapter from recommendations.
        setupSpinner()

        // binding to seek range callback
        initSeekRangeBar()

        // pick player preparation
        pickPlayer?.selectPosition(selectedZones)
        // A role change refreshes the match count; finished does not read its argument.
        pickPlayer?.setPlayerRoleListener {
            finished(1L)
        }

        // JSONObject.getString throws if a key is absent; if labels is null, the label text is set
        // to null.
        requireView().findViewById<TextView>(R.id.ageLabel).text = labels?.getString("ages")
        requireView().findViewById<TextView>(R.id.numberOfReportLabel).text = labels?.getString("numReports")
        requireView().findViewById<TextView>(R.id.authorsNumberLabel).text = labels?.getString("numAuthors")
        requireView().findViewById<TextView>(R.id.averageRateLabel).text = labels?.getString("avgRatings")
        requireView().findViewById<TextView>(R.id.positionLabel).text = labels?.getString("positions")
        requireView().findViewById<TextView>(R.id.recommendationLabel).text = labels?.getString("recommendations")

        val showResultButton = requireView().findViewById<Button>(R.id.showResultButton)
        showResultButton.setOnClickListener {
            // generate json object and pass it to the listener
            val theFilter = generateFilter()
            onFilterEvent?.onFilterApplied(theFilter)
        }

        // If a filter is already present, the result count is requested immediately
        if (filterPresent()) {
            finished(1L)
        }
    }

    /**
     * Builds a new array with Any at index 0, followed by the current entries in order, e.g. [A,
     * B] becomes [Any, A, B].
     */
    private fun addAnyRecommendation(): JSONArray {
        val recommList = JSONArray()
        val anyString = requireActivity().getString(R.string.Any)
        recommList.put(0, anyString)
        for (i in 0 until recommendations.length()) {
            recommList.put(recommendations.get(i))
        }
        return recommList
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_reset_filter, menu)
    }

    /**
     * The reset item sends the same empty object that generateFilter returns when no filter is
     * present.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.resetFilter) {
            // An empty filter is passed to the listener
            onFilterEvent?.onFilterApplied(JSONObject())
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /***
     * Set Recommendation spinner
     */
    fun setupSpinner() {
        // Returns without an adapter when the fragment is not attached to an activity.
        val context: Context = activity?.applicationContext ?: return
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item)

        for (i in 0 until recommendations.length()) {
            adapter.add(recommendations.getString(i))
        }
        recommendationSpinner?.adapter = adapter
        // Set previous selection, if present
        if (selRecommendation.isNotEmpty()) {
            for (i in 0 until recommendations.length()) {
                if (recommendations.getString(i) == selRecommendation) {
                    recommendationSpinner?.setSelection(i)
                }
            }
        }
        recommendationSpinner?.onItemSelectedListener = this
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (onFirstRun) {
            onFirstRun = false
            return
        }
        // finished does not read its argument.
        finished(1)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Returns false only when the spinner shows Any, each range is either at its limits or absent,
     * and the picker returns an empty array. A null spinner item or a null picker result counts as
     * a filter being present.
     */
    private fun filterPresent(): Boolean {

        val current = recommendationSpinner?.selectedItem
        if (current != activity?.getString(R.string.Any)) {
            return true
        }

        if (ageSeekRange?.unchanged() == false ||
            numberOfReportSeekRange?.unchanged() == false ||
            authorsNumberSeekRange?.unchanged() == false ||
            averageRateSeekRange?.unchanged() == false
        ) {
            return true
        }

        val jPos = pickPlayer?.positionsSelected()
        return !(jPos != null && jPos.length() == 0)
    }

    /**
     * Once any filter is present, all four ranges are written, including those still at their
     * limits.
     */
    private fun generateFilter(): JSONObject {

        val theFilter = JSONObject()

        if (!filterPresent()) {
            return theFilter
        }

        // NOTE: position is already json

        theFilter.put("ages", ageSeekRange?.toJsonFilter())
        theFilter.put("numReports", numberOfReportSeekRange?.toJsonFilter())
        theFilter.put("numAuthors", authorsNumberSeekRange?.toJsonFilter())
        // The rating is divided back by the multiplier that newInstance applied.
        theFilter.put("avgRatings", averageRateSeekRange?.toJsonRating())

        // Positions are left out if none is selected
        val jPos = pickPlayer?.positionsSelected()
        // A null picker result is also passed to put, and org.json then removes the key rather
        // than storing null.
        if (!(jPos != null && jPos.length() == 0)) {
            theFilter.put("positions", jPos)
        }

        // recommendation supposes that an AnyRecommendation has been placed on the top of the list
        // If Any is selected then an empty object is set
        val current = recommendationSpinner?.selectedItem!!
        if (current != activity?.getString(R.string.Any)) {
            theFilter.put("recommendations", current)
        } else {
            theFilter.put("recommendations", JSONObject())
        }
        return theFilter
    }

    /***
     * Initialize the Range Seek Bar
     */
    private fun initSeekRangeBar() {
        // Each bar reports to this fragment through OnComplete.
        ageSeekRange?.setControls(
            this,
            requireView().findViewById<RangeSeekBar>(R.id.ageRangeBar),
            requireView().findViewById<TextView>(R.id.ageRangeValue)
        )

        averageRateSeekRange?.setControls(
            this,
            requireView().findViewById<RangeSeekBar>(R.id.averageRateSeekBar),
            requireView().findViewById<TextView>(R.id.averageRateValue)
        )

        numberOfReportSeekRange?.setControls(
            this,
            requireView().findViewById<RangeSeekBar>(R.id.numberOfReportSeekBar),
            requireView().findViewById<TextView>(R.id.numberOfReportValue)
        )

        authorsNumberSeekRange?.setControls(
            this,
            requireView().findViewById<RangeSeekBar>(R.id.authorsNumberSeekBar),
            requireView().findViewById<TextView>(R.id.authorsNumberValue)
        )

        // Must come after setControls, because thumb placement needs the bound bar and label; it
        // moves the thumbs to the selections stored by newInstance.
        ageSeekRange?.setSeekBarAsSelectedMinMax()
        averageRateSeekRange?.setSeekBarAsSelectedMinMax()
        numberOfReportSeekRange?.setSeekBarAsSelectedMinMax()
        authorsNumberSeekRange?.setSeekBarAsSelectedMinMax()
    }

    /***
     * This class is used to correctly handle a range seek bar
     */
    class SeekRange(min: Int, max: Int) : RangeSeekBar.SeekBarChangeListener {

        /**
         * Bar and label stay null until setControls runs; until then the methods that use them are
         * no-ops.
         */
        private var theRangeSeekBar: RangeSeekBar? = null
        private var resultLabel: TextView? = null
        private var onComplete: OnComplete? = null
        /**
         * Fixed bounds of the range; selectedMin and selectedMax are compared with them in
         * unchanged.
         */
        private var lowerLimit = min
        private var higherLimit = max
        var selectedMin = min
        var selectedMax = max
        /**
         * Width of the range, fixed at construction; it is zero when min equals max, a case
         * setSeekBarAsSelectedMinMax guards against.
         */
        private var diffRange = max - min

        /**
         * Values are written in the units the range was built with, with no scaling.
         */
        fun toJsonFilter(): JSONObject {
            val filterObj = JSONObject()
            // the answer is placed in a Json object
            filterObj.put("min", this.selectedMin)
            filterObj.put("max", this.selectedMax)
            return filterObj
        }

        fun unchanged(): Boolean {
            return selectedMin == lowerLimit && selectedMax == higherLimit
        }

        /**
         * Values are truncated toward zero; for example, with a multiplier of 10, a selection of
         * 35..47 gives min 3 and max 4.
         */
        fun toJsonRating(): JSONObject {
            val filterObj = JSONObject()
            val sMax = (selectedMax / UserSettings.multiplier).toInt()
            val sMin = (selectedMin / UserSettings.multiplier).toInt()
            // the answer is placed in a Json object
            filterObj.put("min", sMin)
            filterObj.put("max", sMax)
            return filterObj
        }

        /**
         * Stores the values without range checks and without moving any thumb, so it can be called
         * before controls are bound.
         */
        fun setSelectedMinMax(min: Int, max: Int) {
            this.selectedMin = min
            this.selectedMax = max
        }

        /**
         * Registers this range as the bar's listener, so onValueChanged and onStoppedSeeking
         * receive the bar's events.
         */
        fun setControls(onUpdated: OnComplete, rangeSeekBar: RangeSeekBar, resLabel: TextView) {
            this.resultLabel = resLabel
            this.theRangeSeekBar = rangeSeekBar
            rangeSeekBar.setSeekBarChangeListener(this)
            this.onComplete = onUpdated
        }

        /**
         * Stores the values and redraws the thumbs and label at once.
         */
        fun setRangeSeekBar(newMinValue: Int, newMaxValue: Int) {
            this.selectedMin = newMinValue
            this.selectedMax = newMaxValue
            setSeekBarAsSelectedMinMax()
        }

        /**
         * Maps the selections onto thumb positions from 0 to 1000 of the range. For example,
         * limits 16..40 (diff 24) and a selection of 20..30 give thumbs at 4000/24 = 166 and
         * 14000/24 = 583. With diff 0, the thumbs go to 0 and 1.
         */
        fun setSeekBarAsSelectedMinMax() {
            // thumb positions are expressed in thousandths of the range
            theRangeSeekBar?.minThumbValue =
                (if (diffRange > 0) (selectedMin - lowerLimit) * 1000 / diffRange else 0)
            theRangeSeekBar?.maxThumbValue =
                (if (diffRange > 0) (selectedMax - lowerLimit) * 1000 / diffRange else 1)
            resultLabel?.text = "$selectedMin - $selectedMax"
        }

        /**
         * Inverse mapping used only for the live label; nothing is stored. With limits 16..40,
         * thumb 583 gives 583*24/1000 = 13, so max = 40 - (24 - 13) = 29, and thumb 166 gives min
         * = 16 + 3 = 19.
         */
        override fun onValueChanged(minThumbValue: Int, maxThumbValue: Int) {
            var max = higherLimit - (diffRange - maxThumbValue * diffRange / 1000)
            var min = lowerLimit + minThumbValue * diffRange / 1000
            // When the thumbs are less than 10 thousandths apart, the range collapses to the max
            // value.
            if (maxThumbValue - minThumbValue < 10) {
                min = max
            }
            resultLabel?.text = "$min - $max"
        }

        override fun onStartedSeeking() {}

        /**
         * Repeats the same mapping from the final thumb positions and stores it, so unchanged and
         * the JSON methods see the user's choice.
         */
        override fun onStoppedSeeking() {
            val maxPos = theRangeSeekBar?.maxThumbValue ?: 0
            val minPos = theRangeSeekBar?.minThumbValue ?: 0
            var max = higherLimit - (diffRange - maxPos * diffRange / 1000)
            var min = lowerLimit + minPos * diffRange / 1000
            if (maxPos - minPos < 10) {
                min = max
            }
            this.selectedMin = min
            this.selectedMax = max
            resultLabel?.text = "$min - $max"
            // Triggers a refresh of the match count in the owning fragment.
            onComplete?.finished(0L)
        }
    }

    /**
     * This method is called when the user has modified one of the filter controls.
     * A player report search is done to find the number of corresponding reports
     */
    override fun finished(end: Long) {

        // The search is done with a search with limit 1, to understand if it returns some report
        val search = generateFilter()
        val params = HashMap<String, Any>()
        // The filter is sent as a JSON string; with no filter present it is an empty object.
        params["search"] = search.toString()
        params["limit"] = 1
        params["pag"] = 1

        // show progress while the request is running
        val mainActivity = (activity as MainActivity)
        // The progress indicator is hidden in both the success and the error callback.
        mainActivity.showAppProgress()

        Wy.instance().restGet("v2/scoutingarea/playerreports/reportsByPlayer", params,
            { _: String?, jsonObj: Any ->
                mainActivity.hideAppProgress()
                // the total number of matching reports is read from the meta data
                val numOfReports = (jsonObj as JSONObject).getJSONObject("meta")
                    .getInt("total_items")
                // The button text is changed accordingly, unless the filter was left meanwhile
                val showResultButton = view?.findViewById<Button>(R.id.showResultButton) ?: return@restGet
                // With no matches, the button is disabled, so an empty result cannot be applied.
                if (numOfReports == 0) {
                    showResultButton.text = mainActivity.getString(R.string.NoResult)
                    showResultButton.isEnabled = false
                } else {
                    showResultButton.text =
                        mainActivity.getString(R.string.Show_results, numOfReports)
                    showResultButton.isEnabled = true
                }
            },
            { wyE: WyException ->
                mainActivity.hideAppProgress()
                // On error the button keeps its previous text and state.
                Log.e("PlayerFragment", "Error calling player: " + wyE.message)
                WyUtils.showGenericErrorToast(Scar.getInstance())
            })
    }

    companion object {
        /**
         * Selections start at the limits, so filterPresent depends only on the spinner and the
         * picker. No recommendation or zones are preselected.
         */
        fun newInstance(
            labels: JSONObject,
            minAge: Int,
            maxAge: Int,
            minAvgRate: Int,
            maxAvgRate: Int,
            minNReport: Int,
            maxNReport: Int,
            authorsMin: Int,
            authorsMax: Int,
            recList: JSONArray
        ): PlayerFilterFragment {

            val fragment = PlayerFilterFragment()
            fragment.ageSeekRange = SeekRange(minAge, maxAge)
            fragment.averageRateSeekRange = SeekRange(
                (minAvgRate * UserSettings.multiplier).toInt(),
                (maxAvgRate * UserSettings.multiplier).toInt()
            )
            fragment.numberOfReportSeekRange = SeekRange(minNReport, maxNReport)
            fragment.authorsNumberSeekRange = SeekRange(authorsMin, authorsMax)
            fragment.recommendations = recList
            fragment.labels = labels
            return fragment
        }

        /**
         * Restores an earlier filter: the same limits as the first factory, plus the stored
         * selections, recommendation and zones.
         */
        fun newInstance(
            labels: JSONObject,
            minAge: Int,
            maxAge: Int,
            minAvgRate: Int,
            maxAvgRate: Int,
            minNReport: Int,
            maxNReport: Int,
            authorsMin: Int,
            authorsMax: Int,
            selectMinAge: Int,
            selectMaxAge: Int,
            selectMinAvgRate: Int,
            selectMaxAvgRate: Int,
            selectMinNReport: Int,
            selectMaxNReport: Int,
            selectAuthorsMin: Int,
            selectAuthorsMax: Int,
            recList: JSONArray,
            selectedRec: String,
            selectedZones: JSONArray
        ): PlayerFilterFragment {
            val fragment = PlayerFilterFragment()
            fragment.ageSeekRange = SeekRange(minAge, maxAge)
            // Only stores the values; the thumbs are placed later, in initSeekRangeBar, once the
            // bars exist.
            fragment.ageSeekRange?.setSelectedMinMax(selectMinAge, selectMaxAge)
            // Note: the average rate is scaled by the multiplier in order to calculate the start point of
            // the seek bar with integer values
            fragment.averageRateSeekRange = SeekRange(
                (minAvgRate * UserSettings.multiplier).toInt(),
                (maxAvgRate * UserSettings.multiplier).toInt()
            )
            // Selections are scaled the same way as the limits, so both share units and
            // toJsonRating can divide them back.
            fragment.averageRateSeekRange?.setSelectedMinMax(
                (selectMinAvgRate * UserSettings.multiplier).toInt(),
                (selectMaxAvgRate * UserSettings.multiplier).toInt()
            )
            fragment.numberOfReportSeekRange = SeekRange(minNReport, maxNReport)
            fragment.numberOfReportSeekRange?.setSelectedMinMax(selectMinNReport, selectMaxNReport)
            fragment.authorsNumberSeekRange = SeekRange(authorsMin, authorsMax)
            fragment.authorsNumberSeekRange?.setSelectedMinMax(selectAuthorsMin, selectAuthorsMax)
            fragment.recommendations = recList
            // setupSpinner selects this value by name if it is in the list.
            fragment.selRecommendation = selectedRec
            fragment.selectedZones = selectedZones
            fragment.labels = labels
            return fragment
        }
    }

    /**
     * This listener is set by the container
     */
    fun setFilterCompleted(filterApp: FilterEvent) {
        // Without this listener, the result button and the reset item have no effect, because
        // onFilterEvent is called null-safely.
        onFilterEvent = filterApp
    }

}
