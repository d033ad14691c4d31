/*
 * When a card finishes editing, its module is rebuilt from the current report and passed to the
 * fragment.
 */
package com.elvinor.scar.fragments

import com.elvinor.reports.ReportModule
import com.elvinor.scar.cardsreport.ChapterCard
import com.elvinor.scar.controls.GenericWidgetView
import com.elvinor.scar.controls.events.OnCompleteUpdateData

class ReportLoaderFragmentUpdateListener(private val card: GenericWidgetView, private val fragment: ReportLoaderFragment) : OnCompleteUpdateData {
    override fun finished() {
        val module: ReportModule? = card.generateNewModule(fragment.report!!)
        if (module != null) {
            fragment.updateModuleData(module)
        }

        // Runs even when no module was generated; chapter cards recompute their overall rating
        // from the report.
        if (card is ChapterCard) {
            card.setOverallRating(fragment.report!!)
        }
    }
}
