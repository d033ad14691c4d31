package com.elvinor.scar.controls.events

interface OnCompleteUpdateData {
    /**
     * Signals completion without passing any value.
     */
    fun finished()
}
