/*
 * Holds one match between two teams, with regular, extra-time and penalty scores for each side,
 * and builds display strings from them on every read without caching. Equality and hashing use id
 * alone, so two instances with the same id count as equal in sets and maps.
 */
package com.elvinor.scar.models

import com.elvinor.scar.R
import com.elvinor.scar.utils.Scar

class Match {

    var id: Long = 0

    var name: String? = null

    var status: String? = null

    var team_a_name: String? = null
    var team_a: Team? = null
    var score_a: Int = 0
    var score_a_et: Int = 0
    var score_a_p: Int = 0

    var team_b_name: String? = null
    var team_b: Team? = null
    var score_b: Int = 0
    var score_b_et: Int = 0
    var score_b_p: Int = 0

    val title: String?
        get() = team_a_name + " - " + team_b_name

    /**
     * Picks the most decisive scores: penalties if either side has any, else extra time if either
     * has any, else regular time. For example, Played with score_a_p 4 and score_b_p 3 gives "4 -
     * 3". Any other status, null included, gives ": - :".
     */
    val result: String
        get() = if (status == "Played") {
            if (score_a_p > 0 || score_b_p > 0) {
                "$score_a_p - $score_b_p"
            } else if (score_a_et > 0 || score_b_et > 0) {
                "$score_a_et - $score_b_et"
            } else {
                "$score_a - $score_b"
            }

        } else {
            ": - :"
        }

    val finalResult: String
        get() {
            val finalResult = StringBuilder(20)

            finalResult.append(team_a_name).append(" - ").append(team_b_name)

            // An unplayed match stops after the team names, with no comma or score.
            if (status != "Played") return finalResult.toString()

            finalResult.append(", ")

            if (score_a_p > 0 || score_b_p > 0) {
                finalResult.append(score_a_et).append('-').append(score_b_et)
                        .append(" (").append(Scar.getInstance().getString(R.string.penalties_short)).append(')')
            } else if (score_a_et > 0 || score_b_et > 0) {
                finalResult.append(score_a_et).append('-').append(score_b_et)
                        .append(" (").append(Scar.getInstance().getString(R.string.extratime_short)).append(')')
            } else {
                finalResult.append(score_a).append('-').append(score_b)
            }

            return finalResult.toString()
        }

    val finalScore: String
        get() {
            // Uses the same branch order as finalResult but without team names. For example,
            // Played with scores 2 and 1 and no extra time gives "2-1".
            val finalResult = StringBuilder(20)

            // A match without a status still shows its score
            if (status != null && status != "Played") return finalResult.toString()

            if (score_a_p > 0 || score_b_p > 0) {
                finalResult.append(score_a_et).append('-').append(score_b_et)
                        .append(" (").append(Scar.getInstance().getString(R.string.penalties_short)).append(')')
            } else if (score_a_et > 0 || score_b_et > 0) {
                finalResult.append(score_a_et).append('-').append(score_b_et)
                        .append(" (").append(Scar.getInstance().getString(R.string.extratime_short)).append(')')
            } else {
                finalResult.append(score_a).append('-').append(score_b)
            }

            return finalResult.toString()
        }

    /**
     * Any other type falls back to Any's identity check.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Match) {
            id == other.id
        } else
            super.equals(other)
    }

    /**
     * Hashes id only, which keeps it consistent with equals.
     */
    override fun hashCode(): Int = id.hashCode()

    /**
     * Gives the same "A - B" text as title, and a null name is appended as the text "null".
     */
    fun getTeamsDesc(): String {
        val title = StringBuilder(20)
        title.append(team_a_name).append(" - ").append(team_b_name)

        return title.toString()
    }
}
