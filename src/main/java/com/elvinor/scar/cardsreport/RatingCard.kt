/*
 * Shows and edits the overall rating of one opinion module. onLoadedCard reads the module's
 * opinion from the report, fills the rate control and the "calculated" checkbox, and calls
 * onAnyUpdate when either changes. Toggling the checkbox asks ReportHandler to recompute the
 * rating and redraws the control from the report it returns. generateNewModule then builds a new
 * opinions module from the control and checkbox and keeps the stored recommendation.
 */
package com.elvinor.scar.cardsreport

import android.content.Context
import android.view.View
import com.elvinor.reports.Module
import com.elvinor.reports.ModuleFactory
import com.elvinor.reports.OpinionData
import com.elvinor.reports.Report
import com.elvinor.reports.ReportHandler
import com.elvinor.reports.ReportModule
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericWidgetView
import com.elvinor.scar.controls.ScarRateControl
import kotlinx.android.synthetic.main.rating_card.view.*

class RatingCard(
        context: Context,
        val report: Report,
        val module: Module
) : GenericWidgetView(R.layout.rating_card, context) {
    // Read once when the card is built and passed to every initRate call, so reloaded values use
    // the same scale.
    var ratingType = report.data.settings.ratingType
    var rating: ScarRateControl? = null

    override fun onLoadedCard() {
        title.text = context.getString(R.string.Overall_Rating)

        val opinion: OpinionData

        // The !! requires the report to already hold a module with this id, or loading the card
        // throws.
        opinion = report.data.modules[module.id]!!.data.opinion

        rating = scarRating
        scarRating.initRate((opinion.rating.content ?: 0.toLong()).toInt(), ratingType)

        calculatedRateCheck.isChecked = opinion.ratingCalculated

        if (readOnly) {
            scarRating.isEnabled = false
            calculatedRateCheck.isEnabled = false
            calculatedRateCheck.visibility = View.GONE
        } else {
            // While the rating is calculated, manual editing stays off, and the checkbox listener
            // keeps this in step.
            scarRating.isEnabled = !opinion.ratingCalculated
            scarRating.setOnChangedRate {
                onAnyUpdate?.finished()
            }
            calculatedRateCheck.setOnCheckedChangeListener { _, calculated ->
                scarRating.isEnabled = !calculated
                val calculatedReport = ReportHandler.instance().setRatingCalculated(report.id, module.id, calculated)

                // A null report leaves the control as it is; otherwise the recalculated rating is
                // shown, with a null value drawn as 0.
                if (calculatedReport != null) scarRating.initRate((calculatedReport.data.modules[module.id]?.data!!.opinion.rating.content
                        ?: 0.toLong()).toInt(), ratingType)

                onAnyUpdate?.finished()
            }
        }
    }

    val isCalculated: Boolean
        get() = calculatedRateCheck.isChecked

    override fun generateNewModule(report: Report): ReportModule? {
        val oldReport = report.data.modules[module.id]!!.data
        val currentValue = scarRating.convertedRate
        // A converted rate of 0 or less is saved as null, so an untouched control clears the
        // rating instead of storing 0.
        return ModuleFactory.opinions(module.id, oldReport.opinion.recommendation, if (currentValue > 0) currentValue else null, calculatedRateCheck.isChecked)
    }
}
