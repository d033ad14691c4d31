/*
 * A card built from the attachment layout whose only behavior, set once it loads, is that a tap
 * hands the whole report to ManagePlaylistUtils.handleForAttachedVideoRoot.
 */
package com.elvinor.scar.cardsreport

import android.content.Context
import com.elvinor.reports.Report
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericWidgetView
import com.elvinor.scar.utils.ManagePlaylistUtils

class AttachmentVideoCard(context: Context, val report: Report)
    : GenericWidgetView(R.layout.attachment_card, context) {


    override fun onLoadedCard() {
        setOnClickListener { ManagePlaylistUtils.handleForAttachedVideoRoot(report) }
    }
}
