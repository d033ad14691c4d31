/*
 * Mutable data model of a player on a pitch, holding position, goal, card, substitution and bench
 * values. It also has a helper that builds a shirt-and-name label.
 */
package com.elvinor.scar.controls.footballfield

import com.elvinor.scar.models.RowType

data class PitchPlayer(
    var name: String = "",
    var id: String = "",
    var xPos: Int = 0,
    var yPos: Int = 0,
    var goalValue: Int = 0,
    var autoGoal: Int = 0,
    var rCard: Int = 0,
    var yCard: Int = 0,
    var timeInValue: Int = 0,
    var timeOutValue: Int = 0,
    var profilePic: String = "",
    var role: String = "",
    var shirtNumber: String = "",
    var birthdate: String = "",
    var isIn: Boolean = false,
    var isOut: Boolean = false,
    var substitution: String = "",
    var isBench: Boolean = false,
    var position: Short = 100
) : RowType(2) {

    fun shirtAndName(): String {
        // The capacity of 20 is only a starting size; the buffer grows for longer text.
        val buffer = StringBuffer(20)
        buffer.append(shirtNumber)
        buffer.append(" ")
        // names longer than 18 characters are cut and end with an ellipsis
        if (this.name.length > 18) {
            // For example, shirt "9" and a 25-character name give "9 ", then the first 18
            // characters, then "…".
            val s = name.substring(0, 18)
            buffer.append(s + "\u2026")
        } else buffer.append(this.name)

        return buffer.toString()
    }
}
