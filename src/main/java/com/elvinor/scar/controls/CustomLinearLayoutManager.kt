package com.elvinor.scar.controls

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A vertical list inside a scrolling screen: the screen scrolls, the list doesn't.
 */
class CustomLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
    override fun canScrollVertically() = false
}
