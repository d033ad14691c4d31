/*
 * Gives wizard screens a search box and a result list, where each result tap is handed to the
 * subclass. Each text change passes through searchCriteriaRequirements and then a 500 ms delay
 * before onNewSearchStarted runs. The subclass fills resultAdapter and shows or hides the
 * empty-result label. searchReqId is shared by the text watcher, its delayed tasks and the clear
 * button, and lets a delayed task know that newer input has arrived.
 */
package com.elvinor.scar.fragments.wizard

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.adapters.GenericImageTitleSubtitleAdapter
import com.elvinor.scar.controls.GenericScarFragment
import com.elvinor.scar.models.ImageTitleSubtitle
import com.elvinor.scar.utils.Scar
import java.util.concurrent.atomic.AtomicInteger

@Keep abstract class AbstractWizardSearchItemFragment : GenericScarFragment() {
    /**
     * When true, an empty search box still triggers a search instead of just clearing the results.
     */
    open val runRestOnEmptySearch=false
    protected val minimumCharForSearch=3
    protected var resultAdapter: GenericImageTitleSubtitleAdapter?=null
    abstract fun getAdapterStyle():Int;
    abstract fun onNewSearchStarted(currentSearch:String)
    abstract fun onClickedResult(data:ImageTitleSubtitle)
    // Incremented on every text change so that delayed searches can detect newer input
    private val searchReqId=AtomicInteger(0)
    private val searchAfterMs=500L
    protected val defaultResultPerSearch=150
    open val searchIsVisible:Boolean=true


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater,container,savedInstanceState)
        return inflater.inflate(R.layout.wizard_search_item, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //override back nav icon
        setupToolbarColorAndCloseIcon(activity as MainActivity,R.drawable.ic_arrow_back)
        if(!searchIsVisible){
            hideSearch()
        }
        var recyclerView=this.view!!.findViewById<RecyclerView>(R.id.resultList)
        recyclerView.layoutManager=LinearLayoutManager(activity)
        // The adapter reports a tapped position, and the item is looked up from it; a null item is
        // ignored.
        resultAdapter=GenericImageTitleSubtitleAdapter({
            val data = resultAdapter?.getDataAtPos(it)
            if(data!=null){
                onClickedResult(data);
            }
        },getAdapterStyle())
        this.view!!.findViewById<RecyclerView>(R.id.resultList).adapter=resultAdapter!!
        this.view!!.findViewById<EditText>(R.id.searchText).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if(s==null){
                    return
                }
                if (s.isEmpty()) {
                    this@AbstractWizardSearchItemFragment.view!!.findViewById<ImageView>(R.id.clearText).visibility =
                        View.INVISIBLE
                } else {
                    this@AbstractWizardSearchItemFragment.view!!.findViewById<ImageView>(R.id.clearText).visibility =
                        View.VISIBLE
                }

                // The counter is read before this change's own increment, so the delayed task
                // knows which request it belongs to.
                val get = searchReqId.get()
                val currentSearch = s.toString()
                Log.d(getTAG(), "$currentSearch , $get")
                if (!searchCriteriaRequirements(currentSearch)) {
                    // Bumping the counter here makes any search still waiting from earlier, longer
                    // text fail its check and be dropped.
                    searchReqId.incrementAndGet()
                    resultAdapter?.emptyData()
                    return
                }
                Handler().postDelayed({
                    // A task runs only if no change came after it. For example, typing "abc" takes
                    // id 0 and the counter becomes 1, and typing "abcd" within 500 ms takes id 1
                    // and the counter becomes 2. The first task then sees 0 < 1 and is ignored,
                    // while the second sees 1 < 1 is false and searches.
                    if (get < searchReqId.get() - 1) {
                        Log.d(getTAG(), "Ignoring ReqId $get")
                    } else {
                        Log.d(getTAG(), "Processing ReqId $get")
                        onNewSearchStarted(currentSearch)
                    }
                }, searchAfterMs)
                // The increment comes after posting, so a task's id is one below the counter until
                // newer input arrives.
                searchReqId.incrementAndGet()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int, count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int, count: Int
            ) {
            }
        })

        this.view!!.findViewById<ImageView>(R.id.clearText).setOnClickListener {
            // Cancels any pending search before clearing; setText("") then calls afterTextChanged
            // with empty text, which either empties the results or searches for "" when
            // runRestOnEmptySearch is set.
            searchReqId.incrementAndGet()
            this.view!!.findViewById<EditText>(R.id.searchText).setText("");
            hideEmptyResult()
        }
    }

    override fun onDestroyView() {
        // Hides the keyboard so it does not stay open after the search field is gone.
        Scar.getInstance().hideKeyboard()
        super.onDestroyView();
    }

    abstract fun getTAG():String
    /**
     * Text under 3 characters is rejected, except empty text when runRestOnEmptySearch is true.
     * For example, "ab" gives false, "abc" gives true, and "" gives true only with that flag.
     */
    open fun searchCriteriaRequirements(currentSearch:String):Boolean{
        if(currentSearch.length<minimumCharForSearch &&
            ((currentSearch.isEmpty() && !runRestOnEmptySearch) || currentSearch.isNotEmpty())){
            //start search just longer than n characters
            return false
        }
        return true
    }

    protected fun showEmptyResult(){
        this.view!!.findViewById<TextView>(R.id.noresult).visibility=View.VISIBLE
    }
    protected fun hideEmptyResult(){
        this.view!!.findViewById<TextView>(R.id.noresult).visibility=View.GONE
    }

    private fun hideSearch(){
        this.view!!.findViewById<EditText>(R.id.searchText).visibility=View.GONE
        this.view!!.findViewById<ImageView>(R.id.clearText).visibility=View.GONE
        this.view!!.findViewById<ImageView>(R.id.lensImg).visibility=View.GONE
    }

    override fun setPreviousToolbarBackButton() {
        // The back icon is swapped only if the activity toolbar shows one, so a toolbar without a
        // navigation icon keeps none.
        if((activity as MainActivity).toolbar?.navigationIcon!=null){
            (activity as MainActivity).toolbar?.navigationIcon=defaultBackNavIcon
        }
        (activity as MainActivity).toolbar?.setTitleTextColor(
            ContextCompat.getColor(
                activity as MainActivity,
                R.color.default_toolbar_text_color
            )
        )
    }

}
