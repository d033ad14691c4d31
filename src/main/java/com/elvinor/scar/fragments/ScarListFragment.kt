/*
 * Shows a paged list of items fetched from a REST endpoint, with locally stored report entries
 * placed first, and supports pull-to-refresh, endless scrolling, text search and a filter menu.
 * Subclasses supply the endpoint, JSON parsing and adapter hooks. loadData builds every request,
 * and each response flows through addJSONData into insertElement and then displayData. The reports
 * list, the loaded flag and offlineItemsNum are shared state: loaded stops further page requests
 * once the last page has arrived, and the page number is derived from how many server items
 * reports already holds. Connectivity changes, swipe refresh, closing the search and deleting the
 * search text all restart loading from an empty list.
 */
package com.elvinor.scar.fragments

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.elvinor.reports.ReportEntry
import com.elvinor.reports.ReportHandler
import com.elvinor.reports.TemplateMgr
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.controls.events.EndlessRecyclerOnScrollListener
import com.elvinor.scar.controls.events.OnComplete
import com.elvinor.scar.network.ConnectionStateMonitor
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.WyUtils
import com.elvinor.scar.utils.ElvinorUtils
import com.elvinor.wybase.api.Wy
import com.elvinor.wybase.api.WyException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Base for a screen listing TypeOfData items. The page arithmetic in loadData counts reports.size,
 * so the items added through insertElement and addOfflineData are expected to land in reports.
 */
abstract class ScarListFragment<TypeOfData> : Fragment() {
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    protected var recyclerView: RecyclerView? = null
    protected var gson: Gson = Gson()
    protected val reports = ArrayList<TypeOfData>()
    /**
     * Page size sent as limit, and also the divisor that turns the item count into the next page
     * number.
     */
    private val limit = 10
    /**
     * Free-text search term, where empty means no text search. It is set only by the Enter handler
     * and reset by clearResults.
     */
    protected var searchStr: String? = ""
    open val hasActionBarButtons: Boolean = false
    private var progressBar: ProgressBar? = null
    private var loadMoreProgress: ProgressBar? = null
    private var emptyResult: TextView? = null
    private var scrollListener: EndlessRecyclerOnScrollListener? = null

    //Fragment obligatory fields
    protected open var jsonFilter: JSONObject? = null

    /**
     * While true, onLoadMore requests nothing. refreshList sets it before reloading, and
     * addJSONData sets it to whether page_current equals page_count.
     */
    protected var loaded = false
    /**
     * Last known connectivity. When false, loadData skips the request and the empty text reports
     * that there is no network.
     */
    private var isNetworkConnected = true
    open val hasNewReportMenuItem: Boolean = false
    protected val localReports: ArrayList<TypeOfData> = ArrayList()

    protected abstract val TAG: String
    protected abstract val urlToCall: String

    protected abstract var mTitle: String

    abstract fun parseJson(jsonObject: JSONObject): TypeOfData
    abstract fun notifyDataSetChanged()
    abstract fun initializeAdapter()
    abstract fun addDataOnAdapter(insertedFromIdx: Int, insertedToIdx: Int)

    /**
     * Called once per parsed element, in the order the server returned them.
     */
    abstract fun insertElement(obj: TypeOfData)

    /**
     * Receives the local report entries when the list is empty. The returned count becomes
     * offlineItemsNum and is subtracted before the page is computed.
     */
    abstract fun addOfflineData(objects: ArrayList<ReportEntry>): Int
    abstract fun askOnActiveFilters()
    abstract fun askForFilters()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The options menu is requested only when the subclass opts in through
        // hasActionBarButtons.
        setHasOptionsMenu(hasActionBarButtons)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_reports_list, container, false)
        recyclerView = view.findViewById(R.id.reportlist)

        // The status bar is tinted on each view creation. The activity must be attached here, or
        // the !! throws.
        val color = ContextCompat.getColor(activity!!, R.color.kBlueColor)
        ElvinorUtils.changeStatusBarColor(activity, color, true)

        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        divider.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.simple_report_divider)!!)
        recyclerView?.addItemDecoration(divider)
        // Runs after recyclerView has been looked up, so the subclass can attach its adapter to
        // it.
        initializeAdapter()

        progressBar = view.findViewById(R.id.progressBar)
        loadMoreProgress = view.findViewById(R.id.loadMoreProgress)
        emptyResult = view.findViewById(R.id.noResult)

        swipeRefreshLayout = view.findViewById(R.id.refresh)
        swipeRefreshLayout?.setOnRefreshListener {
            refreshList()
        }



        // Snapshot taken at view creation. The listener registered in onResume keeps it current
        // afterwards.
        isNetworkConnected = ConnectionStateMonitor.Instance.isNetworkConnected
        return view
    }

    override fun onResume() {
        super.onResume()
        // Every connectivity change reloads from scratch. The reload is posted to the UI thread
        // because it touches views. Registered here, after the screen this one replaces has
        // unregistered its own listener in its onDestroyView.
        ConnectionStateMonitor.Instance.register { isConnected: Boolean ->
            isNetworkConnected = isConnected
            Scar.getInstance().runOnUiThread {
                refreshList()
            }
        }
    }

    /**
     * Setting loaded first stops endless scrolling from firing a second request while page 1 is
     * being fetched. The response then resets loaded from its meta. Clearing reports also makes
     * loadData add the local entries again.
     */
    fun refreshList() {
        loaded = true
        reports.clear()
        loadData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Set Title
        (activity as MainActivity).setToolbarTitle(mTitle)
        (activity as MainActivity).showBottomBar()

        reports.clear()

        // Created once per view. onDestroyView removes it and nulls it, so the next view gets a
        // fresh listener.
        if (scrollListener == null) {
            scrollListener = object : EndlessRecyclerOnScrollListener() {
                override fun onLoadMore() {
                    if (!loaded) {
                        loadData()
                    }
                }
            }
            recyclerView?.addOnScrollListener(scrollListener!!)
        }

        // Re-enables paging for this view before the first page is loaded.
        loaded = false
        loadData()

        // Closing the search drops the text but keeps any filter, then reloads.
        val onSearchClosed = object : OnComplete {
            override fun finished(end: Long) {
                clearResults(true, false)
            }
        }

        (activity as MainActivity).searchView?.setOnComplete(onSearchClosed)

        setupSearchView()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        recyclerView?.removeOnScrollListener(scrollListener!!)
        scrollListener = null

        // Pairs with the register call in onResume.
        ConnectionStateMonitor.Instance.unregister()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: android.view.MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Cleared first so the active-filter and inactive-filter menus never stack.
        // invalidateOptionsMenu calls elsewhere rebuild the menu after filter or search changes.
        menu.clear()
        if (jsonFilter == null)
            inflater.inflate(R.menu.menu_filter_not_active, menu)
        else
            inflater.inflate(R.menu.menu_filter_active, menu)
        if (hasNewReportMenuItem)
            // newReport stays hidden unless the subclass enables it.
            menu.findItem(R.id.newReport).isVisible = true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.filter -> {
                askOnActiveFilters()
                return true
            }
            R.id.filterNotActive -> {
                askForFilters()
                return true
            }
            // The search view takes the place of the action bar. Its Enter key handling is set up
            // in setupSearchView.
            R.id.searchReport -> {
                (activity as MainActivity).hideActionBar()
                (activity as MainActivity).searchView?.show()
                ElvinorUtils.showKeyboard()
                return true
            }

            R.id.newReport -> {
                // Templates are refreshed before the wizard opens.
                TemplateMgr.instance().refresh()
                val reportTypeWizard = NewReportTypeWizard.newInstance()
                Scar.getInstance().loadFragment(reportTypeWizard, "NewReportType", true)
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Clear all the results and the filters
     */
    open fun clearFilters() {
        // Does not reload. The menu is invalidated so the inactive-filter variant comes back.
        clearResults(false, true)
        activity?.invalidateOptionsMenu()
    }

    /**
     * Load all the data of a list calling the corresponding url

     */
    private var offlineItemsNum = 0

    fun loadData() {

        // Local entries are added only when the list starts empty, so they appear once, ahead of
        // the server pages.
        if (reports.size == 0) {
            // This local val shadows the reports field, but only inside this block.
            val reports = ReportHandler.instance().localReports(true)
            offlineItemsNum = addOfflineData(reports!!)
        }

        // Example of the page calculation: with 3 offline entries and 23 items in reports, (23 -
        // 3) / 10 + 1 = 3, which is the third server page.
        if (isNetworkConnected) {
            val params = HashMap<String, Any>()
            //let's calculate page on the real number of reports
            var page = (reports.size - offlineItemsNum) / limit + 1

            // During a swipe refresh the swipe spinner is the only indicator, so the central bar
            // is hidden. Otherwise page 1 uses the central bar and later pages use the bottom one.
            if (!swipeRefreshLayout!!.isRefreshing) {
                if (page == 1)
                //First page
                    showMainProgressBar()
                else if (page > 1)
                    showBottomProgressBar()
            } else {
                hideMainProgressBar()
            }

            params["pag"] = page
            params["limit"] = limit
            if (searchStr!!.isNotEmpty()) {
                // When a filter is set, jsonSearch is that same object, so the text is written
                // into jsonFilter itself. The else branch removes it again.
                var jsonSearch = jsonFilter
                if (jsonSearch == null)
                    jsonSearch = JSONObject()
                jsonSearch.put("text", searchStr)
                params["search"] = jsonSearch.toString()
            } else if (jsonFilter != null) {
                // if we don't clean, we keep text on next search.
                jsonFilter?.remove("text")
                params["search"] = jsonFilter.toString()
            }


            emptyResult?.visibility = View.GONE
            // Both callbacks hide every indicator. A payload that fails to parse, or a request
            // error, only logs and shows a generic toast, leaving the list unchanged.
            Wy.instance().restGet(urlToCall, params,
                    { apiName, jsonPayload ->
                        hideAllProgressBar()
                        try {
                            addJSONData(jsonPayload as JSONObject)
                        } catch (e: Exception) {
                            Log.w(TAG, "Exception parsing data: ${e.message}")
                            WyUtils.showGenericErrorToast(Scar.getInstance())
                        }
                    },
                    { e: WyException ->
                        hideAllProgressBar()

                        Log.e(TAG, "Exception on $urlToCall --> ${e.message}")
                        WyUtils.showGenericErrorToast(Scar.getInstance())
                    }
            )
        } else {
            //no network
            hideAllProgressBar()
            // Offline, only what reports already holds (the local entries) is shown, with the
            // no-network text if it is empty.
            displayData()
        }
    }

    @Throws(JSONException::class)
    private fun addJSONData(jsonPayload: JSONObject) {

        // The payload must hold an elements array and a meta object with page_current and
        // page_count. A missing or mistyped key throws, and the success callback in loadData
        // catches it.
        val jsonArray = jsonPayload["elements"] as JSONArray
        val meta = jsonPayload.getJSONObject("meta")
        if (meta != null) {
            val pageCurrent = meta.getInt("page_current")
            val pageCount = meta.getInt("page_count")
            // Example: page_current 4 with page_count 4 sets loaded, so scrolling to the end
            // requests nothing more.
            loaded = pageCurrent == pageCount
        }

        val elementCount = jsonArray.length();
        // This guard keeps the do-while from reading index 0 of an empty array.
        if (elementCount > 0) {
            var i = 0
            do {
                val jsonObj = jsonArray.getJSONObject(i)
                val data = parseJson(jsonObj)
                insertElement(data)
            } while (
                    ++i < elementCount
            );
        }
        displayData()
    }

    protected fun displayData() {
        if (reports.isEmpty()) {
            emptyResult?.visibility = View.VISIBLE
            // The empty text tells a genuinely empty result apart from having no connection.
            emptyResult?.setText(if (isNetworkConnected) R.string.NoResult else R.string.Impossible_to_show_data_no_network)
        } else {
            emptyResult?.visibility = View.GONE
        }
        notifyDataSetChanged()
    }

    /**
     * alsoFilters drops jsonFilter as well. The search text is always reset and the list emptied
     * before the optional reload.
     */
    protected fun clearResults(reloadData: Boolean, alsoFilters: Boolean = true) {
        if (alsoFilters)
            jsonFilter = null
        searchStr = ""
        emptyList()
        if (reloadData)
            loadData()
    }

    //search implementation
    private fun setupSearchView() {
        val mainActivity = activity as MainActivity
        val searchView = mainActivity.searchView

        // The search field belongs to the activity, so any listener left on it is replaced with
        // this fragment's own.
        searchView?.searchText?.setOnKeyListener(null)

        searchView?.searchText?.setOnKeyListener { _, keyCode, event ->
            var toSearchTextLength = searchView?.searchText?.length()

            // Delete on an already empty field reloads without text but keeps the filters.
            // Returning false lets the field still handle the key.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_UP) {
                // real back
                if (toSearchTextLength != null) {
                    if (toSearchTextLength == 0) {
                        clearResults(true, alsoFilters = false)
                    }
                }
                return@setOnKeyListener false
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {

                // A length of 1 or 2 is refused with a toast and the key consumed. A length of 0
                // runs the search with only the filter, and 3 or more searches that text. Example:
                // "ab" is refused, "abc" is sent.
                toSearchTextLength = searchView?.searchText?.length() ?: 0
                if (toSearchTextLength != 0) {
                    if (toSearchTextLength <= 2) {
                        //Small search
                        Toast.makeText(activity, "Search term too short..", Toast.LENGTH_SHORT).show()
                        return@setOnKeyListener true
                    }
                }

                //start search
                showMainProgressBar()
                emptyList()


                if (toSearchTextLength == 0) {
                    searchStr = ""
                } else {
                    searchStr = searchView?.searchText?.text.toString()
                }
                mainActivity.hideKeyboard()

                // The menu is rebuilt before loading so its icons match the new search state.
                onSearchStarted()
                loadData()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }

    }

    protected fun onSearchStarted() {
        activity?.invalidateOptionsMenu()
    }

    //List Basis
    protected fun emptyList() {
        // Because reports is cleared, the next loadData adds the local entries again and computes
        // page 1.
        reports.clear()
        notifyDataSetChanged()
    }


    fun showMainProgressBar() {
        progressBar?.visibility = View.VISIBLE
    }

    fun hideMainProgressBar() {
        progressBar?.visibility = View.GONE
    }

    fun hideAllProgressBar() {
        // Also stops the swipe spinner, so no indicator is left running after a request completes.
        swipeRefreshLayout?.isRefreshing = false
        progressBar?.visibility = View.GONE
        loadMoreProgress?.visibility = View.GONE
    }

    fun showBottomProgressBar() {
        loadMoreProgress?.visibility = View.VISIBLE
    }

}
