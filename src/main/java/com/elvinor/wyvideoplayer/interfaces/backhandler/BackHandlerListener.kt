package com.elvinor.wyvideoplayer.interfaces.backhandler

/**
 * The hosting activity implements this. The base classes call it from onStart.
 */
interface BackHandlerListener {
    /**
     * Tells the listener which BackHandlerInterface to notify next.
     */
    fun setSelectedFragment(backHandledFragment: BackHandlerInterface)
}
