/*
 * Binds a list of players to roster rows that show shirt number, translated role, short name with
 * birth year, and career stats. Any stat below zero is shown as the ND string instead of a number.
 * Players with a report get blue text, a light blue background and a visible label. Every other
 * player is set back to black on white with the label hidden, so a reused row never keeps an
 * earlier player's highlight.
 */
package com.elvinor.scar.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.elvinor.reports.Player
import com.elvinor.scar.R
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.WyUtils

/**
 * playersList is public and mutable; getItemCount and onBindViewHolder read it on every call, and
 * the adapter sends no change notice when it is replaced.
 */
class TeamRosterAdapter(var playersList: List<Player>) :
    RecyclerView.Adapter<TeamRosterAdapter.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_element_team_roster, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return this.playersList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val player: Player = this.playersList[position]
        holder.number.text = player.shirt
        holder.role.text = WyUtils.translatedPlayerRole(player.role, Scar.getContext())
        // The ND text is fetched once per bind and reused for each missing stat below.
        val nd = Scar.getInstance().getString(R.string.ND)
        holder.playerInfo.text =
            player.shortName + " " + WyUtils.getYearOfBirth(player.birth.date)
        // A stat below zero counts as unavailable. For example, matchesPlayed -1 shows ND, while 0
        // shows "0".
        holder.matches.text =
            if (player.careerStats.matchesPlayed > -1) player.careerStats.matchesPlayed.toString() else nd
        holder.minutes.text =
            if (player.careerStats.minutesPlayed > -1) player.careerStats.minutesPlayed.toString() else nd
        holder.goal.text =
            if (player.careerStats.goalsScored > -1) player.careerStats.goalsScored.toString() else nd
        holder.yellowCard.text =
            if (player.careerStats.yellowCards > -1) player.careerStats.yellowCards.toString() else nd
        holder.redCard.text =
            if (player.careerStats.redCards > -1) player.careerStats.redCards.toString() else nd

        // Both branches set the same colours and label visibility, because holders are reused
        // across positions and would otherwise keep the previous player's styling.
        if (player.hasReport) {
            holder.number.setTextColor(
                ContextCompat.getColor(
                    Scar.getInstance(),
                    R.color.kBlueColor
                )
            )
            holder.role.setTextColor(
                ContextCompat.getColor(
                    Scar.getInstance(),
                    R.color.kBlueColor
                )
            )
            holder.playerInfo.setTextColor(
                ContextCompat.getColor(
                    Scar.getInstance(),
                    R.color.kBlueColor
                )
            )
            holder.mView.setBackgroundColor(
                ContextCompat.getColor(
                    Scar.getInstance(),
                    R.color.very_light_blue
                )
            )
            holder.hasReportLbl.visibility = View.VISIBLE
        } else {
            holder.number.setTextColor(
                ContextCompat.getColor(
                    Scar.getInstance(),
                    android.R.color.black
                )
            )
            holder.role.setTextColor(
                ContextCompat.getColor(
                    Scar.getInstance(),
                    android.R.color.black
                )
            )
            holder.playerInfo.setTextColor(
                ContextCompat.getColor(
                    Scar.getInstance(),
                    android.R.color.black
                )
            )
            holder.mView.setBackgroundColor(
                ContextCompat.getColor(
                    Scar.getInstance(),
                    android.R.color.white
                )
            )
            holder.hasReportLbl.visibility = View.GONE
        }

    }

    /**
     * Holds the roster row's views, each found by id once when the row is inflated.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val layout: ConstraintLayout = mView.findViewById(R.id.rosterLayout)
        val number: TextView = mView.findViewById(R.id.txtNumber)
        val role: TextView = mView.findViewById(R.id.txtRole)
        val playerInfo: TextView = mView.findViewById(R.id.player_info)
        val matches: TextView = mView.findViewById(R.id.matches)
        val minutes: TextView = mView.findViewById(R.id.minutes)
        val goal: TextView = mView.findViewById(R.id.goal)
        val yellowCard: TextView = mView.findViewById(R.id.yellow_card)
        val redCard: TextView = mView.findViewById(R.id.red_card)
        val hasReportLbl: TextView = mView.findViewById(R.id.labelHasReport)
    }
}
