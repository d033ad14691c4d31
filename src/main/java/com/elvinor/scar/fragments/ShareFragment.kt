/*
 * A single-choice dialog whose rows map by index to the Visibility values in labels. The report's
 * current label preselects its row, and a tap passes that row's label to the listener and closes
 * the dialog.
 */
package com.elvinor.scar.fragments

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.elvinor.reports.Report
import com.elvinor.reports.Visibility
import com.elvinor.scar.R
import com.elvinor.scar.controls.events.OnCompleteEditData

/**
 * Chooses who sees the report; the listener gets the visibility's label.
 */
class ShareFragment : DialogFragment() {
    private var current: String? = null
    private var listener: OnCompleteEditData? = null
    /**
     * This order must match the row names in onCreateDialog, because the tapped index picks the
     * label.
     */
    private val labels = arrayOf(Visibility.ONLY_ME, Visibility.MY_GROUP, Visibility.MY_ADMINS, Visibility.MY_ORGANIZATION_ADMINS)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val names = arrayOf(R.string.Share_me, R.string.Share_group, R.string.Share_admins, R.string.Share_organization).map { getString(it) }
        // indexOf gives -1 for a null or unknown current label, which leaves no row checked.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.Share)
            .setSingleChoiceItems(names.toTypedArray(), labels.indexOf(current)) { dialog, which ->
                listener?.onSavedData(labels[which])
                dialog.dismiss()
            }
            .setNegativeButton(R.string.Cancel, null)
            .create()
    }

    companion object {
        fun newInstance(report: Report, listener: OnCompleteEditData) = ShareFragment().apply {
            current = report.visibility?.label
            this.listener = listener
        }
    }
}
