package com.elvinor.scar.interfaces

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.elvinor.wyvideoplayer.interfaces.backhandler.BackHandlerInterface
import com.elvinor.wyvideoplayer.interfaces.backhandler.BackHandlerListener

/**
 * Base class for visible fragments who should react to the back button.
 *
 * Assumes that the hosting activity implements [BackHandlerListener]
 */
abstract class BackHandledFragment: Fragment(), BackHandlerInterface {
    var backHandlerListener: BackHandlerListener? = null

    // override this to dismiss the fragment
    override fun onBackPressed() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must implement BackHandlerListener. Otherwise creation fails here instead of at
        // the later non-null assertions.
        backHandlerListener = if (activity is BackHandlerListener) {
            activity as BackHandlerListener?
        } else {
            throw ClassCastException("Hosting activity must implement BackHandlerInterface")
        }
    }

    override fun onStart() {
        super.onStart()
        // mark this fragment as the selected one
        backHandlerListener!!.setSelectedFragment(this)
    }

    //This manages the stack of caller fragments properly to handle returns
    override fun onDestroyView() {
        super.onDestroyView()
        // With no fragments left there is nothing to hand the selection back to.
        if (activity!!.supportFragmentManager.fragments.size == 0) {
            return
        } else {
            val fragmentList = activity?.supportFragmentManager?.fragments
            // The last fragment in the manager's list becomes the selected handler once this view
            // is gone.
            val currentFragment = fragmentList!![activity!!.supportFragmentManager.fragments.size-1]
            // Fragments that do not handle back presses leave the previous selection unchanged.
            if (currentFragment is BackHandlerInterface) {
                backHandlerListener!!.setSelectedFragment(currentFragment)
            }
        }
    }
}
