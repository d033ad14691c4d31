/*
 * Shows one substitution row. The one_substitution layout is inflated into this ConstraintLayout
 * only when an inflater is given. initMe then fills in the minute, so 67 is shown as 67', along
 * with the incoming and outgoing players from an InOutCouple.
 */
package com.elvinor.scar.controls

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.elvinor.scar.R
import com.elvinor.scar.controls.footballfield.InOutCouple

class OneSubstitution
@JvmOverloads
constructor(
    inflater: LayoutInflater?,
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    init {
        inflater?.inflate(R.layout.one_substitution, this, true)
    }

    fun initMe(couple: InOutCouple) {
        (findViewById<TextView>(R.id.minuteTime)).text = "${couple.minute}'"
        (findViewById<TextView>(R.id.playerIn)).text = couple.prettyInPlayer()
        (findViewById<TextView>(R.id.playerOut)).text = couple.prettyOutPlayer()
    }
}
