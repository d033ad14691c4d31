/*
 * Wraps a FancyShowCaseQueue, silently dropping null overlays, such as those
 * FirstTimeExpView.create returns when already shown, and forwarding show and cancel.
 */
package com.elvinor.scar.ftexp

import me.toptas.fancyshowcase.FancyShowCaseQueue
import me.toptas.fancyshowcase.FancyShowCaseView

class FtQueue {
    var fancyShowCaseQueue: FancyShowCaseQueue

    init {
        fancyShowCaseQueue = FancyShowCaseQueue()
    }

    fun add(f: FancyShowCaseView?) {
        if (f != null) {
            fancyShowCaseQueue.add(f)
        }
    }

    fun addAndShow(f: FancyShowCaseView?) {
        add(f)
        fancyShowCaseQueue.show()
    }

    fun cancel(hideCurrent: Boolean = true) {
        fancyShowCaseQueue.cancel(hideCurrent)
    }
}
