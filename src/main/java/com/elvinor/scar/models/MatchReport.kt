/*
 * Pairs two scores and two teams with an optional label; from fills one from a MatchEntry,
 * converting the scores with toInt and leaving label null.
 */
package com.elvinor.scar.models

import com.elvinor.reports.MatchEntry

data class MatchReport(
        val scoreA: Int?,
        val scoreB: Int?,
        val teamA: Team?,
        val teamB: Team?,
        val label: String?
) {
    companion object {
        fun from(m: MatchEntry) = MatchReport(
                m.scoreA.toInt(),
                m.scoreB.toInt(),
                Team.from(m.teamA),
                Team.from(m.teamB),
                null
        )
    }
}
