/*
 * Fills a team header card from a report: an offline report shows the offline notice and puts its
 * placeholder in the team-name field, while otherwise the team keyed by the report's entityId
 * supplies the image and name.
 */
package com.elvinor.scar.cardsreport

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.elvinor.reports.Report
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericWidgetView
import com.elvinor.scar.utils.ImageUtils
import com.elvinor.scar.utils.WyUtils

class TeamHeaderCard(
        context: Context,
        val report: Report
) : GenericWidgetView(R.layout.team_card, context) {

    override fun onLoadedCard() {
        if (report.offline) {
            findViewById<AppCompatTextView>(R.id.reportOffline).visibility = View.VISIBLE
            val teamName: AppCompatTextView = findViewById(R.id.teamName)
            WyUtils.precomputeText(teamName, report.placeholder)
        } else {
            // The non-null assertion throws if entityId has no team entry; only the offline branch
            // skips this lookup.
            val team = report.data.entities.teams[report.data.entityId]!!
            ImageUtils.loadFrescoImage(
                    findViewById<SimpleDraweeView>(R.id.teamImage),
                    team.image
            )
            WyUtils.precomputeText(findViewById<AppCompatTextView>(R.id.teamName), team.name)
        }
    }
}
