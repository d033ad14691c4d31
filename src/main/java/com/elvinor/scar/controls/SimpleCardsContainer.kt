/*
 * Lays cards out vertically; only the one-argument addView puts a thin grey line before a child,
 * while addViewWithoutDivider and the other addView overloads add one with none.
 */
package com.elvinor.scar.controls

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.elvinor.scar.R

/**
 * The vertical list of a screen's cards: addView puts a divider before every card but the first.
 */
class SimpleCardsContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    override fun addView(child: View) {
        if (childCount > 0) {
            // Line height is the screen density truncated, at least 1 px: density 2.75 gives 2 px,
            // 0.75 gives 1 px.
            super.addView(View(context).apply { setBackgroundColor(ContextCompat.getColor(context, R.color.light_grey)) },
                LayoutParams(LayoutParams.MATCH_PARENT, resources.displayMetrics.density.toInt().coerceAtLeast(1)))
        }
        super.addView(child)
    }

    fun addViewWithoutDivider(child: View) {
        super.addView(child)
    }
}
