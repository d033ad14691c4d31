/*
 * Builds the team sheet dialog from a match report. show finds the current match and maps its home
 * and away entries onto TeamSheetFragment's team A and team B fields. It adds the coaches,
 * converts each teamsheet entry into PitchPlayer objects through createPlayersForTeamSheet, then
 * sets shirt colors and shows the dialog. Times are normalized by computeTimeInOut, which adds a
 * per-period minute offset so all entries share one match clock.
 */
package com.elvinor.scar.controls

import android.util.Log

import androidx.fragment.app.DialogFragment

import com.elvinor.reports.Player
import com.elvinor.reports.Report
import com.elvinor.reports.Team
import com.elvinor.reports.TeamsheetEntry
import com.elvinor.reports.TimeInOut
import com.elvinor.scar.controls.footballfield.PitchPlayer
import com.elvinor.scar.controls.footballfield.TeamShirtColors
import com.elvinor.scar.fragments.TeamSheetFragment
import com.elvinor.scar.utils.Scar

/**
 * Class that manages the construction of the team formation panel
 */
class TeamsheetHandler(val report: Report) {
    val TAG = "TSHandler"
    // Offset in minutes for each period of the match
    val offsets = arrayOf(0, 0, 45, 90, 105)

    /**
     * Collects teams, coaches and players of the match from the report and shows
     * the team sheet dialog
     */
    fun show() {
        val matches = report.data.entities.matches

        // Nothing is shown unless the report's entityId names a match present in the matches map.
        if(report.data.entityId != null && matches.containsKey(report.data.entityId)) {
            val match = matches[report.data.entityId]
            val teamsTeamSheet = match?.teams?.keys
            var team : Team? = null
            var team2: Team? = null

            val teamSheetFragment = TeamSheetFragment.newInstance()

            if (teamsTeamSheet != null) {
                val teamsRef = report.data.entities.teams
                val players = report.data.entities.players
                for (teamId in teamsTeamSheet) {
                    // Sides are chosen by entry type: "home" feeds team A, "away" feeds team B,
                    // and any other type is skipped. The home coach is added before the home
                    // players, while the away coach is added after the away players.
                    if (match!!.teams[teamId]?.type == "home") {
                        team = teamsRef[teamId]
                        teamSheetFragment.teamAName = team?.name ?: ""
                        teamSheetFragment.teamASchemaStr = match.teams[teamId]?.scheme ?: ""
                        teamSheetFragment.teamAUrlImage = team?.image ?: ""

                        val noHomeCoach = team?.coach == null || team.coach!!.isEmpty()
                        if (!noHomeCoach) {
                            // Coaches become PitchPlayer entries with id "0", position -1, -1 and
                            // a time range of 0 to 90.
                            teamSheetFragment.addPlayer(PitchPlayer(team?.coach!!, "0", -1, -1, 0, 0, 0,0, 0, 90, "", "Coach"), true)
                        }
                        createPlayersForTeamSheet(match!!.teams[teamId]!!,players, teamSheetFragment, true)
                    } else if (match!!.teams[teamId]?.type == "away") {
                        team2 = teamsRef[teamId]
                        teamSheetFragment.teamBName = team2?.name ?: ""
                        teamSheetFragment.teamBSchemaStr = match.teams[teamId]?.scheme ?: ""
                        teamSheetFragment.teamBUrlImage = team2?.image ?: ""
                        createPlayersForTeamSheet(match!!.teams[teamId]!!, players, teamSheetFragment, false)

                        val noAwayCoach = team2?.coach == null || team2.coach!!.isEmpty()

                        if (!noAwayCoach) {
                            teamSheetFragment.addPlayer(PitchPlayer(team2?.coach!!, "0", -1, -1, 0, 0, 0,0, 0, 90, "", "Coach"), false)
                        }
                    }
                }
                // Now we should have the colors ready
                teamSheetFragment.teamShirtColors = (TeamShirtColors(
                        team!!.colors.home.shirt,
                        team.colors.away.shirt,
                        team2!!.colors.home.number,
                        team2.colors.away.number))
                Log.d(TAG, "--> ${teamSheetFragment.teamShirtColors}")
                // The dialog is shown only after names, schemes, images, players and colors have
                // all been set on the fragment.
                Scar.getInstance().showDialogFragment(teamSheetFragment as DialogFragment)
            }
        }
    }

    /**
     *  Converts the team sheet entries of one team into PitchPlayer objects and adds them to the fragment
     */
    private fun createPlayersForTeamSheet(teamOfTheMatch: TeamsheetEntry,
                                  players: HashMap<Long, Player>,
                                  teamSheetFragment: TeamSheetFragment,
                                  isTeamA : Boolean) {
        val teamSheet = teamOfTheMatch.teamsheet
        for ((key, value) in teamSheet) {
            val player = players[key]
            val timeIn = value?.timeIn
            val timeOut = value?.timeOut
            var goals = 0
            var autogoals = 0
            // A goal flagged autogoal counts toward autogoals and any other goal toward goals; a
            // null goals list leaves both at 0.
            if(value?.goals != null) {
                for (goal in value.goals) {
                    if (goal.autogoal) {
                        autogoals++
                    } else {
                        goals++
                    }
                }
            }

            // Missing times count as minute 0, so a null timeIn gives enteredLater false, and a
            // null timeOut gives notOutAt90 true, as does an exit at minute 60.
            val enteredLater = computeTimeInOut(timeIn) != 0
            val notOutAt90 = computeTimeInOut(timeOut) != 90

            // Deal with substitution (if present)
            val substitutePlayerId = value.substituteId
            // The substitute is looked up in this same teamsheet by substituteId; if no entry has
            // that key, subst is null and no pair is added.
            val subst = teamSheet[substitutePlayerId]
            // Any exception while building this entry, for example from the !! on a player missing
            // from the players map, is logged, and the loop moves on to the next entry.
            try {
                // The second-to-last argument marks the player as benched when both raw minutes
                // are 0 or missing, read before any period offset is added.
                val playerToAdd = PitchPlayer(
                        player?.shortName ?: "",
                        key.toString(),
                        value.y.toInt(),
                        value.x.toInt(),
                        goals,
                        autogoals,
                        value.redCards.size,
                        value.yellowCards.size,
                        computeTimeInOut(timeIn),
                        computeTimeInOut(timeOut),
                        player?.image!!,
                        player.role,
                        value.shirt,
                        player.birth.date,
                        enteredLater,
                        notOutAt90,
                        "",
                        (timeIn?.minute?.toInt() ?: 0) == 0 && (timeOut?.minute?.toInt() ?: 0) == 0,
                        value.teamsheetPosition
                )

                if (subst != null) {
                    val inPlayer = players[subst.id]
                    // Example: a substitute entering in period 2 at minute 15 gives "60' "
                    // followed by the incoming player's short name.
                    val subString = "${computeTimeInOut(subst.timeIn).toString()}' ${inPlayer?.shortName}"
                    val outSubString = "${computeTimeInOut(timeOut).toString()}' ${player!!.shortName}"
                    // The incoming player reuses the outgoing player's key and time range. outSubString
                    // carries the out minute and the outgoing name.
                    val inPlayerToAdd = PitchPlayer(
                            inPlayer?.shortName ?: "",
                            key.toString(),
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            computeTimeInOut(timeIn),
                            computeTimeInOut(timeOut),
                            inPlayer!!.image!!,
                            inPlayer.role,
                            subst.shirt,
                            "",
                            true,
                            false,
                            outSubString
                    )
                    playerToAdd.substitution = subString
                    teamSheetFragment.addSubstitutePlayer(inPlayerToAdd, playerToAdd, isTeamA)
                }
                // Bench players go to the substitutes list with no partner, and starters (in at
                // minute 0) go on the pitch. A player who came on later and is not benched is not
                // added by these two branches.
                if (playerToAdd.isBench) {
                    teamSheetFragment.addSubstitutePlayer(playerToAdd, null, isTeamA)
                } else if (!enteredLater) {
                    teamSheetFragment.addPlayer(playerToAdd, isTeamA)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Processing.. player $key exception: $e")
            }
        }
    }

    // Converts period and minute into the minute counted from the start of the match
    private fun computeTimeInOut(t: TimeInOut?) : Int {
        // Period indexes offsets, so period 3, minute 5 gives 5 + 90 = 95, and a null time gives
        // 0. The period must lie in 0 to 4 to index the array.
        return (t?.minute ?: 0) + offsets[(t?.period?.toInt() ?: 0)]
    }
}
