/*
 * Lets the user pick the recommendation of one opinion module from a spinner filled with
 * recommendationList. onLoadedCard selects the stored value and hands it to the spinner separately
 * when it is not in the list. Unless the card is read-only, it indents the spinner and reports
 * real changes through onAnyUpdate. currentRecommendation holds the last seen choice, so selecting
 * the same value again raises no update. generateNewModule saves the spinner's value and copies
 * the rating and calculated flag from the report it is given.
 */
package com.elvinor.scar.cardsreport

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.AdapterView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elvinor.reports.Module
import com.elvinor.reports.ModuleFactory
import com.elvinor.reports.Report
import com.elvinor.reports.ReportModule
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericWidgetView
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.ElvinorUtils
import kotlinx.android.synthetic.main.recommendation_card.view.*

class RecommendationCard(
        context: Context,
        val report: Report,
        val module: Module,
        private val recommendationList: ArrayList<String>?
) : GenericWidgetView(R.layout.recommendation_card, context) {
    val TAG = "RecommendationCard"
    // Last recommendation already reported; compared on each selection event to filter out
    // repeats.
    var currentRecommendation = ""

    override fun onLoadedCard() {

        title.text = context.getString(R.string.Recommendation)

        val moduleData = report.data.modules[module.id]!!.data
        val currentRecommendationVal = moduleData.opinion.recommendation
        // Null when no list was given and -1 when the stored value is missing from it; both cases
        // take the else branch.
        val index = recommendationList?.indexOf(currentRecommendationVal)
        if (readOnly) {
            recommendationSpinner?.isEnabled = false
        }

        if (currentRecommendationVal.isNotEmpty() && index != null && index != -1) {

            recommendationSpinner.loadValues(recommendationList ?: arrayListOf())
            // Spinner positions are shifted one past list indexes: the list item at index 2 is
            // selected at position 3.
            recommendationSpinner.setSelection(index!! + 1, false)
        } else {
            Log.d(TAG, "Value $currentRecommendationVal not in list..")
            recommendationSpinner.loadValues(recommendationList ?: arrayListOf(), currentRecommendationVal)
            // An empty stored value selects position 0; any other value outside the list selects
            // position 1.
            recommendationSpinner.setSelection(if (currentRecommendationVal.isEmpty()) 0 else 1, false)
        }
        // Snapshot taken before the listener is set, so a callback for the initial selection
        // compares equal and is ignored.
        currentRecommendation = recommendationSpinner.currentRecommendation

        if (!readOnly) {
            // The cast requires the spinner's parent to be a ConstraintLayout; the 16dp start
            // margin is only added in edit mode.
            val params = recommendationSpinner?.layoutParams as ConstraintLayout.LayoutParams
            params.marginStart = ElvinorUtils.dpToPx(context, 16)
            recommendationSpinner?.layoutParams = params

            recommendationSpinner?.isEnabled = true

            recommendationSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    Log.d(TAG, "Nothing selected, nothing changed.")
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    Scar.getInstance()?.currentFocus?.clearFocus();
                    if (recommendationSpinner.currentRecommendation != currentRecommendation) {
                        Log.d(TAG, "Recommendation Spinner updated to $id.")
                        onAnyUpdate?.finished()
                        currentRecommendation = recommendationSpinner.currentRecommendation
                    }
                }
            }
        }
    }

    override fun generateNewModule(report: Report): ReportModule? {
        val opinion = report.data.modules[module.id]!!.data.opinion
        return ModuleFactory.opinions(module.id, recommendationSpinner.currentRecommendation, opinion.rating.content, opinion.ratingCalculated)
    }
}
