/*
 * Holds one per-player report summary row: report count, average rating, the team and player, last
 * update time and an editable flag.
 */
package com.elvinor.scar.models

data class ReportByPlayerItem(  val numReports: Int, val avgRating: Int,
                                val team: Team?,
                                val player: Player?,
                                val lastUpdateUTC: String?,
                                val isEditable: Boolean? = true)
