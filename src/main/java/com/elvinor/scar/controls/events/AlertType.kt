/*
 * Enumerates three alert kinds: generic, success and error.
 */
package com.elvinor.scar.controls.events

enum class AlertType {
    GENERIC,
    SUCCESS,
    ERROR
}
