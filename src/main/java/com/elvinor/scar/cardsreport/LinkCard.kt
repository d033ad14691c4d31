/*
 * Shows a fixed title and hands taps on the whole card to the given listener, which may be null.
 */
package com.elvinor.scar.cardsreport

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericWidgetView

class LinkCard(context: Context, private var theTitle: String, private var clickedLink: View.OnClickListener? = null) :
    GenericWidgetView(R.layout.link_card, context) {
    override fun onLoadedCard() {
        findViewById<AppCompatTextView>(R.id.title).text = theTitle

        setOnClickListener(clickedLink)
    }
}
