/*
 * Shows one comment module of the report in a CommentControl and writes it back on save. The
 * module is either of type "comment" or, for any other type, a comment with tags; loading and
 * saving branch on the same type check. On save the tags are copied unchanged from the report, and
 * only the text comes from the control. Read-only cards lock the control; otherwise its edits are
 * forwarded to onAnyUpdate.
 */
package com.elvinor.scar.cardsreport

import android.annotation.SuppressLint
import android.content.Context

import com.elvinor.reports.Module
import com.elvinor.reports.ModuleFactory
import com.elvinor.reports.Report
import com.elvinor.reports.ReportModule
import com.elvinor.scar.R
import com.elvinor.scar.controls.CommentControl
import com.elvinor.scar.controls.GenericWidgetView
import com.elvinor.scar.controls.events.OnCompleteUpdateData

@SuppressLint("ViewConstructor")
class QuickCommentCard(context: Context, report: Report, oneModule: Module) : GenericWidgetView(R.layout.quickcomment, context) {
    /**
     * Read once at construction; !! throws if the module id is missing from the report.
     */
    private val commentData = report.data.modules.get(oneModule.id)!!

    override fun onLoadedCard() {

        // Any type other than "comment" is read through commentTags, so such modules must carry
        // non-null commentTags data.
        findViewById<CommentControl>(R.id.quickCommentControl).setComment((if (commentData.type=="comment") commentData.data!!.comment!!.comment else commentData.data!!.commentTags!!.comment).content)
        if (readOnly)
            findViewById<CommentControl>(R.id.quickCommentControl).setAsReadOnly()
        else
            findViewById<CommentControl>(R.id.quickCommentControl).setOnAnyUpdate(object: OnCompleteUpdateData {
                override fun finished() {
                    onAnyUpdate?.finished()
                }
            })
    }

    /**
     * The rebuilt module keeps the original id, so it replaces the same entry in the report.
     */
    override fun generateNewModule(report: Report): ReportModule {
        if (commentData.type=="comment")
            return ModuleFactory.comment(commentData.id, findViewById<CommentControl>(R.id.quickCommentControl).getComment())
        else
            report.data.modules.get(commentData.id)!!.data!!.commentTags!!.let { commentTags ->
                return ModuleFactory.commentTags(commentData.id, findViewById<CommentControl>(R.id.quickCommentControl).getComment(), commentTags.tags)
            }
    }
}
