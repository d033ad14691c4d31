/*
 * Shows one paragraph module of a report as a card with a title, a rating control, a comment field
 * and an optional attached-video button. onLoadedCard fills these from the module data. Depending
 * on readOnly, it either flattens the view or wires the visibility toggle and rating listener, and
 * on both paths a tap on the comment opens it in a GenericEditText dialog. paragraphVisibility
 * holds the shown or hidden state that reloadVisibility renders by dimming the container's
 * children. generateNewModule reads the current rating and comment back into a new paragraph
 * module.
 */
package com.elvinor.scar.cardsreport

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView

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

class ParagraphCard(
    context: Context,
    private var theTitle: String,
    private val report: Report,
    private var paragraphData: ReportModule,
    private var ratingType: Int
) : GenericWidgetView(R.layout.paragraph_card, context) {

    /**
     * This is set from the module only on the editable path, and flipped only after ReportHandler
     * accepts the change.
     */
    var paragraphVisibility: Boolean = false

    override fun onLoadedCard() {
        WyUtils.precomputeText(findViewById(R.id.title), theTitle)
        // A rating with no content starts at 0.
        findViewById<ScarRateControl>(R.id.scarRatingParagraph).initRate(
            paragraphData.data.paragraph.rating.content?.toInt() ?: 0,
            ratingType
        )
        findViewById<EditText>(R.id.sectionComment).setText(paragraphData.data.paragraph.comment.content)
        // The field is not focusable in touch mode, so a tap reaches the click listener below and
        // opens the dialog editor instead of the soft keyboard.
        findViewById<EditText>(R.id.sectionComment).isFocusableInTouchMode = false
        if (readOnly) {
            // Read-only: flatten the comment field and collapse it when empty
            findViewById<ScarRateControl>(R.id.scarRatingParagraph).isEnabled = false
            findViewById<EditText>(R.id.sectionComment).hint = ""
            findViewById<EditText>(R.id.sectionComment)?.setPadding(
                0,
                findViewById<EditText>(R.id.sectionComment)?.paddingTop!!,
                0,
                findViewById<EditText>(R.id.sectionComment)?.paddingBottom!!
            )
            findViewById<EditText>(R.id.sectionComment)?.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    android.R.color.transparent
                )
            )
            (findViewById<EditText>(R.id.sectionComment).layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
                if (findViewById<EditText>(R.id.sectionComment)?.text!!.isNotEmpty()) {
                    (findViewById<EditText>(R.id.sectionComment).layoutParams as ConstraintLayout.LayoutParams).bottomMargin
                } else {
                    0
                }
            // An empty comment collapses to zero height and zero bottom margin, so no blank gap
            // remains. A non-empty comment keeps its existing values.
            findViewById<EditText>(R.id.sectionComment).layoutParams.height =
                if (findViewById<EditText>(R.id.sectionComment)?.text!!.isNotEmpty()) {
                    findViewById<EditText>(R.id.sectionComment).layoutParams.height
                } else {
                    0
                }
        } else {
            findViewById<ImageView>(R.id.sectionVisibility).visibility = View.VISIBLE
            paragraphVisibility = paragraphData.visible
            // descriptionText is excluded, so it keeps its alpha and enabled state while the rest
            // dims.
            reloadVisibility(R.id.descriptionText)
            findViewById<ImageView>(R.id.sectionVisibility).setOnClickListener {
                // The local state and icon change only when showModule returns non-null. A null
                // result leaves the card as it was.
                if (ReportHandler.instance()
                        .showModule(report.id, paragraphData.id, !paragraphVisibility) != null
                ) {
                    paragraphVisibility = !paragraphVisibility
                    reloadVisibility(R.id.descriptionText)
                    onAnyUpdate?.finished()
                }
            }

            findViewById<ScarRateControl>(R.id.scarRatingParagraph).setOnChangedRate(object :
                OnCompleteUpdateData {
                override fun finished() {
                    onAnyUpdate?.finished()
                }
            })
        }

        findViewById<EditText>(R.id.sectionComment).setOnClickListener {
            Scar.getInstance().showDialogFragment(
                    GenericEditText.newInstance(findViewById<EditText>(R.id.sectionComment).text.toString(), theTitle, readOnly, object : OnCompleteEditData {
                        override fun onSavedData(data: String) {
                            findViewById<EditText>(R.id.sectionComment).setText(data)
                            onAnyUpdate?.finished()
                        }
                    })
            )
        }
        // The video button keeps its laid-out visibility unless the paragraph has attached videos.
        if (paragraphData.data.paragraph.attachedVideos.isNotEmpty()) {
            findViewById<View>(R.id.attachedVideo).visibility = View.VISIBLE
            findViewById<View>(R.id.attachedVideo).setOnClickListener {
                ManagePlaylistUtils.handleForAttachedVideoModule(report, paragraphData.id, theTitle)
            }
        }
    }

    /**
     * A visible paragraph gets full alpha and enabled children. A hidden one dims them to 0.4 and
     * disables them.
     */
    fun reloadVisibility(excludedId: Int = 0) {
        if (paragraphVisibility) {
            findViewById<ImageView>(R.id.sectionVisibility).setImageResource(R.drawable.ic_visibility_on)
            applyVisibility(1.0f, true, excludedId)
        } else {
            findViewById<ImageView>(R.id.sectionVisibility).setImageResource(R.drawable.ic_visibility_off)
            applyVisibility(0.4f, false, excludedId)
        }
        // The toggle icon is reset afterwards, overriding what applyVisibility set if the icon is
        // one of the container's children, so it stays tappable.
        findViewById<ImageView>(R.id.sectionVisibility).alpha = 1.0f
        findViewById<ImageView>(R.id.sectionVisibility).isEnabled = true
    }

    override fun generateNewModule(report: Report): ReportModule {
        val rating = findViewById<ScarRateControl>(R.id.scarRatingParagraph)
        val theNote = rating.convertedRate
        return ModuleFactory.paragraph(
            paragraphData.id,
            findViewById<EditText>(R.id.sectionComment).text.toString(),
            if (theNote > 0) theNote else null
        )
    }

    private fun applyVisibility(alpha: Float, enabled: Boolean, excludedId: Int = 0) {
        val containerChildCount = findViewById<ConstraintLayout>(R.id.paragraphContainer).childCount
        if (containerChildCount > 0) {
            for (i in 0 until containerChildCount) {
                val view = findViewById<ConstraintLayout>(R.id.paragraphContainer).getChildAt(i)
                // The default excludedId of 0 skips no child that has a resource id, so every
                // child changes.
                if (view.id != excludedId) {
                    view.alpha = alpha
                    view.isEnabled = enabled
                }
            }
        }
    }

    /**
     * Dims and disables every child without touching paragraphVisibility or the toggle icon.
     */
    fun notVisible() {
        applyVisibility(0.4f, false)
    }
}
