/*
 * Removes fragment.report through ReportHandler on the calling thread. It then hides the progress
 * indicator on the UI thread and either navigates or shows the error.
 */
package com.elvinor.scar.fragments

import androidx.appcompat.app.AlertDialog
import com.elvinor.reports.ReportHandler
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.WyUtils

internal class ReportDeleteTask(private val fragment: ReportLoaderFragment, private val clickedEditText: AlertDialog.Builder) : Function0<Unit> {

    override fun invoke() {
        performRemove()
    }

    /**
     * Same removal as ReportDeleteLinkedTask. On success, checkBackFromChildReport decides the
     * navigation instead of popping the whole stack.
     */
    fun performRemove() {
        // fragment.report must be non-null here, or the !! throws.
        val ok = ReportHandler.instance().remove(fragment.report!!.id)
        Scar.getInstance().runOnUiThread {
            Scar.getInstance().hideAppProgress()
            if (ok) {
                fragment.checkBackFromChildReport()
            } else {
                // The dialog builder is used only for its context.
                WyUtils.showGenericErrorDialog(clickedEditText.context)
            }
        }
    }

}
