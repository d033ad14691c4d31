package com.elvinor.scar.utils

import android.util.Log
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.elvinor.reports.Report
import com.elvinor.reports.ReportHandler
import com.elvinor.wybase.config.ElvinorApplication
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Mix manager.
 * this class used to track mixpanel events
 * The [MixpanelAPI] object is passed in by the caller to every tracking method
 *
 */
object MixManager {
    private var filtered = false
    var exportType: String? = ""

    /**
     * Set mix properties.
     *
     * @param mixPanel the object we want to set
     */
    fun setMixProperties(mixPanel: MixpanelAPI?) {
        //update super properties
        val config = ElvinorApplication.getInstance().config
        val session = config.session
        val account = config.account

        // set on identity the cerebrum id
        try {
            val props = JSONObject()
            props.put("actionValue","1")
            props.put("appSource","Scouting Area")
            props.put("platform", "Mobile")
            props.put("userId", session.userId)
            props.put("personId", session.cerebrumId)
            props.put("subgroupId", account.subGroupId)
            props.put("personName", account.fullname)
            props.put("groupId", account.groupId)
            props.put("groupName", account.groupName)
            props.put("subgroupName", account.subGroupName)
            props.put("language", Locale.getDefault().language)

            // The Mixpanel identity is the cerebrum id, the same value sent as personId.
            mixPanel?.identify(session.cerebrumId)
            mixPanel?.registerSuperProperties(props)
            if (config.analytics != null && mixPanel != null) {
                // Registered after the fixed properties, so any same-named keys in
                // config.analytics replace the values set above.
                mixPanel.registerSuperProperties(config.analytics)
            }

        } catch (e: Exception) {
            // Nothing is rethrown; a failure while building props skips both identify and
            // registration.
            Log.w("MA", "Error setting mixpanel super properties: " + e.message)
        }

    }

    /**
     * Track video event.
     *
     * @param mixPanel           the mixpanel object we want to track
     * @param detailedAppSource  is the area of the app
     * @param title              the title of the playlist
     * @param clips              the number of clips
     * @param report             the report object
     */
    fun trackVideoEvent(mixPanel: MixpanelAPI?, detailedAppSource: String, title:String, clips: Int, report: Report?) {

        // must add report properties also
        val props = getPropertiesFor(report)
        props.put("detailedAppSource", detailedAppSource)
        props.put("noOfClips", clips)
        props.put("actionValue", 1)
        props.put("selectorCategory", "Clips")
        props.put("playlistTitle", title)
        props.put("isCasting", false)
        // Video selections always report the "Clips" category with isCasting false.
        mixPanel?.track("Video Selector Loaded",props)
    }

    /**
     * Track event.
     *
     * @param mixPanel           the mixpanel object we want to track
     * @param eventToTrack       which event we choose to track
     * @param detailedAppSource  is the area of the app
     * @param report             the report object
     */
    fun trackEvent(
        mixPanel: MixpanelAPI?,
        eventToTrack: TrackEvent,
        detailedAppSource: String = "",
        report: Report?
    ) {
        val event : String = when (eventToTrack) {
            TrackEvent.REP_CREATED -> "Report Created"
            TrackEvent.REP_UPDATED -> "Report Updated"
            TrackEvent.REP_LINKED  -> "Report Linked"
            TrackEvent.REP_VIEWED  -> "Report Viewed"
            TrackEvent.REP_EXPORTED -> "Report Exported"
            else -> ""
        }
        // Properties are built before the filtered reset below, so this event still carries the
        // filtered flag that was set beforehand.
        val props = getPropertiesFor(report)
        props.put("detailedAppSource", detailedAppSource)
        if (eventToTrack!=TrackEvent.REP_VIEWED)
            filtered =false

        // exportType is sent only with REP_EXPORTED and is emptied by restore() right after.
        if (eventToTrack == TrackEvent.REP_EXPORTED)
            props.put("exportType", exportType)

        // Events coming from a parent report always send isLinked true, replacing the value
        // computed in getPropertiesFor.
        if (detailedAppSource=="From Father Report")
            props.put("isLinked", true)

        mixPanel?.track(event, props)
        // restore() clears filtered and exportType after every tracked event, so both are one-shot
        // values that a caller must set just before the trackEvent call they belong to.
        restore()
    }

    private fun restore(){
        filtered = false
        exportType = ""
    }

    fun isFiltered(): Boolean {
        return filtered
    }

    fun setIsFiltered(isFiltered: Boolean) {
        filtered = isFiltered
    }

    /**
     * Gets properties for event.
     *
     * @param report the report object
     * @return the properties every event has
     */
    @Throws(JSONException::class)
    fun getPropertiesFor(report: Report?): JSONObject {
        val json = JSONObject()
        json.put("isLinked", !(report?.data?.linkedReport?.id == 0L))
        // A report counts as published only when it is online and its visibility label is anything
        // other than "me", including a missing label; a null or offline report is unpublished.
        json.put("isPublished", if (report!=null && !report.offline) report.visibility?.label != "me" else false)
        // False when there is no report or no ReportHandler instance.
        json.put("isVideoAttached", report?.let { ReportHandler.instance()?.hasAttachments(it.id) } ?: false)
        // 0 whenever the report, its data or its entities are missing.
        json.put("noOfMatchesLinked", report?.data?.entities?.matches?.size ?:0)
        json.put("ratingType", ratingToMix(report?.data?.settings?.ratingType))
        json.put("reportId", report?.id)
        json.put("reportType", getReportType(report))
        json.put("sharingRule", getSharingRule(report))
        json.put("subjectId", report?.data?.entityId ?: 0L)
        json.put("subjectType", getSubjectType(report))
        json.put("isOffline", report?.offline)
        json.put("isFiltered", filtered)
        return json
    }

    /**
     * Rating to mix.
     *
     * @param rateType the rate type
     * @return String saved in mix
     */
    private fun ratingToMix(rateType: Int?): String {
        // Codes 1 to 4 match the scales set up in UserSettings; null or any other code gives an
        // empty string.
        return when(rateType) {
            1 -> "1-10"
            2 -> "1-20"
            3 -> "1-100"
            4 -> "Stars"
            else -> ""
        }
    }

    /**
     * Gets report type.
     *
     * @param report the report object
     * @return the report type saved in mix
     */
    private fun getReportType(report: Report?): String {
        var title = ""
         // A missing or unrecognized type gives an empty string.
         if (report?.data?.type=="RPT_TEAM_ASSESSMENT")
             title = "Team Report"
         else if(report?.data?.type=="RPT_MATCH")
             title = "Match Report"
        else if(report?.data?.type=="RPT_PLAYER")
             title = "Player Report"
         return title
    }

    /**
     * Gets sharing rule.
     *
     * @param report the report object
     * @return the sharing rule saved in mix
     */
    private fun getSharingRule(report: Report?): String {
        var rule = ""
        // A missing or unrecognized visibility label gives an empty string.
        if (report?.visibility?.label=="me")
            rule = "Only Me"
        else if (report?.visibility?.label=="grp")
            rule = "My Group"
        else if (report?.visibility?.label=="adm")
            rule = "My Managers"
        else if (report?.visibility?.label=="org_adm")
            rule = "My Organization Managers"

        return rule
    }

    /**
     * Gets subject type.
     *
     * @param report the report object
     * @return the subject type saved in mix
     */
    private fun getSubjectType(report: Report?): String {
        var title = ""
        if (report?.data?.type=="RPT_TEAM_ASSESSMENT")
            title = "Team"
        else if(report?.data?.type=="RPT_MATCH")
            title = "Match"
        else if(report?.data?.type=="RPT_PLAYER")
            title = "Player"
        return title
    }

    /**
     * The enum Track event.
     */
    enum class TrackEvent{
        REP_CREATED,
        REP_UPDATED,
        REP_LINKED,
        REP_VIEWED,
        REP_EXPORTED,
    }
}
