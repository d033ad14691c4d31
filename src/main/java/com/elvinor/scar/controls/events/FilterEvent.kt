/*
 * Callback that receives an applied filter as a JSON object.
 */
package com.elvinor.scar.controls.events

import org.json.JSONObject

interface FilterEvent {
    fun onFilterApplied(json: JSONObject)
}
