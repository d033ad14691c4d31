/*
 * Custom layout that inflates team_schema into itself when constructed; initMe then writes a
 * team's name and formation string into its text views and loads the team image URL into a Fresco
 * drawee view through ImageUtils.
 */
package com.elvinor.scar.controls

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.view.SimpleDraweeView
import com.elvinor.scar.R
import com.elvinor.scar.utils.ImageUtils

class TeamSchema @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {
    init {
        LayoutInflater.from(context).inflate(R.layout.team_schema, this, true)
    }

    fun initMe(teamName : String, teamImgUrl : String, schema : String) {
        findViewById<TextView>(R.id.teamName).text = teamName
        ImageUtils.loadFrescoImage(findViewById<SimpleDraweeView>(R.id.teamImage), teamImgUrl)
        findViewById<TextView>(R.id.teamSchema).text = schema
    }
}
