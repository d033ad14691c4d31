/*
 * Inflates a search bar from a ViewStub into the activity and keeps it hidden until show is
 * called. setupMe must run first, because show and hide only touch the views it fills in. The
 * cancel icon either closes the bar and brings back the action bar, or clears the query and
 * reports 0 to the single OnComplete callback.
 */
package com.elvinor.scar.controls

import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.controls.events.OnComplete

class WySearchView {

    private var searchView: View? = null
    private var activity: MainActivity? = null
    private var cancelSearch: ImageView? = null
    var searchText : TextView? = null
    private var onComplete: OnComplete? = null

    fun setupMe(act: MainActivity){
        act.findViewById<ViewStub>(R.id.searchView).apply {
            setLayoutResource(R.layout.actionbar_search)
            searchView = this.inflate()
            searchText = searchView?.findViewById(R.id.searchText)
            cancelSearch = searchView?.findViewById(R.id.cancelSearch)
            // The branch is decided when the tap happens, so the same icon clears the text on a
            // first tap and closes the bar on a second one.
            cancelSearch?.setOnClickListener {
                // An empty query closes the search, otherwise the query is cleared
                if(searchText?.text?.isEmpty() == true)
                {
                    hide()
                    activity?.showActionBar()
                }
                else
                {
                    searchText?.setText("")
                    onComplete?.finished(0)
                }
            }
        }
        // This is assigned before the final hide so that hide can reach the activity to close the
        // keyboard.
        activity = act
        hide()
    }

    /**
     * Only one callback is kept, and each call replaces the one before.
     */
    fun setOnComplete(onComplete : OnComplete) {
        this.onComplete = null
        this.onComplete = onComplete
    }

    fun show() {
        searchView?.visibility = View.VISIBLE
        // Focus goes to the text field so typing can begin at once.
        searchText?.requestFocus()
    }

    fun hide() {
        activity?.hideKeyboard()
        searchView?.visibility = View.GONE
    }

}
