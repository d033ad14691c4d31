/*
 * Custom layout that inflates team_substitutions into itself and keeps the inflater, so that
 * initMe can build one OneSubstitution row per InOutCouple, append each row to subsContainer and
 * then make that container visible.
 */
package com.elvinor.scar.controls

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.elvinor.scar.R
import com.elvinor.scar.controls.footballfield.InOutCouple

class TeamSubstitutions @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {
    private var inflater : LayoutInflater? = null

    init {
        inflater = LayoutInflater.from(context)
        inflater?.inflate(R.layout.team_substitutions, this, true)
    }

    fun initMe(couples : ArrayList<InOutCouple>) {
        // An empty list adds no rows and leaves subsContainer's visibility as the layout set it;
        // repeated calls append rows without removing earlier ones.
        if(couples.size > 0) {
            couples.forEach {
                val oneSubst = OneSubstitution(inflater, context)
                oneSubst.initMe(it)
                val container : LinearLayout =  findViewById<LinearLayout>(R.id.subsContainer)
                container.addView(oneSubst)
            }
            (findViewById<LinearLayout>(R.id.subsContainer)).visibility = View.VISIBLE
        }
        invalidate()
    }
}
