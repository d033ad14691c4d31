package com.elvinor.scar.controls

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elvinor.scar.R
import com.elvinor.scar.utils.WyUtils

/**
 * View responsible for hold a large and clickable button that offers to add a full player report, or to view it when the player already has a linked report.
 */
class AddLinkedPlayerButtonCard @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * Initialization method.
     * @param context the context being passed.
     * @param attrs the attributes being passed.
     */
    init {
        // The last argument attaches the inflated layout directly under this ConstraintLayout, so
        // views such as linkedPlayerButtonText are found through this view's own findViewById.
        LayoutInflater.from(context).inflate(R.layout.add_linked_player_button_card, this, true)
    }

    /**
     * This method is meant to change the title of this widget depending on the situation.
     * @param hasLinkedReport if true, then it means that the player has a linked report and being that the case, we will change the message. Otherwise, the message is going to say that the user is going to add a full player report.
     */
    fun hasLinkedReport(hasLinkedReport: Boolean) {
        // The text view is looked up again on every call. It only exists because it was inflated
        // in init.
        WyUtils.precomputeText(findViewById<AppCompatTextView>(R.id.linkedPlayerButtonText), if(hasLinkedReport) { context.getString(R.string.View_full_player_report) } else { context.getString(R.string.Add_full_player_report) })
    }
}
