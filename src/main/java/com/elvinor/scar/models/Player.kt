/*
 * Describes one player, and from keeps only id and name from an ItemEntry, filling the rest with
 * empty or zero values.
 */
package com.elvinor.scar.models

import com.elvinor.reports.ItemEntry

data class Player(
        val id: Long,
        val firstName: String,
        val lastName: String,
        val name: String,
        val thumb: Thumb?,
        val age: Int,
        val birthDate: String?,
        val role: String,
        val positions: String?,
        val playerBirthAreaThumb: String,
        var team: Team?,
        var avgRating: Int,
        var isPrivate: Boolean?
) {
    /**
     * A value longer than four characters becomes an apostrophe plus its third and fourth
     * characters, so "1987-03-02" gives "'87".
     */
    fun getYearDate(): String {
        var year = (birthDate ?: "")
        if (year.length > 4) {
            year = "'" + year.substring(2, 4)
        }
        return year
    }

    companion object {

        fun from(p: ItemEntry): Player {
            return Player(
                    p.id, "", "", p.name, null, 0, "", "", "", "", null, 0, false
            )
        }
    }
}
