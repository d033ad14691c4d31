/*
 * Maps each report filter to a type code and a short key.
 */
package com.elvinor.scar.models

enum class FilterReportType(val type: String, val key: String) {
    PLAYER("RPT_PLAYER", "player"),
    TEAM("RPT_TEAM_ASSESSMENT", "team"),
    MATCH("RPT_MATCH", "match")
}
