/*
 * Base for cards that appear either embedded in a parent layout or as a full-screen fragment, both
 * built from the same card layout. As a fragment, onCreateView inflates with an item count of -1,
 * which hides title and footer, then onViewCreated sets the toolbar and calls loadData. Embedded,
 * create inflates with the caller's count, installs an empty placeholder adapter and calls
 * loadData. Subclasses fill the list in loadData through fillView or setAdapter. Tapping the
 * footer opens the card itself full screen unless footerClicked is overridden.
 */
package com.elvinor.scar.cards

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvinor.scar.R
import com.elvinor.scar.utils.Scar

abstract class CardBase: Fragment {

    /**
     * Alternative title used in the toolbar and in the header of cards showing more than
     * mFullTitleItems items. While null, the plain title is used.
     */
    protected var mFullscreenTitle: String? = null
    protected var title: String? = ""
    protected var footer: String? = ""
    /**
     * Item count that must be exceeded before the header switches to mFullscreenTitle. It is set
     * only through fullscreenTitle.
     */
    private var mFullTitleItems: Int = 1
    protected var marginEnabled : Boolean = false

    /**
     * This constructor keeps the list's margins. The three-argument one lets subclasses turn them
     * off.
     */
    protected constructor(title: String?, footer: String?) {
        this.title = title
        this.footer = footer
        marginEnabled = true
    }

    protected constructor(title: String?, footer: String?, marginEnabled : Boolean) {
        this.title = title
        this.footer = footer
        this.marginEnabled = marginEnabled
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return this.onCreate(container, inflater, -1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The toolbar prefers the full-screen title, so title must be non-null whenever no
        // full-screen title was set.
        Scar.getInstance().setToolbarTitle(mFullscreenTitle ?: title!!)
        Scar.getInstance().showToolbarBackButton()
        loadData(view, -1)
    }

    /**
     * Embedded path: parent supplies the inflater's context but the view is not attached to it, so
     * the caller must add the returned view.
     */
    fun create(parent: ViewGroup, items: Int): View {
        val v = onCreate(parent, null, items)

        val rv = v!!.findViewById<RecyclerView>(R.id.list)
        // Zero-item adapter so the list has an adapter until loadData installs the real one.
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
            override fun getItemCount(): Int {
                return 0
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return GenericViewHolder(v)
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            }
        }
        loadData(v, items)

        return v
    }

    /**
     * Zeroes every margin, including relative start and end, then reassigns the params so the list
     * is laid out again. The list's params must be MarginLayoutParams or the cast throws.
     */
    private fun removeMargins(v: RecyclerView?) {
        if (v == null) {
            return
        }

        val params = v.layoutParams as ViewGroup.MarginLayoutParams // get current LayoutParams from the list

        params.setMargins(0, 0, 0, 0)
        params.marginStart = 0
        params.marginEnd = 0

        v.layoutParams = params  // reload the new LayoutParams just updated to the list
    }

    /**
     * Fills the view with given adapter
     */
    internal fun fillView(v: View, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {

        val view = v.findViewById<RecyclerView>(R.id.list)
        if (!marginEnabled) {
            removeMargins(view)
        }
        // Replaces any layout manager set during inflation, including the non-scrolling one from
        // onCreateInternal, with a plain vertical LinearLayoutManager.
        view.layoutManager = LinearLayoutManager(v.context)
        view.adapter = adapter
    }

    private fun onCreateInternal(parent: ViewGroup?, layoutInflater: LayoutInflater?, layout: Int, items: Int): View? {
        val inflater = if (layoutInflater ==null) LayoutInflater.from(parent!!.getContext()) else layoutInflater

        val v = inflater.inflate(layout, parent, false)

        // Counts below 1, such as the -1 from the fragment path, hide header and footer.
        val removeHeaderFooter = items < 1

        val footer: View? = v.findViewById(R.id.footer)

        // adjust top/bottom empty spaces
        if (removeHeaderFooter) {
            v.findViewById<View>(androidx.media.R.id.title).visibility = View.GONE
            if (footer != null) {
                footer.visibility = View.GONE
            }
        } else {
            val text = v.findViewById<TextView>(androidx.media.R.id.title)
            if (title != null) {
                var t : CharSequence = title as CharSequence
                // Example: after fullscreenTitle("All", 3), a card with 5 items shows "All" while
                // one with 3 items keeps its title.
                if (items > mFullTitleItems && mFullscreenTitle != null) {
                    t = mFullscreenTitle as CharSequence
                }
                text.text = t
                text.visibility = View.VISIBLE
            } else {
                text.visibility = View.GONE
            }

            if (footer != null) {
                // Only a null footer string hides the footer. Taps go to footerClicked, which
                // subclasses may override.
                if (hasFooter()) {
                    v.findViewById<View>(R.id.footer).visibility = View.VISIBLE
                    v.findViewById<TextView>(R.id.footer_text).text = this.footer
                    footer.setOnClickListener { footerClicked() }
                } else {
                    v.findViewById<View>(R.id.footer).visibility = View.GONE
                }
            }

            // the list inside a card never scrolls vertically on its own
            val list = v.findViewById<RecyclerView>(R.id.list)
            list.layoutManager =  object : LinearLayoutManager(v.context)
            {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            if (!marginEnabled) {
                removeMargins(list)
            }
        }
        val list = v.findViewById<RecyclerView>(R.id.list)
        // Set in both modes, so the list does not take part in nested scrolling with an enclosing
        // scroll container.
        list.isNestedScrollingEnabled = false

        return v
    }
    private fun onCreate(parent: ViewGroup?, inflater: LayoutInflater?, items: Int) : View? {
        return this.onCreateInternal(parent, inflater, R.layout.fragment_card_base, items)
    }

    /***
     * overload RecyclerView adapter with given one
     * @param v
     * @param adapter object to bind to RecyclerView
     */
    internal fun setAdapter(v: View, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        val rv = v.findViewById<RecyclerView>(R.id.list)
        rv.adapter = adapter
    }

    internal fun hasFooter() : Boolean {
        return footer != null
    }

    /***
     * allign same title of fullscreen with the one on card if fewer items
     */
    internal fun fullscreenTitle(title: String) {
        // A threshold of 1 puts the full-screen title on any card showing 2 or more items.
        mFullscreenTitle = title
        mFullTitleItems = 1
    }

    internal fun fullscreenTitle(title: String, min_items: Int) {
        mFullscreenTitle = title
        // min_items is the count to exceed: 3 means 4 or more items.
        mFullTitleItems = min_items
    }

    /***
     * use it to enable image on the link below the card
     */
    internal fun setFooterImage(base: View, imageId: Int) {
        val image = base.findViewById<ImageView>(R.id.footer_image)
        // Loads through Scar's resources with no theme; imageId must be a valid drawable id.
        val imageDrawable = Scar.getInstance().resources.getDrawable(imageId, null)
        image.setImageDrawable(imageDrawable)
        image.visibility = View.VISIBLE
    }

    internal fun getRecyclerView(v: View) : RecyclerView {
        return v.findViewById(R.id.list) as RecyclerView
    }

    /**
     * show progressbar
     */
    internal fun showProgress(view: View) {
        val progress: View? = view.findViewById(R.id.progress)
        if (progress != null)
            progress.visibility = View.VISIBLE
    }

    internal fun hideProgress(view: View) {
        val progress: View? = view.findViewById(R.id.progress)
        if (progress != null)
            progress.visibility = View.GONE
    }

    /**
     * Called by both paths: items is -1 for the fragment and the caller's count when embedded.
     */
    internal abstract fun loadData(view: View, items: Int)

    /**
     * Plain holder wrapping any view, used by the placeholder adapter in create.
     */
    inner class GenericViewHolder(iv: View) : RecyclerView.ViewHolder(iv) {

    }

    protected open fun footerClicked() {
        // Shows this same card full screen in mainContent, where onCreateView and onViewCreated
        // take over.
        Scar.getInstance().loadFragment(R.id.mainContent, this, "", false)
    }

    fun itemClicked(oneResult : Any) {
        // Only logs; the item is ignored.
        Log.d("CardBase", "NoAction")
    }
}
