/*
 * Builds a JSON notification saying that a report was shared or updated and posts it to the
 * v2/notifications/publish endpoint; the result is only written to the log. The body nests
 * payload, then contentType, contentId and contentData. contentData carries the title, the
 * description, a short report type code and the session and account ids from the app config.
 */
package com.elvinor.scar.network

import android.util.Log

import com.elvinor.wybase.api.Wy
import com.elvinor.wybase.api.WyException
import com.elvinor.wybase.config.AppConfig
import com.elvinor.wybase.config.ElvinorApplication

import org.json.JSONObject

object MQNotificationManager {
    fun send(isReportShared: Boolean, reportType: String, reportId: Long, title: String, description: String = "") {
        try {
            val jsonObject = JSONObject()
            if (isReportShared) {
                jsonObject.put("contentType", "notifications.scouting_area.contents.report_shared")
            } else {
                jsonObject.put("contentType", "notifications.scouting_area.contents.report_updated")
            }
            jsonObject.put("contentId", reportId)

            val config: AppConfig = ElvinorApplication.getInstance().getConfig()
            val contentData = JSONObject()
            contentData.put("title", title)
            contentData.put("description", description)
            // Only these three report types map to a code; any other value leaves reportType out
            // of contentData.
            when (reportType) {
                "RPT_TEAM_ASSESSMENT" -> contentData.put("reportType", "tsr")
                "RPT_PLAYER" -> contentData.put("reportType", "psr")
                "RPT_MATCH" -> contentData.put("reportType", "msr")
            }
            contentData.put("userId",config.session.userId.toLong())
            contentData.put("cerebrumId", config.session.cerebrumId.toLong())
            contentData.put("cerebrumGroupId", config.account.groupId.toLong())
            contentData.put("subgroupId", config.account.subGroupId.toLong())

            jsonObject.put("contentData", contentData)
            val json = JSONObject()
            json.put("payload", jsonObject)

                Log.d("MQNotificationManager", jsonObject.toString())
            Wy.instance().restPost(
                "v2/notifications/publish",
                json.toString(),
                { _, response ->
                    if ((response as JSONObject).has("published") && response.getBoolean("published")) {
                        Log.d("MQNotificationManager", "Succeeded $json")
                    } else if (response.has("errors") && response.get("errors") != null) {
                        Log.e("Not published", response.get("errors").toString())
                    } else {
                        Log.e("Not published", "errors not specified")
                    }
                },
                fun(e: WyException) {
                    Log.e("MQNotificationManager", "Failure $e: $json")
                })
        } catch (e: Exception) {
            Log.e("MQNotificationManager", "Error sending request")
        }
    }
}
