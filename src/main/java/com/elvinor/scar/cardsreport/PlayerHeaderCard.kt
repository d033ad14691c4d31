/*
 * Fills a player header card after its layout loads, by one of two paths. An offline report shows
 * only its placeholder text and a placeholder image, with the info block and delimiters hidden.
 * Otherwise the player and team are looked up in the report's entity maps, and name, team,
 * competition, age, role and nationality are written into text views through
 * WyUtils.precomputeText. Empty values fall back to R.string.ND. Images go through ImageUtils, and
 * at the end the length of the team line decides whether the competition moves to a second line.
 */
package com.elvinor.scar.cardsreport

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.elvinor.reports.Report
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericWidgetView
import com.elvinor.scar.network.ConnectionStateMonitor
import com.elvinor.scar.utils.ImageUtils
import com.elvinor.scar.utils.WyUtils

import java.util.Locale

/**
 * The card is built in code with its report, so the lint warning about missing standard view
 * constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
class PlayerHeaderCard(context: Context, val report: Report) : GenericWidgetView(R.layout.player_header_card, context){
    private var isNetworkConnected = true

    override fun onLoadedCard() {
        isNetworkConnected = ConnectionStateMonitor.getInstance().isNetworkConnected

        // The offline branch reads only report.placeholder and no entity data; the info layout is
        // GONE so it takes no space, while the delimiters are INVISIBLE and keep theirs.
        if (report.getOffline()){
            findViewById<AppCompatTextView>(R.id.playerName).text = report.placeholder
            findViewById<AppCompatTextView>(R.id.reportOffline).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.delimiterCompetition).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.delimiteBirth).visibility = View.INVISIBLE
            findViewById<ConstraintLayout>(R.id.layout_info).visibility = View.GONE
            findViewById<SimpleDraweeView>(R.id.thumbPlayer).background = null
            // Clearing the background and replacing the hierarchy's rounding with a default
            // RoundingParams makes the placeholder draw without the layout's styling.
            findViewById<SimpleDraweeView>(R.id.thumbPlayer).hierarchy.roundingParams = RoundingParams()
            findViewById<SimpleDraweeView>(R.id.thumbPlayer).setActualImageResource(R.drawable.user_placeholder)
        }else {
            // The player is found in two steps: entityId keys into players, and that player's id
            // is used as a key again. The !! throws if entityId has no player, while a miss on the
            // second lookup gives null, which the ?. chains below absorb.
            val playerId = report.data.entities.players[report.data.entityId]!!.id
            val player = report.data.entities.players[playerId]
            var nationality = ""
            var name = player?.fullName ?: ""
            // With no player, teamId is 0L; if no team is keyed by 0, team and teamBadge stay
            // empty and fall back below.
            var teamId = player?.teamId ?: 0L
            val competition = player?.competition ?: ""
            val age = WyUtils.getAge(player)
            val yearOfBirth = WyUtils.getYearOfBirth(player?.birth?.date)
            val playerRole = player?.role ?: ""

            var team = ""
            var teamBadge = ""
            var playerPhoto = player?.image ?: ""
            var areaImage: String? = null
            report.data.entities.teams[teamId]?.let { it ->
                team = it.name ?: ""
                teamBadge = it.image ?: ""
            }
            nationality = player?.birth?.area?.name ?: ""
            areaImage = player?.birth?.area?.image
            // Photos whose URL contains "ndplayer" are generic placeholders
            if (playerPhoto.isNotEmpty() && !playerPhoto.lowercase(Locale.getDefault()).contains("ndplayer"))
                ImageUtils.loadFrescoImage(findViewById(R.id.thumbPlayer), playerPhoto)
            else {
                // Online players without a usable photo get the light placeholder, unlike the
                // offline branch.
                findViewById<SimpleDraweeView>(R.id.thumbPlayer).background = null
                findViewById<SimpleDraweeView>(R.id.thumbPlayer).hierarchy.roundingParams = RoundingParams()
                findViewById<SimpleDraweeView>(R.id.thumbPlayer).setActualImageResource(R.drawable.user_placeholder_light)
            }
            WyUtils.precomputeText(findViewById(R.id.playerName), name.ifEmpty { context.getString(R.string.ND) })
            WyUtils.precomputeText(findViewById(R.id.txtTeam), team.ifEmpty { context.getString(R.string.ND) })
            WyUtils.precomputeText(findViewById(R.id.txtCompetition), competition.ifEmpty { context.getString(R.string.ND) })
            // A year of birth containing WyUtils.nd shows only nd and hides the age; otherwise
            // age, the localized years word and the year are joined by spaces.
            if (yearOfBirth.contains(WyUtils.nd))
                WyUtils.precomputeText(findViewById(R.id.txtPlayerBirth), WyUtils.nd)
            else
                WyUtils.precomputeText(findViewById(R.id.txtPlayerBirth), "$age ${context.getString(R.string.years)} $yearOfBirth")
            // The role is translated only when present.
            WyUtils.precomputeText(findViewById(R.id.txtRoleInfo), if (playerRole.isEmpty()) context.getString(R.string.ND) else WyUtils.translatedPlayerRole(playerRole,context))
            WyUtils.precomputeText(findViewById(R.id.nationalityLabel), "${context.getString(R.string.Nationality)}:")
            WyUtils.precomputeText(findViewById(R.id.txtNationality), nationality.ifEmpty { context.getString(R.string.ND) })

            ImageUtils.loadFrescoImage(findViewById(R.id.thumbNationality), areaImage)

            // The badge view is made visible only when a badge URL exists; otherwise it keeps its
            // layout visibility.
            if (teamBadge.isNotEmpty()) {
                ImageUtils.loadFrescoImage(findViewById(R.id.teamBadge), teamBadge)
                findViewById<SimpleDraweeView>(R.id.teamBadge).visibility = View.VISIBLE
            }
            // Move the competition to a second line when the team line gets too long
            if ((findViewById<AppCompatTextView>(R.id.txtTeam).length() +
                        findViewById<AppCompatTextView>(R.id.delimiterCompetition).length() +
                        findViewById<AppCompatTextView>(R.id.txtCompetition).length()) >= 35){
                // For example, a 20-character team, a 3-character delimiter and a 12-character
                // competition total 35, which reaches the limit. The second-line view then gets
                // competition as is, without the R.string.ND fallback used above.
                findViewById<AppCompatTextView>(R.id.txtCompetition).visibility = View.GONE

                findViewById<AppCompatTextView>(R.id.txtCompetition2dLiine).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.txtCompetition2dLiine).text = competition
            }

        }
    }

    /**
     * Keeps characters 2 and 3 of the date, so "1998-05-01" becomes "('98)", and null gives "".
     * Strings shorter than 4 characters throw StringIndexOutOfBoundsException.
     */
    fun shortBirthDate(birthDate: String?): String {
        return if (birthDate == null)
            ""
        else {
            val date = birthDate.substring(2, 4)
            "(\'${date})"
        }
    }
}
