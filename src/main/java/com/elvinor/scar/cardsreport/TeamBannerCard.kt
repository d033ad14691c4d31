/*
 * Binds a banner card to one team: moduleId picks a module whose banner teamId selects a team in
 * the report's entities, and that team's name and image fill the card, which hides itself when any
 * link is missing.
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

class TeamBannerCard(
        context: Context,
        val moduleId: Long,
        val rep: Report
) : GenericWidgetView(R.layout.team_banner, context) {


    override fun onLoadedCard() {
        // A moduleId of -1 skips all binding, so the card keeps its layout defaults and stays
        // visible.
        if (moduleId != -1L) {
            // A null anywhere in the module, data or banner chain gives a null teamId and so hides
            // the card.
            val teamId = rep.data.modules[moduleId]?.data?.banner?.teamId

            if (teamId != null && rep.data.entities.teams[teamId] != null) {
                val team = rep.data.entities.teams[teamId]!!

                findViewById<AppCompatTextView>(R.id.teamName).text = team.name
                ImageUtils.loadFrescoImage(
                        findViewById<SimpleDraweeView>(R.id.teamImage),
                        team.image
                )
            } else {
                visibility = View.GONE
            }
        }
    }
}
