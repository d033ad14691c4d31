/*
 * Single-method callback with no arguments; as a fun interface it accepts lambdas.
 */
package com.elvinor.scar.controls.events

fun interface OnCompleteUpdateData {
    fun finished()
}
