/*
 * Card with list margins off whose list is always filled from ElvinorCopyrightAdapter, whatever
 * the item count.
 */
package com.elvinor.scar.cards

import android.view.View

import com.elvinor.scar.adapters.ElvinorCopyrightAdapter

class ElvinorCopyrightCard: CardBase(null, null, false)  {

    override fun loadData(view: View, items: Int) {

        fillView(view, ElvinorCopyrightAdapter())
    }

    companion object {

        fun newInstance () : ElvinorCopyrightCard {
            return ElvinorCopyrightCard()
        }
    }
}
