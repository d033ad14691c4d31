/*
 * Base dialog for back-press handling: onCreate takes the hosting activity as its
 * BackHandlerListener, then onStart registers this dialog as the selected handler, so onStart
 * relies on onCreate having run first. Subclasses supply onBackPressed.
 */
package com.elvinor.scar.interfaces

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.elvinor.wyvideoplayer.interfaces.backhandler.BackHandlerInterface
import com.elvinor.wyvideoplayer.interfaces.backhandler.BackHandlerListener

//Base dialog that registers itself to receive back pressed events
abstract class BackHandledDialog : DialogFragment(), BackHandlerInterface {

    var backHandlerListener: BackHandlerListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backHandlerListener = if (activity is BackHandlerListener) {
            activity as BackHandlerListener?
        } else {
            // A host that is not a listener fails here during creation, before onStart is reached.
            throw ClassCastException("Hosting activity must implement BackHandlerInterface")
        }
    }

    override fun onStart() {
        super.onStart()
        // mark this fragment as the selected one
        backHandlerListener!!.setSelectedFragment(this)
    }
}
