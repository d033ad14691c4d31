/*
 * Decodes three drawable resources lazily and keeps each Bitmap in a process-wide field, so every
 * later call returns the same object without decoding again.
 */
package com.elvinor.scar.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import com.elvinor.scar.R

object BitmapCache {
    val TAG = "BitmapCache"
    private var campetto: Bitmap? = null
    private var footballField: Bitmap? = null
    private var pickPlayerField: Bitmap? = null

    /**
     * The Resources argument is used only while the field is null; if decodeResource returns null,
     * the field stays null and the next call tries again.
     */
    fun getPickPlayerField(r: Resources): Bitmap? {
        if (pickPlayerField == null) {
            Log.d(TAG, "PickPlayerField Loaded")
            pickPlayerField = BitmapFactory.decodeResource(r, R.drawable.football_field_filter)
        }
        return pickPlayerField
    }

    fun getFootballFieldPitch(r: Resources): Bitmap? {
        if (footballField == null) {
            Log.d(TAG, "FootballField Pitch Teamsheet Loaded")
            footballField = BitmapFactory.decodeResource(r, R.drawable.pitch)
        }
        return footballField
    }

    fun getFootballPositions(r: Resources): Bitmap? {
        if (campetto == null) {
            Log.d(TAG, "FootballPosition (Campetto) Loaded")
            campetto = BitmapFactory.decodeResource(r, R.drawable.campetto)
        }
        return campetto
    }
}
