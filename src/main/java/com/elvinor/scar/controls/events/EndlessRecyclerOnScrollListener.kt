/*
 * Asks subclasses for more data when a downward scroll nears the end of the list. A loading flag,
 * cleared only once the item count exceeds the count saved at the last request, allows one request
 * at a time.
 */
package com.elvinor.scar.controls.events

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessRecyclerOnScrollListener : RecyclerView.OnScrollListener() {
    private var previousDataSize = 0
    private var loading = true
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val itemsCount = recyclerView.layoutManager!!.itemCount
        // The layout manager must be a LinearLayoutManager, or this cast throws.
        val lastVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        if (loading) {
            if (itemsCount > previousDataSize) {
                loading = false
            }
        }
        if (dy > 0 && !loading) {
            // For example, with 20 items and last visible position 18, 20 <= 20 starts a load.
            if (itemsCount <= lastVisibleItemPosition + 2) {
                previousDataSize = itemsCount
                // Loading from now on, so the scroll events before the post runs ask no more.
                loading = true
                recyclerView.post {
                    onLoadMore()
                }
            }
        }
    }

    abstract fun onLoadMore()
}
