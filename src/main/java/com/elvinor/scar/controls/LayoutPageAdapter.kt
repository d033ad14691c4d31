/*
 * Builds a fixed set of pager pages up front, each a grey NestedScrollView wrapping a
 * SimpleCardsContainer, and hands the same view objects to the pager on every request. Callers
 * reach a page's cards container through getLayoutAtPosition and add cards to it. fillEmptyContent
 * then puts a placeholder into each page left empty. The page count is set once at construction
 * and never changes.
 */
package com.elvinor.scar.controls

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.PagerAdapter

import com.elvinor.scar.R
import com.elvinor.scar.fragments.NoCardFragment
import com.elvinor.scar.utils.Scar

/*
This adapter holds one scrollable cards container for each page of a viewpager..
*/

class LayoutPageAdapter(items: Int): PagerAdapter() {

    private val cardViews: ArrayList<NestedScrollView> = ArrayList()

    /**
     * One LayoutParams object is shared by every scroller, so changing it changes all pages; zero
     * height with weight 1 lets each scroller take the free height of a vertical LinearLayout
     * parent.
     */
    init{
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0
        )
        layoutParams.weight = 1.0f

        val bgColor = ContextCompat.getColor(Scar.getInstance(), R.color.light_grey)

        // With items 3 the loop builds three pages at positions 0 to 2; zero or a negative count
        // leaves the adapter with no pages.
        if(items > 0) {
            for (i in 1..items) {
                val nestedScrollView = NestedScrollView(Scar.getInstance())
                nestedScrollView.setBackgroundColor(bgColor)
                nestedScrollView.layoutParams = layoutParams
                val container = SimpleCardsContainer(Scar.getInstance())
                nestedScrollView.addView(container)
                cardViews.add(nestedScrollView)
            }
        }
    }

    fun getLayoutAtPosition(position: Int):LinearLayout {
        return cardViews[position].getChildAt(0) as LinearLayout
    }

    fun getScrollerAtPosition(position: Int): NestedScrollView {
        return cardViews[position]
    }

    /**
     * Pages stay in the list after destroyItem removes them from the pager, so a later call
     * re-adds the same scroller with its cards intact.
     */
    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val viewLayout = cardViews[position]
        collection.addView(viewLayout)
        return viewLayout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return cardViews.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * Needs one tab title per page; page x with no children gets a placeholder made from tabs[x].
     */
    fun fillEmptyContent(tabs: Array<String>) {
        val noCardFragment = NoCardFragment.newInstance()
        if (cardViews.size != tabs.size) {
            Log.e("CONFIGURATION", "Tabs Params passed are wrong..")
            return
        }
        var x = 0
        for (nestedScrollView in cardViews) {
            val siblings = nestedScrollView.getChildAt(0) as LinearLayout
            if(siblings.childCount==0) {
                siblings.addView(noCardFragment.create(siblings, tabs[x]))
            }
            x++
        }
    }
}
