/*
 * A fragment base that slides a header off the top of a ConstraintLayout once content scrolls past
 * the header's height, and back in near the top. setup copies the live constraints into two sets,
 * one as laid out and one with the header pinned above the parent, and showHeader animates between
 * them with ChangeBounds. Scroll listeners on a RecyclerView, a ScrollView or the selected
 * ViewPager tab's scroller call showHeader. setup must run first, since showHeader ignores calls
 * while constraintLayout is null, and onDestroyView removes the stored listener.
 */
package com.elvinor.scar.controls

import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.animation.OvershootInterpolator
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.Scene
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import com.google.android.material.tabs.TabLayout

open class DisappearingHeaderFragment : GenericScarFragment() {
    private val applyConstraintSet: ConstraintSet
    private val resetConstraintSet: ConstraintSet
    private var constraintLayout: ConstraintLayout? = null
    private var headerView: View? = null
    private var transparentView: View? = null
    private var decorView: View? = null
    private var window: Window? = null
    /**
     * Starts true and is flipped when an animation starts, not when it ends.
     */
    private var isShown = true
    private var recyclerView: RecyclerView? = null
    private var scrollViewListener: ViewTreeObserver.OnScrollChangedListener? = null
    private var headerScrollView: ScrollView? = null
    private var mViewPager: androidx.viewpager.widget.ViewPager? = null
    private var mTabLayout: TabLayout? = null
    private var recyclerViewListener: RecyclerView.OnScrollListener? = null
    /**
     * Set while a ChangeBounds transition runs and cleared in its end callback, so overlapping
     * show and hide requests are dropped.
     */
    private var inAnimation: Boolean = false

    init {

        applyConstraintSet = ConstraintSet()
        resetConstraintSet = ConstraintSet()
    }

    protected fun getStatusBarHeight(): Int {
        // Looks up the platform's own status bar dimension by name, and returns 0 when the
        // identifier is not found.
        val resId = this.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) this.resources.getDimensionPixelSize(resId) else 0
    }

    /**
     * Builds the adapter from the tab count and links pager and tabs both ways. Each tab change
     * moves the single scrollViewListener field to the newly selected tab's scroller.
     */
    fun configureViewPager(viewPager: androidx.viewpager.widget.ViewPager, tabLayout: TabLayout, startingTab: Int): LayoutPageAdapter {
        val mAdapter = LayoutPageAdapter(tabLayout.tabCount)

        mViewPager = viewPager
        mTabLayout = tabLayout

        mViewPager!!.adapter = mAdapter

        mViewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val position = tab.position
                mViewPager!!.currentItem = position
                // The unselect callback detaches the previous scroller's listener while the field
                // still holds it, and this line then overwrites the field.
                scrollViewListener = hideHeaderOnScrollView(mAdapter.getScrollerAtPosition(position))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val position = tab.position
                detachHideHeaderOnScrollView(mAdapter.getScrollerAtPosition(position), scrollViewListener)
            }

            // Detaching first keeps the same scroller from getting a second listener.
            override fun onTabReselected(tab: TabLayout.Tab) {
                val scroller = mAdapter.getScrollerAtPosition(tab.position)
                if (scrollViewListener != null) {
                    detachHideHeaderOnScrollView(scroller, scrollViewListener)
                }
                scrollViewListener = hideHeaderOnScrollView(scroller)
            }
        })
        // Selecting the start tab attaches the first listener through the callbacks above. If that
        // tab is already selected, the reselect callback attaches it instead. An index with no tab
        // attaches nothing.
        if (tabLayout.getTabAt(startingTab) != null) {
            tabLayout.getTabAt(startingTab)?.select()
        }
        return mAdapter
    }

    @JvmOverloads
    fun setup(view: View, header: Int, transparent: Int = 0) {
        // The cast throws if the root view is not a ConstraintLayout.
        constraintLayout = view as ConstraintLayout
        headerView = view.findViewById(header)
        this.transparentView = if (transparent != 0) view.findViewById(transparent) else null
        // Both sets are cloned from the current layout, so resetConstraintSet keeps the shown
        // arrangement.
        resetConstraintSet.clone(constraintLayout!!)
        applyConstraintSet.clone(constraintLayout!!)
        // Hidden state: the header's bottom is pinned to the parent's top
        applyConstraintSet.clear(header, ConstraintSet.TOP)
        applyConstraintSet.clear(header, ConstraintSet.BOTTOM)
        // With a margin of 0 the header ends exactly at the parent's top, outside the visible
        // area.
        applyConstraintSet.connect(header, ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
        // activity!! throws if the fragment is not attached.
        window = activity!!.window
        decorView = window!!.decorView
    }

    @JvmOverloads
    fun setup(view: View, header: Int, scrollView: View, transparent: Int = 0) {
        setup(view, header, 0)
        if (scrollView is RecyclerView) {
            recyclerView = scrollView
            recyclerViewListener = hideHeaderOnRecycler()
            // Starts the list scrolling back to the top, toward the range where the header is
            // shown.
            recyclerView!!.smoothScrollToPosition(0)
            recyclerView!!.addOnScrollListener(this.recyclerViewListener!!)
        } else if (scrollView is ScrollView) {
            headerScrollView = scrollView
            scrollViewListener = hideHeaderOnScrollView(scrollView)
        }
    }

    fun headerHeight(): Int {
        // Because this returns 0 while hidden, showing and hiding use different thresholds. For
        // example, with a 150px header, offsets up to 150 keep it shown, but once it is hidden
        // only an offset of 0 brings it back.
        return if (isShown) headerView!!.height else 0
    }

    fun showHeader(value: Boolean) {
        if (value != isShown) {
            // Requests made during an animation are dropped, not queued.
            if (this.constraintLayout != null && !inAnimation) {
                isShown = value
                inAnimation = true
                val transition = ChangeBounds()
                transition.addListener(object : TransitionListenerAdapter() {
                    override fun onTransitionStart(transition: androidx.transition.Transition) {
                        super.onTransitionStart(transition)
                        onHeaderStatusChanged(value)
                    }

                    override fun onTransitionEnd(transition: androidx.transition.Transition) {
                        inAnimation = false
                    }
                })
                // With a tension of 0 the curve decelerates to the end without overshooting.
                transition.setInterpolator(OvershootInterpolator(0f))
                val scene = Scene(constraintLayout!!)
                // The scene captures the current bounds, and the constraint change applied right
                // after is animated from them.
                TransitionManager.go(scene, transition)
                if (value) {
                    resetConstraintSet.applyTo(constraintLayout!!)
                } else {
                    applyConstraintSet.applyTo(constraintLayout!!)
                }
            }
        }
    }

    /**
     * Called when the transition starts, with the new visibility.
     */
    open fun onHeaderStatusChanged(visible: Boolean) {

    }

    fun hideHeaderOnRecycler(): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Compares the total scrolled distance in pixels with the current header
                // threshold.
                if (recyclerView.computeVerticalScrollOffset() <= headerHeight()) {
                    showHeader(true)
                } else {
                    showHeader(false)
                }

            }
        }
    }

    fun hideHeaderOnScrollView(scrollView: View?): ViewTreeObserver.OnScrollChangedListener {
        val listener = ViewTreeObserver.OnScrollChangedListener {
            if (scrollView == null) return@OnScrollChangedListener
            if (scrollView.scrollY <= headerHeight()) {
                // Keeps the vertical position and resets horizontal scroll to 0.
                scrollView.scrollTo(0, scrollView.scrollY)
                showHeader(true)
            } else {
                scrollView.scrollTo(0, scrollView.scrollY)
                showHeader(false)
            }
        }
        // ViewTreeObserver reports scrolls anywhere in the tree, but the check reads only this
        // view's scrollY.
        scrollView!!.viewTreeObserver.addOnScrollChangedListener(listener)
        return listener
    }

    fun detachHideHeaderOnScrollView(
            scrollView: View,
            listener: ViewTreeObserver.OnScrollChangedListener?
    ) {
        scrollView.viewTreeObserver.removeOnScrollChangedListener(listener)
    }

    fun detachHideHeaderOnRecyclerView(recyclerView: RecyclerView, listener: RecyclerView.OnScrollListener) {
        recyclerView.removeOnScrollListener(listener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The branches are checked in this order and only the first match is detached, so the
        // pager's listener takes priority over the others.
        if (mViewPager != null && scrollViewListener != null) {
            val adapter = mViewPager!!.adapter as LayoutPageAdapter?
            detachHideHeaderOnScrollView(
                    adapter!!.getScrollerAtPosition(mTabLayout!!.selectedTabPosition),
                    scrollViewListener)
        } else if (recyclerView != null && this.recyclerViewListener != null) {
            detachHideHeaderOnRecyclerView(recyclerView!!, this.recyclerViewListener!!)
        } else if (headerScrollView != null && scrollViewListener != null) {
            detachHideHeaderOnScrollView(headerScrollView!!, scrollViewListener)
        }
    }
}
