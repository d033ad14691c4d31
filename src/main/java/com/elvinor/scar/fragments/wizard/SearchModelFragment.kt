/*
 * Lists the report templates of one type as selectable rows, filters them by name against the
 * search text, and turns a tapped template into a new report that is then opened. A companion
 * launcher sets the object id, template type and mode before the fragment is loaded. In
 * onClickedResult, those mode fields choose between three paths: an offline report created on the
 * calling thread, a report linked under a parent, or a plain report with connected ids. The linked
 * and plain paths create the report on a background thread, then return to the UI thread to hide
 * progress and show the outcome.
 */
package com.elvinor.scar.fragments.wizard

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elvinor.reports.ReportHandler
import com.elvinor.reports.TemplateMgr
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.adapters.GenericImageTitleSubtitleAdapter
import com.elvinor.scar.controls.ScarToast
import com.elvinor.scar.fragments.ReportLoaderFragment
import com.elvinor.scar.models.ImageTitleSubtitle
import com.elvinor.scar.utils.MixManager
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.WyUtils
import kotlin.concurrent.thread

class SearchModelFragment : AbstractWizardSearchItemFragment() {

    private val TAG: String = "SearchModelFragment"
    override fun getTAG() = TAG
    override val searchIsVisible: Boolean = false

    override fun getAdapterStyle() = GenericImageTitleSubtitleAdapter.STYLE_TITLE_SUBTITLE_ICON

    /**
     * Only newInstance sets this. Offline creation passes it as text, while the linked and plain
     * paths parse it with toLong.
     */
    private var objectId: String = ""
    var type: String? = null
    /**
     * A non-null value selects the linked creation path in onClickedResult. Only
     * createAndLaunchLinked sets it.
     */
    var fatherId: Long? = null
    var fatherType:String = ""
    var connected: ArrayList<Long>? = null
    var offline: Boolean = false

    override val runRestOnEmptySearch: Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.title).setText(R.string.Select_model)
        view.findViewById<EditText>(R.id.searchText).setHint(R.string.Placeholder_search_find_model)
        // Fills the list before the user types anything, because an empty search matches every
        // template name.
        onNewSearchStarted("")
    }

    override fun onNewSearchStarted(currentSearch: String) {
        resultAdapter?.emptyData()
        Log.d(TAG, "--> "+type)
        val temp = TemplateMgr.instance()
        // type.toString() turns a null type into the text "null", and that text is the key used
        // for the lookup.
        for (template in temp[type.toString()]) {
            // A template whose name or author cannot be read is logged and skipped, so one bad
            // entry does not stop the rest of the list.
            try {
                val name = template.name
                val authorName = template.author.name
                // The match is a case-insensitive substring test, so the search "att" keeps a
                // template named "Match Attack".
                if (currentSearch.isEmpty() || name.contains(currentSearch, true)) {
                    // The template id is stored as the row id text, and onClickedResult converts
                    // it back with toLong.
                    resultAdapter?.addGenericElement(ImageTitleSubtitle(R.drawable.template_icon, name, authorName, template.id.toString()))
                }
            } catch (e: Exception) {
                Log.d(TAG, "unable to parse json")
            }

        }

        // When there is no adapter, itemCount is null, which is not equal to 0, so the empty view
        // is hidden.
        if (resultAdapter?.itemCount == 0)
            showEmptyResult()
        else
            hideEmptyResult()


    }

    /**
     * Every search text is accepted, the empty one included.
     */
    override fun searchCriteriaRequirements(currentSearch: String): Boolean {
        return true
    }

    override fun onClickedResult(data: ImageTitleSubtitle) {
        Log.i(TAG, "Selected " + data.id + " " + data.title)

        (activity as MainActivity).run {
            if (offline) {
                // Offline creation runs on the current thread without the progress indicator. A
                // null result leads to no navigation and no message.
                ReportHandler.instance().createOffline(type, data.id.toLong(), objectId, ArrayList<String>()) ?.let {
                    mixTrack(MixManager.TrackEvent.REP_CREATED, "From Plus Button", it)
                    loadFragment(ReportLoaderFragment.newInstance(it), "ReportLoaderFragment", true)
                    ScarToast.showSuccess(context!!, Scar.getInstance().getString(R.string.Report_created_offline))
                }
            } else {
                this.showAppProgress()

                // Each path that reaches the UI block below hides the progress indicator there.
                thread {

                    val report = if (fatherId!=null) {
                        val linkedReport = ReportHandler.instance()
                                .createLinked(fatherId!! ,objectId.toLong(),data.id.toLong())
                                ?: run {
                                    Scar.getInstance().runOnUiThread {
                                        WyUtils.showGenericErrorDialog(Scar.getInstance())
                                        hideAppProgress()
                                    }
                                    return@thread
                                }
                        // Tracking happens only for these two parent types. Any other fatherType,
                        // including the default empty string, creates the report without tracking.
                        if (fatherType=="RPT_MATCH")
                            Scar.getInstance().mixTrack(MixManager.TrackEvent.REP_CREATED, "From Match Report", linkedReport)
                        else if (fatherType=="RPT_TEAM_ASSESSMENT")
                        Scar.getInstance().mixTrack(MixManager.TrackEvent.REP_CREATED, "From Team Report", linkedReport)
                        linkedReport
                    } else {
                        // The creation event is tracked only when create returns a report.
                        ReportHandler.instance().create(type,  data.id.toLong(), objectId.toLong(), connected) ?.also {
                            mixTrack(MixManager.TrackEvent.REP_CREATED, "From Plus Button", it)
                        }
                    }

                    runOnUiThread {
                        hideAppProgress()
                        if (report != null) {
                            Scar.getInstance().loadFragment(ReportLoaderFragment.newInstance(report), "ReportLoaderFragment", true)
                            ScarToast.showSuccess(Scar.getInstance(), Scar.getInstance().getString(R.string.Report_published_successfully))
                        } else {
                            WyUtils.showGenericErrorToast(this)
                        }
                    }
                }

            }
        }
    }

    companion object {
        /**
         * This is private so callers go through a launcher, each of which also sets the template
         * type.
         */
        private fun newInstance(objectId: String): SearchModelFragment {
            val fragment = SearchModelFragment()
            fragment.objectId = objectId
            return fragment
        }

        fun createAndLaunch(activity: MainActivity, objectId: String, templType: String, connected: ArrayList<Long> = ArrayList()) {
            val fragment = newInstance(objectId)
            fragment.type = templType
            fragment.connected = connected
            activity.loadFragment(fragment, "searchModel", true)
        }

        fun createAndLaunchOffline(activity: MainActivity, placeholder: String, templType: String) {
            val fragment = newInstance(placeholder)
            fragment.type = templType
            fragment.offline = true
            activity.loadFragment(fragment, "searchModel", true)
        }

        /**
         * Linked reports always use the RPT_PLAYER template type, whatever the parent's type.
         */
        fun createAndLaunchLinked(activity: MainActivity, objectId: Long, fatherId: Long, fatherType:String="") {
            val fragment = newInstance(objectId.toString())
            fragment.type = "RPT_PLAYER"
            fragment.fatherId = fatherId
            fragment.fatherType = fatherType
            activity.loadFragment(fragment, "searchModel", true)
        }
    }

}
