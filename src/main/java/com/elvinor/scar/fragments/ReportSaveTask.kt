package com.elvinor.scar.fragments

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.elvinor.reports.ReportHandler
import com.elvinor.scar.MainActivity
import com.elvinor.scar.utils.WyUtils

/**
 * Syncs the report, then switches to the UI thread to show an error or refresh. The child-report
 * check runs whether or not the sync succeeded, if the screen is still shown; it leaves this
 * screen, so its cards are not rebuilt.
 */
internal class ReportSaveTask(private val fragment: ReportLoaderFragment, private val context: FragmentActivity?, private val clickedEditText: AlertDialog.Builder) : Function0<Unit> {

    override fun invoke() {
        performSync()
    }

    fun performSync() {
        val ok = ReportHandler.instance().sync(fragment.reportId!!)

        // If context is null, this block never runs and the progress indicator stays visible.
        context?.runOnUiThread {
            // The activity captured at the start: the fragment may have left it meanwhile.
            val main = context as MainActivity?
            main!!.hideAppProgress()
            if (!ok) {
                WyUtils.showGenericErrorDialog(clickedEditText.context)
            } else {
                fragment.onReportModified()
            }
            if (fragment.isAdded) fragment.checkBackFromChildReport()
        }
    }
}
