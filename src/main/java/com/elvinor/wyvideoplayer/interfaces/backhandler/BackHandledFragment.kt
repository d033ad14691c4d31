/*
 * Fragment base that keeps its host activity as a BackHandlerListener and registers itself with it
 * as the selected back handler whenever it starts. When its view is torn down, it passes that role
 * to the last fragment still in the activity's fragment manager. onBackPressed returns false
 * unless a subclass overrides it.
 */
package com.elvinor.wyvideoplayer.interfaces.backhandler

import android.os.Bundle
import androidx.fragment.app.Fragment

abstract class BackHandledFragment : Fragment(), BackHandlerInterface {
    var backHandlerListener: BackHandlerListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException from onCreate when the host does not implement
        // BackHandlerListener.
        check(activity is BackHandlerListener) { throw ClassCastException("Hosting activity must implement BackHandlerInterface") }
        backHandlerListener = requireActivity() as BackHandlerListener?
    }

    override fun onStart() {
        super.onStart()
        // Mark this fragment as the selected Fragment.
        backHandlerListener!!.setSelectedFragment(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (activity == null)
            return
        val hostActivity = activity
        val fragmentManager = hostActivity?.supportFragmentManager
        // Only the last entry of fragments is considered; if it does not implement
        // BackHandlerInterface the selection is left as it was.
        if (hostActivity != null && fragmentManager != null && fragmentManager.fragments.isNotEmpty()) {
            val fragments = fragmentManager.fragments
            // Hand the back handling over to the topmost remaining fragment.
            fragments[fragments.size - 1].let {
                if (it is BackHandlerInterface)
                    backHandlerListener!!.setSelectedFragment(it)
            }
        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }
}
