/*
 * Models one report entry and derives its kind, display title, sync state and viewing permission
 * from its fields. Call normalize() first for linked reports, because it swaps in the linked
 * report's id and type and the first of the matches. The type checks, title() and equality all
 * read those fields. The permission helpers compare visibility against the group and subgroup ids
 * of the account held in the application config.
 */
package com.elvinor.scar.models

import android.util.Log
import com.elvinor.scar.R
import com.elvinor.scar.utils.Scar
import com.elvinor.wybase.config.ElvinorApplication

class ReportItem(
    var id: Long,
    var type: String,
    val author: Author,
    private var match: MatchReport?,
    private val matches : ArrayList<MatchReport>? = ArrayList<MatchReport>(),
    private val linkedReport : LinkedReport? = null,
    val visibility: ReportVisibility? = null,
    private val team: Team?,
    val player: Player?, var lastUpdateUTC: String?,
    val isEditable: Boolean? = true,
    val hasChildren: Boolean? = false,
    private val offlinePlaceholder: String? = null) {

    companion object {
        private const val permissionTypeGroup = "STR_PERMISSIONS_MY_GROUP"
        private const val permissionTypeManager = "STR_PERMISSIONS_MY_MANAGERS"
        private const val permissionTypeMe = "STR_PERMISSIONS_ONLY_ME"
        private const val permissionTypeOrganization = "STR_PERMISSIONS_ORGANIZATION"
    }

    /**
     * Defaults to true. It is not a constructor parameter, so equals ignores it. isInSync()
     * reports it.
     */
    var synched: Boolean = true

    /**
     * With a linked report, this adopts its type and id, so type checks and equality follow the
     * linked report. match becomes matches[0] only when the list is non-empty; otherwise the
     * existing match stays.
     */
    fun normalize() {
        if (linkedReport != null) {
            type = linkedReport.type
            id = linkedReport.id

            if (matches != null && matches.size > 0)
            {
                match = matches?.get(0)
            }
        }
    }

    /**
     * A linked report whose id is 0 does not count as linked.
     */
    val isLinkedReport: Boolean get() = linkedReport != null && linkedReport.id != 0L

    fun getLinkedReport() = linkedReport?.id

    val linkedReportType get() = linkedReport?.type

    val isTeamReport: Boolean get() = type == "RPT_TEAM_ASSESSMENT"

    val isMatchReport: Boolean get() = type == "RPT_MATCH"

    val isPlayerReport: Boolean get() = type == "RPT_PLAYER"

    /**
     * Each of these four checks calls getPermission() again, which returns exactly one of the four
     * constants. No constant is a substring of another, so exactly one check is true per
     * evaluation.
     */
    fun isPermissionMe() = getPermission().contains(permissionTypeMe)

    val isPermissionOrganization get() = getPermission().contains(permissionTypeOrganization)

    val isPermissionManagers get() = getPermission().contains(permissionTypeManager)

    val isPermissionGroup get() = getPermission().contains(permissionTypeGroup)

    /**
     * The offline placeholder overrides every other case. Otherwise the title falls back to the ND
     * string when the matching team, player or match data is missing. For a match with both teams
     * named, for example Lions and Tigers with scores 3 and 1, the result is "Lions - Tigers, 3 -
     * 1", which replaces any label.
     */
    fun title() : String {
        var title = Scar.getContext().getString(R.string.ND)

        if (offlinePlaceholder != null)
            return offlinePlaceholder

        if (isTeamReport) {
            val t = team ?: return title
            if (t.name != null) {
                title = t.name
            }
        } else if (isPlayerReport) {
            val p = player ?: return title
            if (p.name != null)
                title = p.name
        } else if (isMatchReport) {
            if (match?.label != null)
            {
                title = match?.label ?: title
            }

            if (match?.teamA != null && match?.teamB != null)
            {
                val teamAName = match?.teamA?.name ?: ""
                val teamBName = match?.teamB?.name ?: ""
                val pointsTeamA = (match?.scoreA).toString()
                val pointsTeamB = (match?.scoreB).toString()

                if (teamAName.isNotBlank() && teamBName.isNotBlank() && pointsTeamA.isNotBlank() && pointsTeamB.isNotBlank())
                    title = "$teamAName - $teamBName, $pointsTeamA - $pointsTeamB"
            }
        }

        return title
    }

    fun offline() = offlinePlaceholder != null

    fun isInSync() = synched

    /**
     * The checks run in a fixed order: organization when the group map's string form contains the
     * account groupId, then managers or group depending on whether the subgroup entry's list holds
     * U_VIEW. Any exception is logged and the result falls through to only-me.
     */
    private fun getPermission() : String {

        try {
            val account = ElvinorApplication.getInstance().config.account
            if (visibility?.group.toString().contains(account.groupId)) {
                return permissionTypeOrganization
            }

            if (visibility?.subgroup.toString().contains(account.subGroupId))
            {
                val u = visibility?.subgroup?.get(account.subGroupId) as ArrayList<*>

                if (!u.contains("U_VIEW"))
                    return permissionTypeManager

            }

            if (visibility?.subgroup.toString().contains(account.subGroupId))
            {
                val u = visibility?.subgroup?.get(account.subGroupId) as ArrayList<*>

                if (u.contains("U_VIEW"))
                    return permissionTypeGroup
            }

        } catch (e: Exception) {
            Log.e("getPermissionReportItem", e.message ?: "")
        }

        return permissionTypeMe
    }

    /**
     * Identity depends on id alone, so two items with the same id are equal whatever their other
     * fields. hashCode matches this rule.
     */
    override fun equals(other: Any?): Boolean {
        return other is ReportItem && id == other.id
    }

    override fun hashCode(): Int = id.hashCode()
}
