/*
 * Turns a card into a single tappable row. The list is hidden, and the footer becomes the button:
 * white background, black start-aligned text and an icon, with taps running the stored callback.
 */
package com.elvinor.scar.cards

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.elvinor.scar.R
import com.elvinor.wybase.api.CompleteCbk

class ButtonCard: CardBase(null, null)  {

    var mIcon = 0
    var mAction : CompleteCbk? = null

    override fun loadData(view: View, elements: Int) {
        hideProgress(view)
        view.findViewById<View>(R.id.list).visibility = View.GONE
        val footerBase = view.findViewById<View>(R.id.footer)
        footerBase.setBackgroundColor(Color.WHITE)
        val footerText = view.findViewById<TextView>(R.id.footer_text)
        setFooterImage(view, mIcon)

        footerText.gravity = Gravity.START
        footerText.setTextColor(Color.BLACK)
    }

    override fun footerClicked() {
        mAction!!.op(true, null)
    }

    companion object {
        /**
         * Fields are set after construction. Because the label goes into footer, the footer is no
         * longer null and CardBase shows it.
         */
        fun newInstance(label: String, icon: Int, action: CompleteCbk): ButtonCard {
            val card = ButtonCard()

            card.footer = label
            card.mIcon = icon
            card.mAction = action

            return card
        }
    }

}
