/*
 * Shows the number of diagrams in the title. The edit button is made invisible whether or not the
 * card is read-only, so the card only displays the count.
 */
package com.elvinor.scar.cardsreport

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericWidgetView

class LinkedDiagramCard(context: Context, private var diagramCount: Int) :
    GenericWidgetView(R.layout.linked_label_button_card, context) {
    override fun onLoadedCard() {
        findViewById<TextView>(R.id.title).text =
                context.getString(R.string.Diagrams_count, diagramCount)
        if (!readOnly) {
            findViewById<Button>(R.id.buttonEdit).visibility = View.INVISIBLE
            findViewById<Button>(R.id.buttonEdit).setOnClickListener {
            }
        } else findViewById<Button>(R.id.buttonEdit).visibility = View.INVISIBLE

    }
}
