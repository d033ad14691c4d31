/*
 * Contract for a back-handling screen: it reports its visibility and answers back presses with a
 * Boolean.
 */
package com.elvinor.wyvideoplayer.interfaces.backhandler

interface BackHandlerInterface {
    fun isVisible(): Boolean
    fun onBackPressed(): Boolean
}
