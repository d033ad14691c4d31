/*
 * Inflates a tabbed bottom bar into the activity's ViewStub and keeps the highlighted tab in step
 * with taps. setupMe must run first: it picks the layout from the tab count, inflates it, stores
 * the activity and then binds the items, and later calls stop at the setupDone check. Each item is
 * bound by position to one button and one label. A tap greys every slot, highlights the tapped one
 * and asks the activity to show that item's fragment. show and hide switch visibility and report
 * the new state to a single listener.
 */
package com.elvinor.scar.controls

import android.view.View
import android.view.ViewStub
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.models.BottomBarItem

class WyBottomBar(numberTabs: Int = 3, items: List<BottomBarItem>) {

    /**
     * Starts as a no-op so show and hide can call it before any listener is registered.
     */
    private var bottomBarVisibilityChangeListener: ((Boolean) -> Unit) = {}

    var activity: MainActivity? = null

    var viewStub: ViewStub? = null

    var bottomBar: View? = null

    private var numberOfTabs : Int = numberTabs

    var items: List<BottomBarItem> = items

    /**
     * Slot ids in tab order. Item i uses the ith entry here and in textsIds, so the two lists must
     * stay aligned.
     */
    var buttonsIds: ArrayList<Int> = arrayListOf(
        R.id.bottomBtn1,
        R.id.bottomBtn2,
        R.id.bottomBtn3,
        R.id.bottomBtn4,
        R.id.bottomBtn5
    )

    var textsIds: kotlin.collections.ArrayList<Int> = arrayListOf(
        R.id.bottomText1,
        R.id.bottomText2,
        R.id.bottomText3,
        R.id.bottomText4,
        R.id.bottomText5
    )

    fun setupMe(act: MainActivity)
    {
        if(setupDone) {
            return
        }
        setupDone = true
        act.apply {
            // findViewById is resolved on act inside apply, and the result is assigned to this
            // class's viewStub.
            viewStub = findViewById(R.id.bottomBar)
            if(numberOfTabs == 5) {
                viewStub?.setLayoutResource(R.layout.custom_bottombar_5)
            } else if(numberOfTabs == 3) {
                viewStub?.setLayoutResource(R.layout.custom_bottombar)
            }
            // bottomBar becomes the inflated root, and every later findViewById goes through it,
            // so nothing binds before this point.
            bottomBar = viewStub?.inflate()
            // This is set before setupTabs runs, because setupTabs reads colours through
            // activity!!.
            activity = act
        }
        setupTabs()
    }

    private fun setupTabs() {
        // Binding is by index, so three items fill slots 1 to 3, and slots 4 and 5 are not bound
        // here.
        items.forEachIndexed { idx, item ->
            val btn = bottomBar?.findViewById<ImageButton>(buttonsIds[idx])
            val txt = bottomBar?.findViewById<TextView>(textsIds[idx])
            // One listener is shared by the icon and its label, so a tap on either does the same
            // thing.
            val clickListener = View.OnClickListener {
                deactivateAllBtn()
                btn?.setImageResource(item.iconResource)
                txt?.setTextColor(ContextCompat.getColor(activity!!, R.color.bottomBarItem))
                activity?.showFragmentById(item.actionId)
            }
            // The first tab starts out active, the others inactive
            if(idx == 0) {
                btn?.setImageResource(item.iconResource)
                txt?.setTextColor(ContextCompat.getColor(activity!!, R.color.bottomBarItem))
            } else {
                btn?.setImageResource(item.iconResourceUnactive)
                txt?.setTextColor(ContextCompat.getColor(activity!!, R.color.bottomBarItemUnactive))
            }
            txt?.setText(item.textResource)
            btn?.setOnClickListener(clickListener)
            txt?.setOnClickListener(clickListener)
        }
    }

    /**
     * Rebinding also makes the first tab active again and replaces the click listeners on the
     * bound slots.
     */
    fun rebuildTabs(newItems: List<BottomBarItem>) {
        items = newItems
        setupTabs()
    }

    fun selectFirstTab() {
        selectTabAtPos(0)
    }

    private fun selectTabAtPos(idx: Int) {
        // The index is checked against the number of slots, not the number of items.
        if(idx >= buttonsIds.size) {
            return
        }
        deactivateAllBtn()
        val btn = bottomBar?.findViewById<ImageButton>(buttonsIds[idx])
        val txt = bottomBar?.findViewById<TextView>(textsIds[idx])
        btn?.setImageResource(items[idx].iconResource)
        txt?.setTextColor(ContextCompat.getColor(activity!!, R.color.bottomBarItem))
    }

    private fun deactivateAllBtn() {
        buttonsIds.forEachIndexed { idx, id ->
            val btn = bottomBar?.findViewById<ImageButton>(id)
            btn?.setImageResource(items[idx].iconResourceUnactive)
        }
        textsIds.forEach { id ->
            val txt = bottomBar?.findViewById<TextView>(id)
            txt?.setTextColor(ContextCompat.getColor(activity!!, R.color.bottomBarItemUnactive))
        }
    }

    /**
     * Set by setupMe so that a repeated call does not inflate the stub a second time.
     */
    var setupDone = false
    fun show() {
        bottomBar?.visibility = View.VISIBLE
        bottomBarVisibilityChangeListener.invoke(true)
    }

    fun hide() {
        bottomBar?.visibility = View.GONE
        bottomBarVisibilityChangeListener.invoke(false)
    }

    fun setVisibilityChangeListener(unit: (Boolean) -> Unit) {
        bottomBarVisibilityChangeListener = unit
    }
}
