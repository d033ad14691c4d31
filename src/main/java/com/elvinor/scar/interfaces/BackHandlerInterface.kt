package com.elvinor.scar.interfaces

/**
 * isVisible matches Fragment's own method, so fragments satisfy it without extra code.
 */
interface BackHandlerInterface {
    fun isVisible(): Boolean
    fun onBackPressed(): Boolean
}
