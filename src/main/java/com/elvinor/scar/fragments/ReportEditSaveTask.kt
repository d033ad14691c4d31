package com.elvinor.scar.fragments

import androidx.fragment.app.FragmentActivity
import com.elvinor.reports.ReportHandler
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.controls.ScarToast
import com.elvinor.scar.network.ConnectionStateMonitor
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.WyUtils

/**
 * Like ReportSaveTask, but shows a success toast on success and never calls
 * checkBackFromChildReport; back in read mode only if the screen is still shown.
 */
internal class ReportEditSaveTask(private val fragment: ReportLoaderFragment, private val context: FragmentActivity?) : Function0<Unit> {

    override fun invoke() {
        performSync()
    }

    fun performSync() {
        val ok = ReportHandler.instance().sync(fragment.reportId!!)
        context?.runOnUiThread {
            // The activity captured at the start: the fragment may have left it meanwhile.
            val main = context as MainActivity?
            main!!.hideAppProgress()
            if (!ok) {
                WyUtils.showGenericErrorDialog(context)
            } else {
                // Offline reports, or no network connection, get the "modified offline" message.
                // Otherwise the report counts as published.
                if (fragment.report!!.offline || !ConnectionStateMonitor.getInstance().isNetworkConnected) {
                    ScarToast.showSuccess(Scar.getInstance()!!, Scar.getInstance().getString(R.string.Report_offline_modified))
                } else {
                    ScarToast.showSuccess(Scar.getInstance()!!, Scar.getInstance().getString(R.string.Report_published_successfully))
                }
                fragment.onReportModified()
            }
            if (fragment.isAdded) fragment.switchToReadMode(true)
        }
    }
}
