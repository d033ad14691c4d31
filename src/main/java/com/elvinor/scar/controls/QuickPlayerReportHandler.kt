/*
 * Turns one report module into a sequence of cards: a player-selector card first, then one card
 * per "player" or "teamBanner" block in column order, then a separator. Before the cards are
 * built, `prepareSelectablePlayers` fills shared lists with team rows, player rows and the ids of
 * players that already have report data. Match reports take their rows from the match teamsheets,
 * and team assessments take them from all players in the report entities. Both paths sort players
 * by the role ranks that `process` puts into `orderedMapRole` before it does anything else. When
 * the selector's callback gets a new selection, it sends it to `ReportHandler` and reloads every
 * card from the updated report.
 */
package com.elvinor.scar.controls

import android.util.Log

import com.elvinor.reports.ChildModule
import com.elvinor.reports.Module
import com.elvinor.reports.Report
import com.elvinor.reports.ReportHandler
import com.elvinor.reports.Team
import com.elvinor.reports.TeamsheetEntry
import com.elvinor.scar.R
import com.elvinor.scar.cardsreport.BlockSeparatorCard
import com.elvinor.scar.cardsreport.LinkedPlayerCard
import com.elvinor.scar.cardsreport.PlayerCard
import com.elvinor.scar.cardsreport.TeamBannerCard
import com.elvinor.scar.fragments.ReportLoaderFragment
import com.elvinor.scar.models.PlayerSelectionModel
import com.elvinor.scar.models.RowType
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.WyUtils

import java.util.Locale

class QuickPlayerReportHandler(
    val report: Report,
    val loader: ReportLoaderFragment,
    val recommendations: ArrayList<String>
) {
    private val TAG = "QuickReportHandler"
    /**
     * Maps a translated role label to its sort rank (0 to 3). A role missing from the map gives
     * null, and `compareBy` sorts null before any rank, so unknown roles come ahead of
     * goalkeepers.
     */
    private val orderedMapRole = HashMap<String, Int>()

    fun process(oneModule: Module) {
        // Offline reports get no cards at all, not even the selector or the separator.
        if (report.offline)  // nothing to do actually
            return

        // The keys are translated labels because `PlayerSelectionModel.role` stores the translated
        // text, so a lookup matches only when both sides use the same translation.
        orderedMapRole[WyUtils.translatedPlayerRole("GKP", Scar.getContext())] = 0
        orderedMapRole[WyUtils.translatedPlayerRole("DEF",Scar.getContext())] = 1
        orderedMapRole[WyUtils.translatedPlayerRole("MID",Scar.getContext())] = 2
        orderedMapRole[WyUtils.translatedPlayerRole("ATT",Scar.getContext())] = 3

        val selectablePlayers = ArrayList<RowType>()
        val playersPresent = ArrayList<ChildModule>()
        val playersAlreadySelected = ArrayList<Long>()

        // Flattens the columns in order, so the cards follow column by column and then block by
        // block.
        for (column in oneModule.children) {
            for (block in column) {
                playersPresent.add(block)
            }
        }

        // Must run before the selector card is built, because it fills the two lists that card
        // receives.
        prepareSelectablePlayers(playersPresent, playersAlreadySelected, selectablePlayers)

        // first thing inserts the player selector card
        loader.addCard(LinkedPlayerCard(
            loader.context!!,
            report,
            selectablePlayers,
            playersAlreadySelected.size,
            {
                // Selection callback: returns true only when the update gives back a report and
                // the cards have been reloaded from it, and false when the update returns null.
                val t1 = System.currentTimeMillis()
                val updatedReport = ReportHandler.instance().updateMatchPlayerReports(report.id, it)
                val t2 = System.currentTimeMillis()
                Log.i(TAG, "Update players time: ${t2 - t1} msecs")
                if (updatedReport != null) {
                    loader.reloadAllCards(updatedReport)
                    return@LinkedPlayerCard true
                }
                return@LinkedPlayerCard false
            }
        ), true)

        for (block in playersPresent) {
            if (block.type == "player") {
                loader.addCard(
                    PlayerCard(
                        loader.context!!,
                        block.id,
                        report,
                        recommendations
                    ), true
                )
            } else if (block.type == "teamBanner") {
                loader.addCard(
                    TeamBannerCard(loader.context!!, block.id, report),
                    withoutDivider = true
                )
            } else {
                Log.w(TAG, "Unrecognized card type.. maybe not implemented " + block.type)
            }
        }
        // Closes the module's cards; this call gives no value for `withoutDivider`.
        loader.addCard(BlockSeparatorCard(loader.context!!))
    }

    /**
     * Fills both lists in place. When `entityId` is null it returns early and both lists stay
     * empty, so the selector gets no rows and a selected count of 0.
     */
    private fun prepareSelectablePlayers(
        playersPresent: ArrayList<ChildModule>,
        playersAlreadySelected: ArrayList<Long>,
        selectablePlayers: ArrayList<RowType>
    ) {
        // Builds the team and player rows offered by the player selector card.

        if (report.data.entityId == null) {
            return
        }

        //Retrieve playerIds of players already selected (with report data)
        for (block in playersPresent) {
            if (block.type == "player"){
                // A missing module, data or player falls back to -1L, so only blocks with a stored
                // player are counted as selected.
                val playerId = report.data.modules[block.id]?.data?.player?.playerId ?: -1
                if (playerId != -1L) playersAlreadySelected.add(playerId)
            }
        }

        // For a match, each entry in `match.teams` adds a team row followed by its sorted players,
        // in the map's iteration order.
        if (report.data.type == "RPT_MATCH") {
            val match = report.data.entities.matches[report.data.entityId]
            val teamsInMatch = match?.teams?.keys
            if (match == null || teamsInMatch == null)
                return

            val teams = report.data.entities.teams
            for ((teamId, teamsheet) in match.teams) {
                // The `!!` throws if a teamsheet names a team that is missing from
                // `entities.teams`.
                val team = teams[teamId]
                makeOrderedSelectablePlayers(
                    selectablePlayers,
                    playersAlreadySelected,
                    team!!,
                    teamsheet
                )
            }
        }
        else if (report.data.type == "RPT_TEAM_ASSESSMENT"){
            // Draws on every player in the report entities, not only those in blocks.
            addOrderedPlayers( playersAlreadySelected, selectablePlayers)
        }
        else
            Log.e(TAG, "Ignoring prepareSelectedPlayers for report type: "+report.data.type)
    }

    private fun addOrderedPlayers(playersAlreadySelected: ArrayList<Long>, selectablePlayers: ArrayList<RowType>) {

        val teamMapList: MutableMap<Long, com.elvinor.scar.models.Team> = HashMap()
        val playersTeam: MutableList<com.elvinor.scar.models.Team> = ArrayList()
        val playerMapList: MutableMap<Long, PlayerSelectionModel> = HashMap()
        var hasPlayerOfMoreTeams = false
        for (player in report.data.entities.players.values) {
            var teamId = player.teamId
            // Players are grouped by team: players whose team is not among the report teams
            // go under a generic team row, the main team (entityId) comes first and the
            // other teams follow ordered by name.
            val allowedTeams = report.data.entities.teams
            // Only teams known to the report get their own row, and each is added once.
            if (allowedTeams.containsKey(teamId)) {
                if (!teamMapList.containsKey(teamId)) {
                    val currTeam = report.data.entities.teams[teamId]
                    teamMapList[currTeam!!.id] = com.elvinor.scar.models.Team(currTeam.id, currTeam.name, currTeam.image)
                }
            } else {
                // Players of other teams move to the generic row, whose id is -1.
                teamId = -1L
                hasPlayerOfMoreTeams = true
            }
            val selected = playersAlreadySelected.contains(player.id)
            playerMapList[player.id] = PlayerSelectionModel(
                player.id,
                player.fullName,
                WyUtils.translatedPlayerRole(player.role.toUpperCase(Locale.getDefault()), Scar.getContext()),
                player.birth.date,
                selected,
                teamId
            )
        }
        //WARNING role must be translated and role must be ordered after translation
        // because in other languages the alphabetic order of role (hence the order key of role) may be different
        val playersArray = playerMapList.values.sortedWith(compareBy( { orderedMapRole[it.role] }, { it.name }))

        //FIRST MAIN, THEN TEAM NAME
        if (teamMapList.isNotEmpty()) {
            // The `!!` throws when other teams have players but the main team has none. Example:
            // players on teams 10 and 20 with `entityId` 10 give the order [10, 20], and a third
            // team named "Alpha" would go between them.
            val teamMain = teamMapList.remove(report.data.entityId)!!
            val teamOrdered = teamMapList.values.sortedBy { it.name }
            playersTeam.addAll(teamOrdered)
            playersTeam.add(0, teamMain)
        }
        // Added last, so players whose team id was set to -1 are listed at the end.
        if(hasPlayerOfMoreTeams){
            //add a generic team row to contain the players of the other teams
            playersTeam.add(com.elvinor.scar.models.Team(-1, Scar.getInstance().getString(R.string.Teams)))
        }
        addSelectablePlayersAndTeams(playersTeam, selectablePlayers, playersArray)
    }

    private fun makeOrderedSelectablePlayers(
        selectablePlayers: java.util.ArrayList<RowType>,
        alreadySelected: java.util.ArrayList<Long>,
        team: Team,
        teamModel: TeamsheetEntry
    ) {

        val playersArray: MutableList<PlayerSelectionModel> = ArrayList()
        val selectablePlayersLen = selectablePlayers.size
        // Inserting at the current size appends, so this team's row comes right after the previous
        // team's players.
        selectablePlayers.add(selectablePlayersLen, com.elvinor.scar.models.Team(team.id, team.name, team.image))
        val teamsheet = teamModel.teamsheet
        // A player is kept if it is fake or has a nonzero time-in or time-out minute, with a
        // missing time counting as 0. Example: time-in minute 0 and no time-out means the player
        // is skipped unless fake.
        for ((playerId, event) in teamsheet) {
            // Skip real players without time in and time out; fake players are always kept
            if (event.fake || (event.timeIn?.minute?.toInt() ?: 0) != 0 || (event.timeOut?.minute?.toInt() ?: 0) != 0) {
                // A player missing from the entities still gets a row, with an empty name and date
                // and a role translated from an empty string.
                val player = report.data.entities.players[playerId]
                val selected = alreadySelected.contains(playerId)
                playersArray.add(
                    PlayerSelectionModel(playerId,
                        player?.fullName ?: "",
                        WyUtils.translatedPlayerRole((player?.role?.toUpperCase(Locale.getDefault()) ?: ""), Scar.getContext()),
                        player?.birth?.date ?: "",
                        selected,
                        team.id
                    )
                )
            }
        }
        //WARNING role must be translated and role must be ordered after translation
        // because in other languages the alphabetic order of role (hence the order key of role) may be different
        playersArray.sortWith(compareBy( { orderedMapRole[it.role] }, { it.name }))
        // Players keep their role-then-name order below their team row.
        selectablePlayers.addAll(playersArray)
    }

    /**
     * For each team, scans the whole player list, which is already sorted, so players keep that
     * order. A player whose `teamId` matches no team row is left out.
     */
    private fun addSelectablePlayersAndTeams(
        teams: List<com.elvinor.scar.models.Team>,
        selectablePlayers: ArrayList<RowType>,
        playersTeam: List<PlayerSelectionModel>
    ) {
        // help function that will add teams and players to selectablePlayers
        for (team in teams) {
            selectablePlayers.add(team)
            for (player in playersTeam) {
                if (player.teamId == team.id) {
                    selectablePlayers.add(player)
                }
            }
        }
    }
}
