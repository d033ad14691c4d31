/*
 * Applies edited visibility data to the fragment's report and marks the visibility as changed only
 * when a report comes back.
 */
package com.elvinor.scar.fragments

import com.elvinor.reports.ReportHandler
import com.elvinor.scar.controls.events.OnCompleteEditData

class ReportLoaderFragmentShareListener(private val fragment: ReportLoaderFragment) : OnCompleteEditData {

    override fun onSavedData(data: String) {
        // A null result also replaces fragment.report with null.
        fragment.report = ReportHandler.instance()?.visibility(fragment.reportId!!, data)
        if (fragment.report != null) {
            fragment.visibilityIsChanged = true
        }
    }
}
