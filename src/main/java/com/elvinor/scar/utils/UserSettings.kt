/*
 * Holds the rating scale's divider label and score multiplier, picked from the template's rating
 * type by setup; until setup runs, the star-scale defaults apply.
 */
package com.elvinor.scar.utils

import com.elvinor.reports.TemplateMgr

object UserSettings {
    var divider: String = "5S"
    var multiplier: Float = 0.05f

    fun setup() {
        when (TemplateMgr.instance().ratingType()) {
            1 -> {
                divider ="10"
                multiplier =0.1f
            }
            2 -> {
                divider ="20"
                multiplier =0.2f
            }
            3 -> {
                divider ="100"
                multiplier =1.0f
            }
            4 -> {
                divider ="5S"
                multiplier =0.05f
            }
            else -> {
                // Only the divider is cleared here, so the multiplier keeps its previous value.
                divider =""
            }
        }
    }

    fun isStarRating() : Boolean {
        return divider =="5S"
    }

    fun calcRate(rate: Int): Float {
        return rate * multiplier
    }
}
