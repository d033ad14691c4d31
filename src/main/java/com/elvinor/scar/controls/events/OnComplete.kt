package com.elvinor.scar.controls.events

/**
 * return a long value to the code from which the event is set
 */
interface OnComplete {
    /**
     * The long result is handed over in end.
     */
    fun finished(end: Long)
}
