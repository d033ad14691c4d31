/*
 * A spinner of recommendation labels whose first entry is always the "no judgment" text.
 * `loadValues` builds the list and picks an editable or read-only item layout from the enabled
 * state at that moment. `setEnabled` changes only the background, so `loadValues` should be called
 * after the enabled state is set. `currentRecommendation` returns an empty string for the first
 * entry.
 */
package com.elvinor.scar.controls

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner

import com.elvinor.scar.R

class RecommendationWidget : AppCompatSpinner {

    /**
     * Set after the superclass constructor and before each constructor body, so every constructor
     * can use it as the prompt.
     */
    val noJudgement = context.getString(R.string.No_judgment)

    private var recommendations = ArrayList<String>()

    constructor(context: Context) : super(context) {
        prompt = noJudgement
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        prompt = noJudgement
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        prompt = noJudgement
    }

    /**
     * Copies the input and inserts extra entries at the front. Example: ["A","B"] with "Old" gives
     * [no judgment, "Old", "A", "B"], and with an empty string gives [no judgment, "A", "B"].
     */
    fun loadValues(newRecommendations : ArrayList<String>, recommNoMorePresent:String = "") {
        recommendations = ArrayList(newRecommendations)
        recommendations.add(0, noJudgement)
        if (recommNoMorePresent.isNotEmpty())
            recommendations.add(1, recommNoMorePresent)

        if (isEnabled) {
            adapter = ArrayAdapter(context, R.layout.spaced_spinner_item, R.id.spinnerText, recommendations)
        } else {
            adapter = ArrayAdapter(context, R.layout.spaced_spinner_item_readonly, R.id.spinnerText, recommendations)
        }
    }
    
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (enabled) {
            setBackgroundResource(R.drawable.custom_spinner_bg)
        } else {
            setBackgroundResource(R.drawable.custom_spinner_bg_readonly)
        }
    }

    val currentRecommendation: String get() {

        // Returns "" for an invalid position and for any entry whose text equals the no-judgment
        // label.
        if (selectedItemPosition >= 0 && selectedItemPosition < recommendations.size) {
            if (recommendations[selectedItemPosition] != noJudgement) {
                return recommendations[selectedItemPosition]
            }
        }
        return ""
    }
}
