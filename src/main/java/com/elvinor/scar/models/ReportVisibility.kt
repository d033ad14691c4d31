/*
 * Carries report visibility as group and subgroup maps plus a person JSON object.
 */
package com.elvinor.scar.models

import java.util.HashMap

import org.json.JSONObject

data class ReportVisibility(val group: HashMap<*,*>,
                            val subgroup: HashMap<*,*>,
                            val person: JSONObject)
