/*
 * DialogFragment base that requires its host activity to be a BackHandlerListener, keeps it, and
 * registers itself as that listener's selected fragment every time it starts.
 */
package com.elvinor.wyvideoplayer.interfaces.backhandler

import android.os.Bundle
import androidx.fragment.app.DialogFragment

abstract class BackHandledDialog : DialogFragment(), BackHandlerInterface {

    var backHandlerListener: BackHandlerListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the host is not a BackHandlerListener, the lazy message block throws
        // ClassCastException, so onCreate fails before any listener is stored.
        check(activity is BackHandlerListener) {
            throw ClassCastException("Hosting activity must implement BackHandlerInterface")
        }
        backHandlerListener = requireActivity() as BackHandlerListener?
    }

    override fun onStart() {
        super.onStart()
        // Mark this fragment as the selected Fragment.
        backHandlerListener!!.setSelectedFragment(this)
    }
}
