/*
 * Shows one chapter of a report: its title, a comment opened in a dialog for editing, a rating
 * control and a checkbox for a calculated rating. In read-only mode the controls are disabled and
 * an empty comment collapses. In edit mode, the visibility toggle and the calculated-rating
 * checkbox write through ReportHandler and redraw the rating from the report it returns. Every
 * user change ends by signalling onAnyUpdate. Paragraph cards registered with addParagraph follow
 * the chapter when reloadVisibility runs, and generateNewModule rebuilds the chapter module from
 * whatever the controls currently show.
 */
package com.elvinor.scar.cardsreport

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.elvinor.reports.ModuleFactory
import com.elvinor.reports.Report
import com.elvinor.reports.ReportHandler
import com.elvinor.reports.ReportModule
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericEditText
import com.elvinor.scar.controls.GenericWidgetView
import com.elvinor.scar.controls.ScarRateControl
import com.elvinor.scar.controls.events.OnCompleteEditData
import com.elvinor.scar.controls.events.OnCompleteUpdateData
import com.elvinor.scar.utils.ManagePlaylistUtils
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.WyUtils

/**
 * When noParagraph is true, the calculated-rate checkbox is hidden and the rating stays editable
 * whatever the stored calculated flag says; ratingType is passed to initRate.
 */
class ChapterCard(context: Context, private var theTitle: String, private val report: Report, private var theData: ReportModule, private var noParagraph: Boolean, private var ratingType: Int)
    : GenericWidgetView(R.layout.title_rate_comment_card, context) {
    /**
     * This is only loaded from theData.visible in edit mode, so in read-only mode it stays false.
     */
    var chapterVisibility = false
    var paragraphs = mutableListOf<ParagraphCard>()
    /**
     * While this is null, or not calculated, setOverallRating does nothing.
     */
    var overallRatingCard : RatingCard? = null

    override fun onLoadedCard() {
        WyUtils.precomputeText(findViewById<AppCompatTextView>(R.id.title), theTitle)
        findViewById<EditText>(R.id.sectionComment).setText(theData.data.chapter.comment.content)
        // Not focusable in touch mode, so a tap reaches the click listener below instead of
        // placing a cursor for inline editing.
        findViewById<EditText>(R.id.sectionComment).setFocusableInTouchMode(false)
        // A missing stored rating is shown as 0.
        findViewById<ScarRateControl>(R.id.scarRating).initRate((theData.data.chapter.rating.content?:0).toInt(), ratingType)
        if (readOnly) {
            findViewById<ScarRateControl>(R.id.scarRating).setEnabled(false)
            findViewById<CheckBox>(R.id.calculatedRateCheck).visibility = View.GONE
            findViewById<EditText>(R.id.sectionComment).setHint("")
            // Horizontal padding is removed so the text lines up with the card edge, and the
            // existing top and bottom padding are kept.
            findViewById<EditText>(R.id.sectionComment)?.setPadding(0,
                    findViewById<EditText>(R.id.sectionComment)?.paddingTop!!,
                    0,
                    findViewById<EditText>(R.id.sectionComment)?.paddingBottom!!)
            findViewById<EditText>(R.id.sectionComment)?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            findViewById<EditText>(R.id.sectionComment)?.isEnabled = false
            // An empty read-only comment collapses to take no space
            (findViewById<EditText>(R.id.sectionComment).layoutParams as ConstraintLayout.LayoutParams).bottomMargin = if(findViewById<EditText>(R.id.sectionComment)?.text!!.length == 0) 0 else (findViewById<EditText>(R.id.sectionComment).layoutParams as ConstraintLayout.LayoutParams).bottomMargin
            findViewById<EditText>(R.id.sectionComment).layoutParams.height = if(findViewById<EditText>(R.id.sectionComment)?.text!!.length == 0) 0 else findViewById<EditText>(R.id.sectionComment).layoutParams.height
        } else {
            if (noParagraph) {
                findViewById<CheckBox>(R.id.calculatedRateCheck).visibility = View.GONE
            }
            findViewById<ImageView>(R.id.sectionVisibility).visibility = View.VISIBLE
            chapterVisibility = theData.visible
            findViewById<ImageView>(R.id.sectionVisibility).setOnClickListener {
                // The toggled value is sent first, and the local flag only flips when a report
                // comes back; a null result leaves the card unchanged and sends no update.
                val rep = ReportHandler.instance().showModule(report.id, theData.id, !chapterVisibility)
                rep?.let {
                    setRating(it)
                    chapterVisibility = !chapterVisibility
                    reloadVisibility()
                    onAnyUpdate?.finished()
                }
            }
            // The rating can be edited when it is not calculated, or when the chapter has no
            // paragraphs, even if the stored flag says calculated.
            findViewById<ScarRateControl>(R.id.scarRating).setEnabled(!(theData.data.chapter.ratingCalculated) || noParagraph)
            findViewById<ScarRateControl>(R.id.scarRating).setOnChangedRate(object : OnCompleteUpdateData {
                override fun finished() {
                    onAnyUpdate?.finished()
                }
            })
        }
        // The dialog also opens in read-only mode, with readOnly passed through; a saved text
        // replaces the field and signals an update.
        findViewById<EditText>(R.id.sectionComment).setOnClickListener({ view ->
            Scar.getInstance().showDialogFragment(GenericEditText.newInstance(findViewById<EditText>(R.id.sectionComment).text.toString(), theTitle, readOnly, object : OnCompleteEditData {
                override fun onSavedData(data: String) {
                    findViewById<EditText>(R.id.sectionComment).setText(data)
                    onAnyUpdate?.finished()
                }
            }))
        })

        // The box is checked only when the stored flag is set and the chapter has paragraphs, so
        // with noParagraph it always starts unchecked.
        findViewById<CheckBox>(R.id.calculatedRateCheck).setChecked(if ((theData.data.chapter.ratingCalculated) && !noParagraph) true else false)
        if (!readOnly){
            // Checking the box disables manual rating, and the rating is redrawn from the returned
            // report; onAnyUpdate fires even when that report is null.
            findViewById<CheckBox>(R.id.calculatedRateCheck).setOnCheckedChangeListener { compoundButton: CompoundButton, b: Boolean ->
                findViewById<ScarRateControl>(R.id.scarRating).setEnabled(!b)
                val rep = ReportHandler.instance().setRatingCalculated(report.id, theData.id, b)
                rep?.let{
                    setRating(rep)
                }
                onAnyUpdate?.finished()
            }
        }
        // The attached-video button appears only when there is at least one video; a null list
        // throws here.
        if (theData.data?.chapter?.attachedVideos!!.size > 0){
            findViewById<View>(R.id.attachedVideo).visibility = View.VISIBLE
            findViewById<View>(R.id.attachedVideo).setOnClickListener({
                ManagePlaylistUtils.handleForAttachedVideoModule(report, theData.id, theTitle)
            })
        }
    }

    /**
     * Only paragraphs added here are updated by reloadVisibility, so add them before that is
     * called.
     */
    fun addParagraph(p : ParagraphCard){
        paragraphs.add(p)
    }

    /**
     * When visible, the card returns to full alpha and each paragraph works out its own
     * visibility; when hidden, the card dims to 0.4 and every paragraph is forced to notVisible.
     */
    fun reloadVisibility(){
        if (chapterVisibility){
            widgetVisibility(1f, true)
            for (p in paragraphs){
                p.reloadVisibility()
            }
        } else {
            widgetVisibility(0.4f, false)
            for (p in paragraphs){
                p.notVisible()
            }
        }
    }

    private fun widgetVisibility(alpha: Float, enable: Boolean) {
        // The child count is read once, before the loop below walks children 0 to childQty-1.
        val childQty = findViewById<ConstraintLayout>(R.id.chapterContainer).childCount
        if (enable) {
            findViewById<ImageView>(R.id.sectionVisibility).setImageResource(R.drawable.ic_visibility_on)
        } else {
            findViewById<ImageView>(R.id.sectionVisibility).setImageResource(R.drawable.ic_visibility_off)
        }
        // The visibility toggle itself stays fully usable
        for (i in 0..childQty-1) {
            val v = findViewById<ConstraintLayout>(R.id.chapterContainer).getChildAt(i)
            if (v.id != findViewById<ImageView>(R.id.sectionVisibility).id) {
                v.setAlpha(alpha)
                v.setEnabled(enable)
            }
        }
    }

    fun setRating(rep: Report){
        // This uses the report's current rating type, while setOverallRating keeps using the type
        // given to the constructor.
        val ratingType = rep.data.settings.ratingType
        // The chapter is looked up again by id in the returned report; if it is absent, the !!
        // throws.
        findViewById<ScarRateControl>(R.id.scarRating).initRate((rep.data.modules.get(theData.id)?.data!!.chapter.rating.content ?: 0).toInt(), ratingType)
    }

    fun setOverallRating(rep: Report){
        // The card scans all modules for an "opinions" module whose id matches the overall card's
        // module, updates that rating and returns at the first match.
        if (overallRatingCard != null && overallRatingCard?.isCalculated!!){
            for (it in rep.data.modules.values){
                if (it.type == "opinions"){
                    if (it.id == overallRatingCard?.module?.id){
                        overallRatingCard?.rating?.initRate((it.data.opinion.rating.content?: 0).toInt(), ratingType)
                        return
                    }
                }
            }
        }
    }

    /**
     * A converted rate of 0 or less is stored as null, so an unrated control gives null and a rate
     * of 3 gives 3.
     */
    override fun generateNewModule(report: Report): ReportModule {
        return ModuleFactory.chapter(theData.id,
                findViewById<EditText>(R.id.sectionComment).text.toString(),
                if (findViewById<ScarRateControl>(R.id.scarRating).getConvertedRate() > 0) findViewById<ScarRateControl>(R.id.scarRating).getConvertedRate() else null,
                findViewById<CheckBox>(R.id.calculatedRateCheck).isChecked)
    }
}
