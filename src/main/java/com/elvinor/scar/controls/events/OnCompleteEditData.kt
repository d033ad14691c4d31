package com.elvinor.scar.controls.events

/**
 *  event to return a String value for the edited data
 */
interface OnCompleteEditData {
    /**
     * The edited text arrives as a single String.
     */
    fun onSavedData(data: String)
}
