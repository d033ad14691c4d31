/*
 * Holds a linked report's id and type; from builds one by copying both fields from a LinkedEntry.
 */
package com.elvinor.scar.models

import com.elvinor.reports.LinkedEntry

data class LinkedReport(
    val id: Long = 0,
    val type: String = ""
) {
    companion object {
        fun from(t: LinkedEntry): LinkedReport = LinkedReport(
            id = t.id,
            type = t.type
        )
    }
}
