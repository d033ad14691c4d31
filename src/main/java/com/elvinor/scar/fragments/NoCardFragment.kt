/*
 * Builds a plain "no data" view, not an Android Fragment, with a message naming the tab. create
 * must run before setTextAndIcon because it assigns the lateinit views.
 */
package com.elvinor.scar.fragments

import android.graphics.Color
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.elvinor.scar.R
import com.elvinor.scar.utils.Scar

class NoCardFragment {
    companion object {
        fun newInstance() = NoCardFragment()
    }

    private lateinit var view: View
    private lateinit var textViewNoCard: TextView
    private lateinit var iconNoCard: ImageView

    fun create(parent: ViewGroup, tab: String): View {
        val inflater = LayoutInflater.from(parent.context)
        view = inflater.inflate(R.layout.fragment_no_cards_available, parent, false)

        val params = view.layoutParams
        textViewNoCard = view.findViewById(R.id.textNoCard)
        textViewNoCard.text = Scar.getInstance().getString(R.string.We_do_not_have_data_at_the_moment, tab)
        iconNoCard = view.findViewById(R.id.messageIcon)

        val display = Scar.getInstance().windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Two thirds of the display height, for example a 1920 px display gives 1280 px.
        params.height = size.y * 2 / 3

        view.layoutParams = params

        return view
    }

    /**
     * Shrinks the view to one third of the display height (1920 gives 640), paints it white and
     * swaps in the given text and icon.
     */
    fun setTextAndIcon(resString: Int, resImage: Int) {
        val display = Scar.getInstance().windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        val params = view.layoutParams
        params.height = size.y / 3

        view.layoutParams = params
        view.setBackgroundColor(Color.WHITE)

        textViewNoCard.setText(resString)
        iconNoCard.setImageResource(resImage)
    }
}
