/*
 * Fills a card's vertical list with one row per match of a report. When the report is offline, it
 * lists the report's match placeholder strings as plain rows with their remove button hidden.
 * Otherwise it inflates one match layout per match entity. For each match it picks the home and
 * other team from the match's team map, then looks up their names and images in the report's team
 * entities. Every row is appended to the same layout_matches container.
 */
package com.elvinor.scar.cardsreport

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat

import com.elvinor.reports.Report
import com.elvinor.reports.Team
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericWidgetView
import com.elvinor.scar.utils.ImageUtils
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.Utils
import com.elvinor.scar.utils.WyUtils
import com.elvinor.scar.utils.ElvinorUtils

class MatchesCard(context: Context, val report: Report) :
    GenericWidgetView(R.layout.matches_card, context) {

    override fun onLoadedCard() {
        // Offline reports show only placeholder text, one row per string, with no way to remove
        // it.
        if (report.offline) {
            for (s in report.matchPlaceholders) {
                val rowView =
                    LayoutInflater.from(context).inflate(R.layout.list_element_proscons_writable, null)
                rowView.findViewById<TextView>(R.id.rowTitle).text = s
                rowView.findViewById<ImageButton>(R.id.removeRow).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_matches).addView(rowView)
            }
        } else {
            for (mat in report.data.entities.matches.values) {
                val matchView = LayoutInflater.from(context).inflate(R.layout.single_match_layout, null)
                var teamA: Long = 0
                var teamB: Long = 0
                val keySet = mat.teams!!.keys
                // A team whose type is home becomes teamA and any other becomes teamB. With more
                // than one non-home entry, the last one iterated wins. A side never found stays 0,
                // which finds no team and yields an empty name and image.
                for (aLong in keySet) {
                    val matchTeam = mat.teams!![aLong]
                    if (matchTeam?.type == "home") {
                        teamA = aLong
                    } else {
                        teamB = aLong
                    }
                }
                val nameTeamA = (report.data.entities.teams[teamA] as Team?)?.name ?: ""
                val nameTeamB = (report.data.entities.teams[teamB] as Team?)?.name ?: ""
                // A missing score is interpolated as the text null, for example 2 - null.
                val scoreMatch = "${mat.teams!![teamA]?.score} - ${mat.teams!![teamB]?.score}"
                val imgA = (report.data.entities.teams[teamA] as Team?)?.image ?: ""
                val imgB = (report.data.entities.teams[teamB] as Team?)?.image ?: ""
                val theDate = mat.date
                val competition = mat.competition
                WyUtils.precomputeText(matchView.findViewById(R.id.teamA), nameTeamA)
                ImageUtils.loadFrescoImage(matchView.findViewById(R.id.thumbTeamA), imgA)
                WyUtils.precomputeText(matchView.findViewById(R.id.teamB), nameTeamB)
                ImageUtils.loadFrescoImage(matchView.findViewById(R.id.thumbTeamB), imgB)
                WyUtils.precomputeText(matchView.findViewById(R.id.result), scoreMatch)
                // The date is bold and the competition grey, rendered from HTML in legacy mode.
                val event = "<b>${Utils.getShortDateWithYear(theDate)}</b> <font color=#999999>$competition</font>"
                matchView.findViewById<AppCompatTextView>(R.id.competition).text =
                    HtmlCompat.fromHtml(event, HtmlCompat.FROM_HTML_MODE_LEGACY)
                findViewById<LinearLayout>(R.id.layout_matches).addView(matchView)
                // This is read only after addView. The row was inflated with no parent, so the
                // container supplies its LinearLayout params when the row is added.
                val param =
                    matchView.layoutParams as LinearLayout.LayoutParams
                param.bottomMargin = ElvinorUtils.dpToPx(Scar.getInstance(), 16)
            }
        }
    }
}
