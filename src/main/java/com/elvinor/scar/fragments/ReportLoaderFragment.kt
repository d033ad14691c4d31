/*
 * Shows one report as a vertical list of cards and switches it between a read-only mode and an
 * edit mode. The report arrives either as an object (a new, editable report) or as an id, which
 * loadStructure loads on a background thread. setupReport then settles editable and the mode,
 * registers the connection listener and posts setupReportModules, which turns each module into
 * cards through processModule and addCard. In edit mode, cards added through addCard report
 * changes back, and updateModuleData writes them through ReportHandler and replaces the held
 * report. Switching modes rebuilds the toolbar, refreshes the options menu and reloads every card;
 * back navigation first asks what to do with unsaved edits, then returns to a parent report or
 * clears the back stack.
 */
package com.elvinor.scar.fragments

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.fragment.app.FragmentManager
import com.elvinor.reports.Player
import com.elvinor.reports.Report
import com.elvinor.reports.ReportHandler
import com.elvinor.reports.ReportModule
import com.elvinor.reports.TemplateMgr
import com.elvinor.scar.MainActivity
import com.elvinor.scar.cardsreport.AttachmentVideoCard
import com.elvinor.scar.cardsreport.BlockSeparatorCard
import com.elvinor.scar.cardsreport.ChapterCard
import com.elvinor.scar.cardsreport.ConsCard
import com.elvinor.scar.cardsreport.DiagramCard
import com.elvinor.scar.cardsreport.LinkCard
import com.elvinor.scar.cardsreport.LinkedDiagramCard
import com.elvinor.scar.cardsreport.MarketPlayerCard
import com.elvinor.scar.cardsreport.MatchHeaderCard
import com.elvinor.scar.cardsreport.MatchesCard
import com.elvinor.scar.cardsreport.ParagraphCard
import com.elvinor.scar.cardsreport.PlayerCard
import com.elvinor.scar.cardsreport.PlayerHeaderCard
import com.elvinor.scar.cardsreport.ProsCard
import com.elvinor.scar.cardsreport.QuickCommentCard
import com.elvinor.scar.cardsreport.RatingCard
import com.elvinor.scar.cardsreport.RecommendationCard
import com.elvinor.scar.cardsreport.RoleCard
import com.elvinor.scar.cardsreport.TagCard
import com.elvinor.scar.cardsreport.TeamHeaderCard
import com.elvinor.scar.control.BounceTouchListener
import com.elvinor.scar.controls.GenericScarFragment
import com.elvinor.scar.controls.GenericWidgetView
import com.elvinor.scar.controls.QuickPlayerReportHandler
import com.elvinor.scar.controls.SimpleCardsContainer
import com.elvinor.scar.controls.TeamsheetHandler
import com.elvinor.scar.controls.events.OnCompleteUpdateData
import com.elvinor.scar.fragments.wizard.SearchTeamFragment
import com.elvinor.scar.fragments.wizard.newplayer.SearchPlayerFragment
import com.elvinor.scar.ftexp.FirstTimeExpView
import com.elvinor.scar.ftexp.FtQueue
import com.elvinor.scar.ftexp.WyFocusShape
import com.elvinor.scar.network.ConnectionStateMonitor
import com.elvinor.scar.network.MQNotificationManager
import com.elvinor.scar.utils.ManageFilesUtils
import com.elvinor.scar.utils.MixManager
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.WyUtils
import com.elvinor.scar.utils.ElvinorUtils
import com.elvinor.scar.R
import kotlin.concurrent.thread
import me.toptas.fancyshowcase.FancyShowCaseView

/**
 * Loader for all reports: shows the modules of a report as cards, in read or edit mode.
 * A new report is passed as object with editable true, otherwise the report is loaded by its id.
 */
class ReportLoaderFragment : GenericScarFragment() {

    /**
     * Set by newInstance(id) or copied from the report object in loadStructure; saves, updates and
     * notifications later use reportId!!, so it must be set before any edit reaches them.
     */
    var reportId: Long? = null
    /**
     * Null means not yet known; setupReport then takes the value from the loaded report. Only an
     * exact false disables the edit button, and in the options menu any value other than true
     * keeps Remove at its inflated visibility.
     */
    var editable: Boolean? = null
    /**
     * Replaced by updateModuleData and reloadAllCards and set to null by invalidateLocalReport;
     * while it is null, loadStructure fetches the report again by reportId.
     */
    var report: Report? = null

    /**
     * Ensures the connection listener is registered once per view; onDestroyView resets it after
     * unregistering.
     */
    private var isConnectionStateRegistered = false
    /**
     * Stays true unless onCreate or setupReport finds unsaved changes or a report object was
     * passed in.
     */
    private var readMode: Boolean = true
    private val ftExpQueue = FtQueue()

    /**
     * Both toolbar views are inflated once in setupToolbar, and loadCustomToolbar picks one of
     * them by layout id.
     */
    private var customEditToolbar: View? = null
    private var customReadOnlyToolbar: View? = null
    /**
     * The custom view currently attached to the activity toolbar; all toolbar button lookups go
     * through it.
     */
    private var mToolbarCustomView: View? = null
    /**
     * Kept so that chapter cards built after the opinions module can link to it as their overall
     * rating; cleared on every reload.
     */
    private var ratingCard: RatingCard? = null
    /**
     * Loaded in onCreate and passed to RecommendationCard and QuickPlayerReportHandler; the latter
     * takes it with !!.
     */
    private var recommendations: ArrayList<String>? = null
    var inflater: LayoutInflater? = null
    /**
     * -1 means no child; any other value makes setupReportModules scroll to the PlayerCard whose
     * reportId matches.
     */
    private var mChildReportId = -1L
    var fromFiltered: Boolean = false
    /**
     * When true, the next onReportModified sends one extra notification with true as the first
     * argument and then clears the flag.
     */
    var visibilityIsChanged = false

    /**
     * Tracks the update, then sends one notification, or two when the visibility changed. It
     * requires a non-null reportId whenever report is set.
     */
    fun onReportModified(){
        //Mix track
        (activity as MainActivity?)?.mixTrack(MixManager.TrackEvent.REP_UPDATED, "From Report", report, fromFiltered)
        report?.let {
            if(visibilityIsChanged) {
                visibilityIsChanged = false
                MQNotificationManager.send(true, it.data.type, reportId!!, it.name)
            }
           MQNotificationManager.send(false, it.data.type, reportId!!, it.name)
        }


    }

    private var bounceTouchListener: BounceTouchListener? = null
    private var fragmentView: View? = null
    private var scrollView: SimpleCardsContainer? = null

    /**
     * Loads recommendations before super.onCreate. Read mode is used only when no report object
     * was given and either there is no id or the id has no unsaved local changes; for example,
     * newInstance(report) opens in edit mode, and newInstance(id) on a modified local copy also
     * opens in edit mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        recommendations = TemplateMgr.instance().recommendations()
        super.onCreate(savedInstanceState)
        fromFiltered = MixManager.isFiltered()
        readMode = report == null && (reportId == null || !ReportHandler.instance().modified(reportId!!))
        setHasOptionsMenu(true)
        // Used by setupToolbar to inflate the two custom toolbar views.
        inflater = LayoutInflater.from(context)
    }

    /**
     * Always consumes the back event. The discard or save dialog appears only in edit mode for a
     * report with an id that has unsaved changes; otherwise it navigates straight away.
     */
    override fun onBackPressed(): Boolean {
        ftExpQueue.cancel()
        if (!readMode && reportId != null) {
            if (ReportHandler.instance().modified(reportId!!)) {
                //If report is in edit mode (not read mode) check if modified

                //The report is modified but not done. So block for exiting anyway
                val builder = AlertDialog.Builder(context!!)
                builder.setTitle(R.string.Reports)
                builder.setMessage(R.string.Are_you_sure_lose_data)
                // Discarding drops the local copy and nulls report, so the reload inside
                // switchToReadMode fetches the stored version by id.
                builder.setPositiveButton(R.string.Trash_all_changes) { _: DialogInterface, _: Int ->
                    invalidateLocalReport()
                    switchToReadMode(true)
                }.setNegativeButton(R.string.Save_changes_and_exit) { _: DialogInterface, _: Int ->
                    (activity as MainActivity).showAppProgress()
                    // Saving runs on a worker thread; ReportSaveTask receives the builder and
                    // carries on from there while the progress indicator is shown.
                    thread(start = true, block = ReportSaveTask(this@ReportLoaderFragment, activity, builder))
                }
                builder.create().show()
                // Navigation is left to the dialog's two actions.
                return true
            }
        }

        checkBackFromChildReport()
        return true
    }

    fun checkBackFromChildReport() {
        Scar.getInstance().hideToolbarBackButton()

        // A parent exists when linkedReport is present and its id is not 0; id 0 marks a top-level
        // report, the same rule reloadShareButton uses. The parent opens in a new fragment with
        // the same editable flag, and the current id is passed as childId so the parent scrolls to
        // this card.
        if(report?.data?.linkedReport != null && !(report != null && report?.data?.linkedReport?.id == 0L)) {
            //There is a parent use it
            val oldFragment = Scar.getInstance().supportFragmentManager.findFragmentByTag(TAG) as ReportLoaderFragment
                Scar.getInstance().loadFragment(
                    newInstance(
                        report?.data?.linkedReport?.id!!,
                        oldFragment.editable,
                        this.reportId!!
                    ), TAG, true
                )
        }else{
            //There was no parent so finish current activity
            val fManager = Scar.getInstance().supportFragmentManager

            // Pops up to and including the first back stack entry, clearing the whole stack; it
            // needs at least one entry.
            fManager.popBackStackImmediate(fManager.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as MainActivity).hideBottomBar()
        // The inflated view is cached in a field, so a later onCreateView returns the same view
        // instead of inflating a new one.
        if (fragmentView == null) fragmentView = inflater.inflate(R.layout.fragment_report_loader, container, false)
        return fragmentView
    }

    /**
     * The toolbar is set up before the cards; loadStructure comes last because it needs
     * scrollView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        setupToolbar()
        if (readMode) {
            setReadModeToolbar()
        } else {
            setEditModeToolbar()
        }
        scrollView = view?.findViewById(R.id.simpleCardContainer)

        WyUtils.enableBounce(view?.findViewById<View>(R.id.scrollContainer)!!, bounceTouchListener, view?.findViewById(R.id.header_overlay)!!)
        loadStructure()

    }

    /**
     * Only offline reports are affected: the link banner is visible while connected and hidden
     * otherwise, and the first time it shows, the publish first-time view appears after 500 ms.
     * The options menu is refreshed in every case so its items re-check connectivity.
     */
    private fun handleOffline(isConnected: Boolean) {

        if (report!!.offline) {
            view?.findViewById<View>(R.id.linkMissingLayout)?.visibility = if (isConnected) View.VISIBLE else View.GONE

            if (isConnected && !FancyShowCaseView.isShownBefore(this.activity!!, "PUBLISH")) {
                Handler().postDelayed({
                    ftExpQueue.cancel(false)
                    FirstTimeExpView(this.activity!!, "PUBLISH", view?.findViewById<View>(R.id.linkMissingLayout)!!.findViewById<View>(R.id.fteHandle),
                            R.string.Fte_publish_report_title, R.string.Fte_publish_report_desc).create()?.show()
                }, 500)
            }
        }
        activity?.invalidateOptionsMenu()
    }

    /**
     * Both custom toolbars are inflated without a parent, and the current navigation icon is
     * stored in defaultBackNavIcon for setPreviousToolbarBackButton to restore.
     */
    private fun setupToolbar() {
        (activity as MainActivity).apply {
            customEditToolbar = this@ReportLoaderFragment.inflater?.inflate(R.layout.toolbar_edit_mode, null, false)
            customReadOnlyToolbar = this@ReportLoaderFragment.inflater?.inflate(R.layout.toolbar_read_mode, null, false)

            defaultBackNavIcon = toolbar?.navigationIcon
            setOverlay(R.color.new_report_background, false, true, null, 0.0f)
            setToolbarTitle("")
            toolbar?.overflowIcon = ContextCompat.getDrawable(Scar.getInstance(), R.drawable.ic_action_more_vert)
        }
    }

    /**
     * The edit button is greyed out and disabled only when editable is false; for true or null it
     * is black, enabled and switches to edit mode.
     */
    private fun setReadModeToolbar() {
        (activity as MainActivity).apply {
            showToolbarBackButton()
            toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
            loadCustomToolbar(R.layout.toolbar_read_mode)
            if (editable == false) {
                mToolbarCustomView?.findViewById<Button>(R.id.buttonEdit)?.setTextColor(ContextCompat.getColor(this@ReportLoaderFragment.activity!!, R.color.light_gray_2))
                mToolbarCustomView?.findViewById<Button>(R.id.buttonEdit)?.isEnabled = false
            } else {
                mToolbarCustomView?.findViewById<Button>(R.id.buttonEdit)?.apply {
                    setTextColor(Color.BLACK)
                    isEnabled = true
                    setOnClickListener {
                        switchToReadMode(false)
                    }
                }
            }
        }
    }

    /**
     * Builds the edit toolbar: the end-changes button saves or leaves edit mode, and the share
     * button opens the share dialog.
     */
    private fun setEditModeToolbar() {

        loadCustomToolbar(R.layout.toolbar_edit_mode)

        reloadShareButton()

        mToolbarCustomView?.findViewById<Button>(R.id.buttonEndChanges)?.apply {

            // The inner apply has the fragment as receiver, so setPadding resolves to the
            // end-changes button while context comes from the fragment; the extra padding applies
            // when the report is offline or there is no network.
            if (report?.offline == true || !ConnectionStateMonitor.getInstance().isNetworkConnected) this@ReportLoaderFragment.apply {
                setPadding(0, ElvinorUtils.dpToPx(context, 8), ElvinorUtils.dpToPx(context, 16),
                        ElvinorUtils.dpToPx(context, 8))
            }
            setOnClickListener {
                setEditModeToolbarShare(it)
            }
        }

        mToolbarCustomView?.findViewById<TextView>(R.id.buttonShare)?.apply {
            setOnClickListener {
                openShare()
            }
        }
        // The share first-time view is queued only if it has never been shown, after a one-second
        // delay.
        if (!FancyShowCaseView.isShownBefore(this.activity!!, "SHARE")) {
            Handler().postDelayed({
                showShareFte()
            }, 1000)
        }
    }

    /**
     * Check state if modified from last save or not
     * If modified call save process if state already saved call switchToReadMode
     */
    private fun setEditModeToolbarShare(it: View?) {
        if (reportId == null || !ReportHandler.instance().modified(reportId!!)) {
            switchToReadMode(true)
        } else {
            (activity as MainActivity).showAppProgress()
            thread(start = true, block = ReportEditSaveTask(this@ReportLoaderFragment, activity))
        }
    }

    private fun openShare() {
        (activity!! as MainActivity).showDialogFragment(ShareFragment.newInstance(report!!, ReportLoaderFragmentShareListener(this)))
    }

    private fun showShareFte() {
        val fte = FirstTimeExpView(this.activity!!, "SHARE", mToolbarCustomView?.findViewById<TextView>(R.id.buttonShare)!!,
                R.string.Fte_share_report_title, R.string.Fte_share_report_desc, WyFocusShape.ROUNDED_RECT_PADDING)

        ftExpQueue.addAndShow(fte.create())

    }

    /**
     * Does nothing in read mode. A top-level report (linked id 0) shows the share button and hides
     * the back button; a linked report hides share and shows the back arrow instead.
     */
    private fun reloadShareButton() {
        if(readMode) return
        if (report != null && report?.data?.linkedReport?.id == 0L) {
            (activity!! as MainActivity).hideToolbarBackButton()
            mToolbarCustomView?.findViewById<TextView>(R.id.buttonShare)?.visibility = View.VISIBLE
        } else {
            mToolbarCustomView?.findViewById<TextView>(R.id.buttonShare)?.visibility = View.GONE
            //And change the back button view coming from linked report
            (activity!! as MainActivity).apply {
                toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
            }
        }
    }

    /**
     * Removes the first toolbar child whose id is customToolbar before adding the chosen view, so
     * switching modes does not stack custom views.
     */
    private fun loadCustomToolbar(toolbarLayoutRes: Int) {
        (activity as MainActivity).apply {
            mToolbarCustomView = if(toolbarLayoutRes == R.layout.toolbar_edit_mode) customEditToolbar else customReadOnlyToolbar
            // Requires the activity toolbar to be non-null.
            val toolbarChildCount = toolbar?.childCount!!
            if (toolbarChildCount > 0) {
                for (c in 0 until toolbarChildCount) {
                    if (toolbar?.get(c) != null && toolbar!![c].id == R.id.customToolbar) {
                        toolbar?.removeViewAt(c)
                        break
                    }
                }
            }

            toolbar?.addView(mToolbarCustomView,
                    Toolbar.LayoutParams(Gravity.START))
        }
    }

    /**
     * The menu is cleared and inflated again on each refresh. Because && binds tighter than ||,
     * every item is hidden when the report is offline or the device has no network. Otherwise, in
     * read mode or when editable is not true, every item except Remove is made visible and Remove
     * keeps its inflated visibility; in edit mode with editable true, all items are shown.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.clear()
        inflater.inflate(R.menu.menu_report_loader, menu)
        if (report != null && report!!.offline || !ConnectionStateMonitor.getInstance().isNetworkConnected) {
            for (c in 0 until menu.size()) {
                menu.getItem(c).isVisible = false
            }
        }else{
            for (c in 0 until menu.size()) {
                if (editable != true || readMode) {
                    if (menu.getItem(c).itemId != R.id.Remove)
                        menu.getItem(c).isVisible = true
                } else {
                    menu.getItem(c).isVisible = true
                }

            }
        }
    }

    /**
     * A full card reload is needed because addCard fixes a card as read-only or listening at the
     * moment it is created.
     */
    fun switchToReadMode(isReadMode: Boolean) {
        readMode = isReadMode
        if (isReadMode) setReadModeToolbar() else setEditModeToolbar()
        activity?.invalidateOptionsMenu()
        reloadAllCards(report)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.Show_preview -> onPreviewSelected()
            R.id.Export -> onExportSelected()
            R.id.Remove -> onRemoveSelected()
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Records an export event tagged "Download", then opens the PDF preview on the back stack
     * under the tag "pdf".
     */
    private fun onPreviewSelected(): Boolean {
        val fragment = PdfViewFragment.newInstance(report!!)
        //Mix track
        (activity!! as MainActivity).mixTrack(MixManager.TrackEvent.REP_EXPORTED, "From Report Dots Menu", report, fromFiltered, "Download")
        (activity!! as MainActivity).loadFragment(fragment, "pdf", true)
        return true
    }

    /**
     * The PDF bytes are fetched on a worker thread; back on the UI thread the progress indicator
     * is hidden and the bytes are shared, or the generic error dialog is shown when they are null.
     */
    private fun onExportSelected(): Boolean {
        (activity!! as MainActivity).showAppProgress()
        (activity!! as MainActivity).mixTrack(MixManager.TrackEvent.REP_EXPORTED, "From Report Dots Menu", report, fromFiltered)
        thread(start = true, block = {
            val bytePdf = ReportHandler.instance().reportPdf(report!!.id)
            (activity as MainActivity).runOnUiThread {
                (activity as MainActivity).hideAppProgress()
                if (bytePdf != null) {
                    ManageFilesUtils.sharePdf(activity as Context, bytePdf, report?.name!!)
                } else {
                    WyUtils.showGenericErrorDialog(context)
                }
            }
        })
        return true
    }

    /**
     * Both branches show a dialog that cannot be cancelled by tapping outside; they differ in the
     * message and the task run on confirmation. A report that has children is deleted with
     * ReportDeleteLinkedTask, any other report with ReportDeleteTask.
     */
    private fun onRemoveSelected(): Boolean {
        //Check if is OK to delete this report
        if (ReportHandler.instance().hasChildren(report!!.id)) {
            val builder = AlertDialog.Builder(Scar.getInstance())
            builder.setMessage(R.string.Remove_report_linked)
            builder.setTitle("")
            builder.setCancelable(false)
            builder.setPositiveButton(R.string.Yes_delete) { _, _ ->
                Scar.getInstance()?.showAppProgress()
                thread(start = true, block = ReportDeleteLinkedTask(this, builder))
            }
            builder.setNegativeButton(R.string.No_cancel) { _, _ ->
            }
            builder.show()
        } else {
            val builder = AlertDialog.Builder(Scar.getInstance())
            builder.setMessage(R.string.Are_you_sure_to_remove)
            builder.setTitle("")
            builder.setCancelable(false)

            builder.setPositiveButton(R.string.Yes_delete) { _, _ ->
                Scar.getInstance()?.showAppProgress()
                thread(start = true, block = ReportDeleteTask(this, builder))
            }

            builder.setNegativeButton(R.string.No_cancel) { _, _ ->
                // do nothing
            }
            builder.show()
        }
        return true
    }

    //Discard this report
    private fun invalidateLocalReport() {
        // With report null and reportId kept, the next loadStructure reloads the stored version.
        report = null
        if (reportId != null) {
            ReportHandler.instance().invalidate(reportId!!)
        }
    }

    private fun setupReport() {

        // Clears any previous cards so repeated calls do not duplicate them.
        scrollView?.removeAllViews()
        val r = report!!

        // editable is null only when the fragment was opened by id without a flag, so it is taken
        // from the loaded report and the mode from its unsaved state. switchToReadMode reloads the
        // cards and calls setupReport again, which finds editable set and does the rest once.
        if (editable == null) {
            editable = r.isEditable
            // For example, a report with unsaved local changes opens in edit mode.
            readMode = !ReportHandler.instance().modified(reportId!!)
            switchToReadMode(readMode)
            return
        }


        // The connection listener is registered once per view of the fragment and unregistered in
        // onDestroyView. The current state is applied immediately rather than waiting for the
        // first callback.
        if (!isConnectionStateRegistered) {
            isConnectionStateRegistered = true
            handleOffline(ConnectionStateMonitor.getInstance().isNetworkConnected)
            ConnectionStateMonitor.getInstance().register { networkConnected ->
                activity?.runOnUiThread {
                    handleOffline(networkConnected)
                }
            }

        } else {
            Log.d(TAG, "State Monitor already registered..ignored")
        }

        // For an offline report, tapping the link banner opens the search screen used to link it
        // to an entity.
        if(r.offline){
            //Set here the layout
            view?.findViewById<View>(R.id.linkMissingLayout)?.setOnClickListener{
                setupReportLinkClick(r)

            }
        }

        // Linked child reports never show the share button.
        if(r.data.linkedReport.id > 0) {
            mToolbarCustomView?.findViewById<TextView>(R.id.buttonShare)?.apply{ visibility = View.GONE}
        }
        var currentModules = r.structure.modules
        // Module processing is posted to the main looper instead of running inside the current
        // call; the list is captured before posting.
        Handler().postDelayed({
            setupReportModules(currentModules, this)
        }, 2)
    }

    /**
     * Open the search fragment to select the entity to link the report to
     */
    private fun setupReportLinkClick(r:Report) {
        //Check for match or player report comparing the type of report not the children
        when(r.data.type) {
            "RPT_TEAM_ASSESSMENT" -> SearchTeamFragment.createAndLaunch(Scar.getInstance(), "RPT_TEAM_ASSESSMENT", r.id)
            "RPT_PLAYER" -> SearchPlayerFragment.createAndLaunch(Scar.getInstance(),  r.id)
            "RPT_MATCH" -> SearchTeamFragment.createAndLaunch(Scar.getInstance(), "RPT_MATCH", r.id)
        }
    }

    /**
     * This is the real loop of report to process for each module
     */
    private fun setupReportModules(modules: ArrayList<com.elvinor.reports.Module>, fragment: ReportLoaderFragment) {
        for (module in modules) {
            Log.d(TAG, "Module Type: ${module.type}")
            fragment.processModule(module)
        }
        if(editable!! && !report!!.offline && readMode && !FancyShowCaseView.isShownBefore(activity!!, "OPTIONS")){
            Handler().postDelayed({
                setupReportOptionsFte(fragment)
            }, 1000)
        }

        //Scroll down to the child report card when coming from a linked report
        if(fragment.mChildReportId > -1){
            for(i in 0 until fragment.scrollView!!.childCount){
                val element = fragment.scrollView!!.get(i)
                if(element is PlayerCard && element.reportId == fragment.mChildReportId){
                    fragment.scrollView!!.requestChildFocus(element, element)
                    break
                }
            }
        }

        // Runs after the cards so the share button reflects the loaded report.
        fragment.reloadShareButton()
    }

    /**
     * Show one by one two FTE
     */
    private fun setupReportOptionsFte(fragment: ReportLoaderFragment){
        val editFte = FirstTimeExpView(fragment.activity!!, "EDIT", fragment.mToolbarCustomView?.findViewById<Button>(R.id.buttonEdit)!! ,
            R.string.Fte_edit_report_title, R.string.Fte_edit_report_desc, WyFocusShape.ROUNDED_RECTANGLE)
        editFte.dontHideOnFinished()
        val optionsFte = FirstTimeExpView(fragment.activity!!, "OPTIONS", null,
            R.string.Fte_option_report_title, R.string.Fte_option_report_desc)
        optionsFte.absoluteXYCircle(ElvinorUtils.getScreenWidth(fragment.activity) - ElvinorUtils.dpToPx(fragment.activity, 25),
            ElvinorUtils.dpToPx(fragment.activity, 25))
        fragment.ftExpQueue.add(editFte.create())
        fragment.ftExpQueue.addAndShow(optionsFte.create())
    }

    /**
     * There are three paths: an id without an object is loaded on a worker thread, an object is
     * used directly, and having neither is only logged. The background result is applied only if
     * the activity was present when loading started.
     */
    fun loadStructure() {
        if (report == null && reportId != null) {
            val mainActivity = activity as MainActivity?
            mainActivity?.apply {
                showAppProgress()
            }
            thread(start = true, block = {
                val loadedReport = ReportHandler.instance().load(reportId!!)
                if (mainActivity != null) {
                    mainActivity.runOnUiThread {
                        (activity as? MainActivity)?.hideAppProgress()
                        if (loadedReport == null) {
                            WyUtils.showGenericErrorDialog(context)
                        } else {
                            report = loadedReport
                            // A view event is recorded as coming from the report list when the
                            // Reports fragment exists and no child report fragment does; otherwise
                            // it is recorded as coming from the player list when a PlayerFragment
                            // exists, and otherwise it is not recorded.
                            if (activity?.supportFragmentManager?.findFragmentByTag(getString(R.string.Reports)) != null
                                    && activity?.supportFragmentManager?.findFragmentByTag(TAGCHILD) == null) {
                                mainActivity.mixTrack(MixManager.TrackEvent.REP_VIEWED, "From Report List", report, fromFiltered)
                            } else if (activity?.supportFragmentManager?.findFragmentByTag("PlayerFragment") != null) {
                                mainActivity.mixTrack(MixManager.TrackEvent.REP_VIEWED, "From Player Report List", report, fromFiltered)
                            }
                            setupReport()
                        }
                    }
                }
            })
        } else if (report != null){
            // Adopts the object's id so later updates and saves can use reportId!!.
            reportId = report!!.id
            setupReport()
        } else {
            Log.e(TAG, "loadStructure with report without ID and without object!!!")
        }
    }

    /**
     * Maps a module type to cards. The entity summaries add a video card when there are attached
     * videos, offline reports skip the role, matches, roster and team sheet cards, title and
     * pageBreak add nothing, and unknown types are logged with their id.
     */
    private fun processModule(oneModule: com.elvinor.reports.Module) {
        when (oneModule.type) {
            "diagramList" -> processDiagram(oneModule)
            "matchEntitySummary" -> {addCard(MatchHeaderCard(context!!, report!!)); if((report?.data?.attachedVideos)!!.size > 0) addCard(AttachmentVideoCard(context!!, report!!))}
            "playerEntitySummary" -> {
                addCard(PlayerHeaderCard(context!!, report!!))
                if(!report!!.offline) addCard(RoleCard(context!!, report!!, oneModule))
                if((report?.data?.attachedVideos)!!.size > 0) addCard(AttachmentVideoCard(context!!, report!!))
            }
            "teamEntitySummary" -> {
                addCard(TeamHeaderCard(context!!, report!!))
                if((report?.data?.attachedVideos)!!.size > 0) addCard(AttachmentVideoCard(context!!, report!!))
            }
            "opinions" -> {
                addCard(RecommendationCard(context!!, report!!, oneModule, recommendations))
                ratingCard = RatingCard(context!!, report!!, oneModule)
                addCard(ratingCard!!)
            }
            "matchTeamsheet" -> processMatchTeamSheet()
            "matches" -> if(report?.data?.entities?.matches?.size!! > 0 && !report!!.offline) {
                addCard(MatchesCard(context!!, report!!))
            }
            "prosCons" -> {
                addCard(ProsCard(context!!, report!!, oneModule))
                addCard(ConsCard(context!!, report!!, oneModule))
            }
            "title" -> Log.d(TAG, "Ignoring title")
            "chapter" -> processChapter( oneModule)
            "teamRoster" -> processTeamRoster()
            "market" -> addCard(MarketPlayerCard(context!!, report!!, oneModule))
            "pageBreak" -> Log.d(TAG, "Ignoring pageBreak")
            "comment" -> addCard(QuickCommentCard(context!!, report!!, oneModule))
            "playerList" -> QuickPlayerReportHandler(report!!, this, recommendations!!).process(oneModule)
            "commentTags" -> {
                addCard(QuickCommentCard(context!!, report!!, oneModule))
                addCard(TagCard(context!!, report!!, oneModule))
            }
            else -> Log.w(TAG, "Unhandled module type ${oneModule.type}/${oneModule.id}")
        }
    }


    /**
     * The full roster link is added only for reports that are not offline.
     */
    private fun processTeamRoster() {
        if(!report!!.offline) {
            addCard(LinkCard(this.context!!, this.getString(R.string.Full_roster), View.OnClickListener { processTeamRosterClick(it)}))
        }
    }

    /**
     * Collects the report's players whose teamId equals the report's entityId; for example, with
     * entityId 7 and players on teams 7, 7 and 9, the dialog lists two players. A null entityId
     * yields an empty list.
     */
    private fun processTeamRosterClick(view: View) {
        val teamId = report!!.data.entityId

        val reportPlayers = report!!.data.entities.players
        val players = arrayListOf<Player>()
        for(p in reportPlayers.values){
            val playerTeamId = p.teamId
            if(teamId != null && playerTeamId == teamId){
                players.add(p)
            }
        }
        Scar.getInstance().showDialogFragment(TeamRosterFragment.newInstance(players))
    }

    /**
     * Counts the paragraphs across all chapter children, then adds a header card carrying that
     * count and one DiagramCard per paragraph. For example, children [[a, b], [c]] give a count of
     * 3, a header and three diagram cards; with zero paragraphs nothing is added.
     */
    private fun processDiagram(oneModule: com.elvinor.reports.Module) {

        var itemSize = 0
        for (chapterChild in oneModule.children) {
            for (paragraphChild in chapterChild) {
                itemSize++
            }
        }

        if(itemSize > 0) {
            addCard(LinkedDiagramCard(context!!, itemSize), true)
            for (chapterChild in oneModule.children) {
                for (paragraphChild in chapterChild) {
                    addCard(DiagramCard(context!!, report!!, paragraphChild))
                }
            }
        }
    }

    /**
     * In read mode the card is made read-only; in edit mode it gets an update listener. Because
     * this happens only when the card is added, a mode change needs reloadAllCards.
     */
    fun addCard(card: GenericWidgetView, withoutDivider: Boolean = false) {
        if (readMode) {
            card.setAsReadOnly()
        } else {
            card.setOnAnyUpdateReceived(ReportLoaderFragmentUpdateListener(card, this))
        }

        if(withoutDivider) scrollView?.addViewWithoutDivider(card)
        else scrollView?.addView(card)
    }

    //Use to refresh
    fun reloadAllCards(newReport: Report?) {
        report = newReport
        ratingCard = null
        scrollView?.removeAllViews()
        loadStructure()
    }

    /**
     * The result comes from the first teamsheet player found across all matches and teams: it is
     * true when that player is not fake and false when it is, whatever the later players are. It
     * is false when there are no players at all.
     */
    private fun validTeamsheet(): Boolean {
        for (m in report!!.data.entities.matches.values) {
            for (t in m.teams.values) {
                for (p in t.teamsheet.values) {
                    return !p.fake
                }
            }
        }
        return false
    }

    private fun processMatchTeamSheet() {
        if (!report!!.offline && validTeamsheet()) {

            val handler = TeamsheetHandler(report!!)
            val card = LinkCard(this.activity!!, activity!!.getString(R.string.Team_Sheet), View.OnClickListener { handler.show() })
            // This card is added directly, not through addCard, so it is neither set read-only nor
            // given an update listener, and it keeps the divider.
            scrollView?.addView(card)
        }
    }


    /**
     * Chapters/Paragraphs etc
     */
    private fun processChapter(oneModule: com.elvinor.reports.Module) {
        val module = report!!.data.modules[oneModule.id]
        val ratingType = report?.data?.settings?.ratingType ?: 4
        if (!readMode || (module != null && module.visible)) {
            var noParagraphs = true
            for (chapterChild in oneModule.children) {
                if (chapterChild.size > 0) {
                    noParagraphs = false
                    break
                }
            }
            val chapter = ChapterCard(this.activity!!, oneModule.data.title, report!!, module!!, noParagraphs, ratingType)
            // Links the chapter to the rating card from an earlier opinions module, or to null if
            // no such module came first.
            chapter.overallRatingCard = ratingCard

            addCard(chapter, true)
            for (paragraphChild in oneModule.children) {
                for (it in paragraphChild) {
                    val paragraphModule = report!!.data.modules[it.id]!!
                    // Paragraphs follow the same visibility rule as chapters; each one needs an
                    // entry in report.data.modules.
                    if (!readMode || paragraphModule.visible) {
                        val paraCard = ParagraphCard(this.activity!!, it.data.title, report!!, paragraphModule, ratingType)
                        addCard(paraCard, true)

                        if(!readMode) {
                            // In edit mode this second listener, set after addCard's, writes the
                            // paragraph's regenerated module and, only if the write succeeds,
                            // recomputes the chapter rating and the overall rating from the
                            // updated report.
                            paraCard.setOnAnyUpdateReceived( object: OnCompleteUpdateData{

                                override fun finished() {
                                    if (updateModuleData(paraCard.generateNewModule(report!!))) {
                                        chapter.setRating(report!!)
                                        chapter.setOverallRating(report!!)
                                    }
                                }
                            })
                        }
                        chapter.addParagraph(paraCard)
                    }
                }

            }
            // In edit mode the chapter recomputes its visibility once all its paragraphs are
            // attached.
            if (!readMode) {
                chapter.reloadVisibility()
            }
            scrollView?.addView(BlockSeparatorCard(context!!))
        }
    }

    /**
     * Runs the update synchronously on the calling thread and logs how long it took in
     * milliseconds. On success it replaces report and returns true; on a null result it shows the
     * error dialog, keeps the old report and returns false.
     */
    fun updateModuleData(newReportModule: ReportModule): Boolean {

        val t = System.currentTimeMillis()
        val newReport = ReportHandler.instance().updateModule(reportId!!, newReportModule)
        val dur = (System.currentTimeMillis()-t)
        Log.i(TAG, "Update module ${newReportModule.id} (${newReportModule.type}), time required: $dur msecs")

        if (newReport != null) {
            report = newReport
            return true
        } else {
            WyUtils.showGenericErrorDialog(context)
        }
        return false
    }

    /**
     * Restores the navigation icon saved in setupToolbar, but only if an icon is currently set,
     * and resets the title colour.
     */
    override fun setPreviousToolbarBackButton() {
        if ((activity as MainActivity).toolbar?.navigationIcon != null)
            (activity as MainActivity).toolbar?.setNavigationIcon(defaultBackNavIcon) // value of the back icon previously
        (this.activity as MainActivity).toolbar?.setTitleTextColor(ContextCompat.getColor(this@ReportLoaderFragment.activity!!, R.color.default_toolbar_text_color))
    }

    /**
     * Removes the custom toolbar view and the connection listener and resets the flag, so the next
     * setupReport registers again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (activity!! as MainActivity).toolbar?.removeView(mToolbarCustomView)
        ConnectionStateMonitor.getInstance().unregister()
        isConnectionStateRegistered = false
    }

    companion object {
        val TAG = "ReportLoaderFragment"
        val TAGCHILD = "ReportLoaderFragmentChild"

        /**
         * Opens a report object, for example a new one, as editable; onCreate then selects edit
         * mode because report is not null.
         */
        fun newInstance(report: Report): ReportLoaderFragment {
            val fragment = ReportLoaderFragment()
            fragment.report = report
            fragment.editable = true
            return fragment
        }

        /**
         * Opens a report by id. A null editable is resolved from the loaded report in setupReport,
         * and childId -1 means there is no child card to scroll to.
         */
        fun newInstance(reportId: Long, editable: Boolean? = null, childId : Long = -1): ReportLoaderFragment {
            val fragment = ReportLoaderFragment()
            fragment.reportId = reportId
            fragment.editable = editable
            fragment.mChildReportId = childId
            return fragment
        }
    }
}
