/*
 * Team row model with row type 1. It can be copied with createClone() or built from an ItemEntry,
 * which leaves image empty.
 */
package com.elvinor.scar.models

import com.elvinor.reports.ItemEntry

data class Team(val id: Long,
                val name : String,
                val image: String = ""
) : RowType(1)
{
    fun createClone() : Team {
        return Team (id, name, image)
    }

    companion object {
        fun from(t : ItemEntry) = Team(t.id, t.name)
    }
}
