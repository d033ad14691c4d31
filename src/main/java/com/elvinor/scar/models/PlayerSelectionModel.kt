/*
 * A selectable player row with an optional team link.
 */
package com.elvinor.scar.models

data class PlayerSelectionModel(
        var id: Long,
        var name: String,
        var role: String = "",
        var birthdate: String = "",
        var checked: Boolean,
        var teamId: Long = -1
) : RowType(2) {
    /**
     * teamId is not passed, so the copy gets -1.
     */
    fun createClone() = PlayerSelectionModel(
        id, name, role, birthdate, checked
    )
}
