/*
 * Binds each ReportByPlayerItem to a row showing the player's thumbnail, name, team, birth year
 * and age, report count, average rating, role, last update and pitch positions. Rows alternate
 * between two background colours, and the thumbnail's rounding overlay takes the same colour. Each
 * row's view is tagged with its item, and the one shared click listener reads that tag, copies
 * team and average rating onto the player, and opens a PlayerFragment through Scar. The flag set
 * by setFiltered is handed to that fragment.
 */
package com.elvinor.scar.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.elvinor.scar.R
import com.elvinor.scar.controls.FootballPositions
import com.elvinor.scar.fragments.PlayerFragment
import com.elvinor.scar.models.Player
import com.elvinor.scar.models.ReportByPlayerItem
import com.elvinor.scar.utils.ImageUtils
import com.elvinor.scar.utils.PlayerPositions
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.UserSettings
import com.elvinor.scar.utils.Utils
import com.elvinor.scar.utils.WyUtils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * [RecyclerView.Adapter] that displays a list of [ReportByPlayerItem].
 */
class PlayerReportsAdapter(private val mValues: ArrayList<ReportByPlayerItem>) :
    RecyclerView.Adapter<PlayerReportsAdapter.ViewHolder>() {

    /**
     * Read when a row is clicked, not when it is bound, so a change made after binding still
     * reaches the next PlayerFragment.
     */
    private var isFiltered: Boolean = false
    private val playerPositions = PlayerPositions()
    private val TAG = "PlayerReportsAdapter"
    /**
     * The decimal separator is forced to '.' whatever the default locale, and whole numbers drop
     * it, so 3.0 formats as "3" while 3.5 stays "3.5".
     */
    private val format = DecimalFormat()

    init {
        format.isDecimalSeparatorAlwaysShown = false
        val symbols = format.decimalFormatSymbols
        symbols.decimalSeparator = '.'
        format.decimalFormatSymbols = symbols
    }

    fun setFiltered(filtered: Boolean) {
        isFiltered = filtered
    }

    private val mOnClickListener = View.OnClickListener { v ->
        val item = v.tag as ReportByPlayerItem
        Log.d(TAG, "Clicked on Player " + item.player?.id)
        // Writes onto the Player held by the item, so PlayerFragment receives the row's team and
        // average rating with it; the report count travels as a string.
        item.player?.team = item.team
        item.player?.avgRating = item.avgRating
        Scar.getInstance()?.showActionBar()
        Scar.getInstance().loadFragment(
            PlayerFragment.newInstance(item.player, item.numReports.toString(), isFiltered),
            "PlayerFragment", true)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_element_player_reports, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // add alternate row colors
        if (position % 2 != 0) {
            // Odd positions get reports_row_odd and even ones reports_row_even, so position 3 is
            // odd-coloured and position 4 even-coloured.
            holder.layout.setBackgroundColor(
                ContextCompat.getColor(
                    Scar.getInstance(),
                    R.color.reports_row_odd
                )
            )
        } else {
            val color = ContextCompat.getColor(
                Scar.getInstance(),
                R.color.reports_row_even
            )
            holder.layout.setBackgroundColor(color)
        }
        // The thumb layout must define rounding params, or this throws. The overlay is set to
        // the row's colour so the rounded corners blend into the row.
        val roundingParams = holder.thumb.hierarchy.roundingParams!!
        roundingParams.overlayColor = ContextCompat.getColor(
            Scar.getInstance(),
            if (position % 2 != 0) R.color.reports_row_odd else R.color.reports_row_even
        )
        holder.thumb.hierarchy.roundingParams = roundingParams

        val item = mValues[position]
        // Every item must carry a player; a null player throws here.
        val player: Player = item.player!!
        val title = "${player.firstName} ${player.lastName}"
        val birthYear = WyUtils.getYearOfBirth(player.birthDate, false)
        val age = WyUtils.getAge(player)
        val ratingsNum = item.numReports

        var team = item.team?.name ?: "-"
        // A missing team shows "-"; a name longer than 16 characters keeps its first 16 and gets
        // an ellipsis, so a 20-character name shows as 17 characters.
        if (team.length > 16) {
            team = team.substring(0, 16) + "\u2026"
        }

        val parsePositions = playerPositions.parsePositionsForZone(player.positions)

        // A missing or empty URL, or one containing "ndplayer" in any letter case, shows the
        // placeholder instead of loading through ImageUtils.
        if ((null == player.thumb) || (null == player.thumb.url) || (player.thumb.url.isEmpty())) {
            holder.thumb.setActualImageResource(R.drawable.user_placeholder_light)
        } else {
            if (!player.thumb.url.toLowerCase(Locale.getDefault()).contains("ndplayer")) {
                // Load player image
                ImageUtils.loadFrescoImage(holder.thumb, player.thumb.url)
            } else {
                holder.thumb.setActualImageResource(R.drawable.user_placeholder_light)
            }
        }
        holder.title.text = title
        // When the birth year contains WyUtils.nd the age is left out and the team is followed by
        // that marker; otherwise the team, birth year and age in parentheses are shown.
        holder.subtitle.text =
            if (birthYear.contains(WyUtils.nd)) {
                "$team ${WyUtils.nd}"
            } else {
                "$team, $birthYear ($age)"
            }
        holder.subtitle2.text = ratingsNum.toString()

        // An avgRating of 0 means unrated and shows the ND string. Otherwise the scale is "/5" for
        // stars or UserSettings.divider; only the stars show the star icon.
        holder.showStar.visibility = View.GONE
        if (item.avgRating != 0) {
            val finalAvg = format.format(UserSettings.calcRate(item.avgRating))
            if (UserSettings.isStarRating()) {
                holder.showStar.visibility = View.VISIBLE
                holder.averageRate.text = "$finalAvg/5"
            } else {
                holder.averageRate.text = "$finalAvg/${UserSettings.divider}"
            }
        } else {
            holder.averageRate.text = Scar.getInstance().getString(R.string.ND)
        }
        holder.mainRole.text =
            WyUtils.translatedPlayerRole(player.role, Scar.getContext())

        holder.footballField.computeCoords(parsePositions)
        // mOnClickListener reads this tag, so it must be reset on every bind because holders are
        // recycled across positions.
        holder.mView.tag = item
        holder.itemView.setOnClickListener(mOnClickListener)
        holder.lastModified.text = Scar.getInstance()
            .getString(R.string.Last_modified, Utils.getShortDateWithYear(item.lastUpdateUTC))
    }


    override fun getItemCount(): Int = mValues.size

    /**
     * Looks up each child view once per inflated row so binding needs no findViewById calls.
     */
    class ViewHolder(val mView: View) :
        RecyclerView.ViewHolder(mView) {
        var layout: ConstraintLayout = mView.findViewById(R.id.row)

        val title: TextView = mView.findViewById(R.id.title)
        val thumb: SimpleDraweeView = mView.findViewById(R.id.thumb)
        val subtitle: TextView = mView.findViewById(R.id.subtitle)
        val subtitle2: TextView = mView.findViewById(R.id.subtitle2)
        val averageRate: TextView = mView.findViewById(R.id.avgRate)
        val lastModified: TextView = mView.findViewById(R.id.lastUpdate)
        val mainRole: TextView = mView.findViewById(R.id.mainRole)
        val footballField: FootballPositions = mView.findViewById(R.id.view_football_zone)
        val showStar: ImageView = mView.findViewById(R.id.showStar)
    }
}
