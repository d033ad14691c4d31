/*
 * Removes the fragment's report through ReportHandler, then on the UI thread hides progress. On
 * success it clears the back stack; on failure it shows a generic error dialog.
 */
package com.elvinor.scar.fragments

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.elvinor.reports.ReportHandler
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.WyUtils

internal class ReportDeleteLinkedTask(private val fragment: ReportLoaderFragment, private val clickedEditText: AlertDialog.Builder) : Function0<Unit> {

    override fun invoke() {
        performRemove()
    }

    fun performRemove() {
        val ok = ReportHandler.instance().remove(fragment.report!!.id)
        Scar.getInstance().runOnUiThread {
            Scar.getInstance().hideAppProgress()
            if (ok) {
                // Popping the first entry inclusively removes every entry, returning to the root
                // screen; getBackStackEntryAt(0) throws when the stack is empty.
                Scar.getInstance().supportFragmentManager.popBackStackImmediate(Scar.getInstance().supportFragmentManager.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            } else {
                WyUtils.showGenericErrorDialog(clickedEditText.context)
            }
        }
    }
}
