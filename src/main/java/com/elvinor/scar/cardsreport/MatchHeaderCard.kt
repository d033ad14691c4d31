/*
 * Fills a match header card from a report. Offline reports show an offline marker, the report
 * placeholder as the title and "-" as the result, and hide the match layout. Otherwise it finds
 * the match whose key equals report.data.entityId and splits its teams into home and other. It
 * looks up names and images in report.data.entities.teams, loads the images through ImageUtils,
 * and sets the title, score, season, competition and referee through WyUtils.precomputeText.
 */
package com.elvinor.scar.cardsreport

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.elvinor.reports.Match
import com.elvinor.reports.Report
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericWidgetView
import com.elvinor.scar.utils.ImageUtils
import com.elvinor.scar.utils.WyUtils

class MatchHeaderCard(context: Context, val report: Report) : GenericWidgetView(R.layout.match_card, context) {
    override fun onLoadedCard() {
        var match: Match? = null
        val offline = report.offline
        when {
            offline -> {
                findViewById<AppCompatTextView>(R.id.reportOffline).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.matchTeam).text = report.placeholder
                findViewById<AppCompatTextView>(R.id.result).text = "-"
                findViewById<ConstraintLayout>(R.id.layout_match).visibility = View.GONE
            }
            else -> {
                // The loop stops at the entry whose key equals entityId, so it gives the same
                // result as a direct lookup by that key.
                for (id in report.data.entities.matches.entries) {
                    if (id.key == report.data.entityId) {
                        match = report.data.entities.matches[id.key]
                        break
                    }
                }
                // This throws when no match has the report's entityId, which ends the online
                // branch.
                match!!
                var teamA = ""
                var teamB = ""
                var teamIdA: Long = 0L
                var teamIdB: Long = 0L
                // The team typed "home" becomes side A and any other team becomes side B. With
                // more than two teams, side B is the last non-home key in iteration order.
                for (id in match.teams.keys) {
                    if (match.teams[id]?.type == "home") {
                        teamIdA = id
                    } else {
                        teamIdB = id
                    }
                }
                // A team id missing from the entities gives an empty name here and an empty image
                // path below.
                teamA = report.data.entities.teams[teamIdA]?.name ?: ""
                teamB = report.data.entities.teams[teamIdB]?.name ?: ""
                val teamASc = match.teams[teamIdA]?.score
                val teamBSc = match.teams[teamIdB]?.score
                // The scores are joined home first; for example, scores 2 and 1 give "2 - 1".
                val matchScore = "$teamASc - $teamBSc"
                val teamAImage = report.data.entities.teams[teamIdA]?.image ?: ""
                val teamBImage = report.data.entities.teams[teamIdB]?.image ?: ""
                // A null or empty referee, season or competition is replaced by the R.string.ND
                // text.
                val referee = match.referee?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.ND)
                ImageUtils.loadFrescoImage(findViewById<SimpleDraweeView>(R.id.imageTeamA), teamAImage)
                ImageUtils.loadFrescoImage(findViewById<SimpleDraweeView>(R.id.imageTeamB), teamBImage)
                WyUtils.precomputeText(
                    findViewById<AppCompatTextView>(R.id.matchTeam),
                    "$teamA VS $teamB"
                )
                WyUtils.precomputeText(
                    findViewById<AppCompatTextView>(R.id.season),
                    match.season?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.ND)
                )
                WyUtils.precomputeText(
                    findViewById<AppCompatTextView>(R.id.competition),
                    match.competition?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.ND)
                )
                WyUtils.precomputeText(findViewById<AppCompatTextView>(R.id.result), matchScore)
                WyUtils.precomputeText(findViewById<AppCompatTextView>(R.id.referee), referee)
            }
        }
    }
}
