/*
 * Shows one player module of a report as a card and turns the user's edits back into a module.
 * setData first fills the name, age, foot, role, photo, rating, positions, recommendation and
 * comment views from the report's player entity and module data. onLoadedCard then either makes
 * the controls editable, with every change sent on to onAnyUpdate, or locks them, depending on
 * readOnly and reportId. generateNewModule reads the current control values into a fresh module
 * through ModuleFactory.player, reusing the original module id and player id. The linked-player
 * button opens the linked report when one exists, and otherwise starts creating a linked report
 * for this player.
 */
package com.elvinor.scar.cardsreport

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.elvinor.reports.ModuleFactory
import com.elvinor.reports.Report
import com.elvinor.reports.ReportModule
import com.elvinor.scar.R
import com.elvinor.scar.controls.AddLinkedPlayerButtonCard
import com.elvinor.scar.controls.CommentControl
import com.elvinor.scar.controls.GenericWidgetView
import com.elvinor.scar.controls.PickPlayerFullScreen
import com.elvinor.scar.controls.PickPlayerRole
import com.elvinor.scar.controls.RecommendationWidget
import com.elvinor.scar.controls.ScarRateControl
import com.elvinor.scar.controls.events.OnCompleteUpdateData
import com.elvinor.scar.fragments.ReportLoaderFragment
import com.elvinor.scar.fragments.wizard.SearchModelFragment
import com.elvinor.scar.utils.MixManager
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.WyUtils
import com.elvinor.scar.utils.ElvinorUtils
import org.json.JSONArray

class PlayerCard(context: Context, val moduleId: Long, val rep: Report, private val recommendationList: ArrayList<String>?) :
    GenericWidgetView(R.layout.player_card_layout, context) {
    private val TAG = "PlayerCard"
    /**
     * Uses the not-null assertion, so building the card throws a NullPointerException if moduleId
     * is not a key of the report's modules.
     */
    private val reportModule = rep.data.modules[moduleId]!!
    val playerId = reportModule.data.player.playerId
    /**
     * A value above zero means this player already has a linked report, and the card then becomes
     * read-only; zero or below means there is none.
     */
    val reportId = reportModule.data.player.reportId

    override fun onLoadedCard() {
        setData()
        // Editing is allowed only when the card is not read-only and no linked report exists; any
        // other case goes to the locked branch below.
        if (!readOnly && reportId <= 0) {
            // Adds a start margin of 16 dp, converted to pixels, and assigns the params back so
            // the change takes effect.
            val recoSpinnerParams = (findViewById<RecommendationWidget>(R.id.recommendationSpinner).layoutParams as ConstraintLayout.LayoutParams)
            recoSpinnerParams.setMarginStart(ElvinorUtils.dpToPx(context, 16))
            findViewById<RecommendationWidget>(R.id.recommendationSpinner)?.layoutParams = recoSpinnerParams
            findViewById<RecommendationWidget>(R.id.recommendationSpinner)?.isEnabled = true
            // The role control stays read-only even in edit mode; roles are changed only through
            // the full-screen picker opened on click.
            findViewById<PickPlayerRole>(R.id.pickPlayerRole).setReadOnly()
            findViewById<PickPlayerRole>(R.id.pickPlayerRole).setOnClickListener {
                // here we also change all new roles
                val pickPlayerFullScreen = Scar.getInstance().showDialogFragment(
                    PickPlayerFullScreen.newInstance(
                        null,
                        findViewById<PickPlayerRole>(R.id.pickPlayerRole).positionsSelected()
                    )
                ) as PickPlayerFullScreen
                // Copies the picked positions into the control, notifies the owner, and requests a
                // new layout because the shown selection has changed.
                pickPlayerFullScreen.setOnPickedPlayer {
                    findViewById<PickPlayerRole>(R.id.pickPlayerRole).selectPosition(pickPlayerFullScreen.getNewPositions())
                    onAnyUpdate?.let { it.finished() }
                    findViewById<PickPlayerRole>(R.id.pickPlayerRole).requestLayout()
                }
            }
            findViewById<ScarRateControl>(R.id.scarRateControl).setOnChangedRate(object : OnCompleteUpdateData {
                override fun finished() {
                    onAnyUpdate?.let { it.finished() }
                }
            })
            findViewById<CommentControl>(R.id.commentControl).setOnAnyUpdate(object : OnCompleteUpdateData {
                override fun finished() {
                    onAnyUpdate?.let { it.finished() }
                }
            })
            findViewById<RecommendationWidget>(R.id.recommendationSpinner).apply {
                onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                        Log.d(TAG, "Nothing selected, nothing changed.")
                    }

                    // Fires for any selected position, and every call reports an update through
                    // onAnyUpdate.
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long,
                    ) {
                        Log.d(TAG, "Recommendation Spinner for module ${reportModule.id} updated to $id.")
                        onAnyUpdate?.let { it.finished() }
                    }
                }
            }
        } else {
            findViewById<RecommendationWidget>(R.id.recommendationSpinner)?.isEnabled = false
            findViewById<PickPlayerRole>(R.id.pickPlayerRole).setReadOnly()
            findViewById<CommentControl>(R.id.commentControl).setAsReadOnly()
            findViewById<ScarRateControl>(R.id.scarRateControl).isEnabled = false
            // In the locked state the button is hidden only when there is no linked report, so an
            // existing linked report can still be opened.
            if (reportId <= 0) {
                findViewById<AddLinkedPlayerButtonCard>(R.id.addLinkedPlayer).visibility = View.GONE
            }
        }
        // This listener is set in both the editable and the locked branch.
        findViewById<AddLinkedPlayerButtonCard>(R.id.addLinkedPlayer).setOnClickListener {
            if (reportId > 0) {
                val fragment = ReportLoaderFragment.newInstance(reportId, rep.isEditable)
                Scar.getInstance().loadFragment(fragment, ReportLoaderFragment.TAGCHILD, true)
                Scar.getInstance().mixTrack(MixManager.TrackEvent.REP_VIEWED, "From Father Report", rep)
            } else {
                SearchModelFragment.createAndLaunchLinked(
                    Scar.getInstance(),
                    playerId,
                    rep.id,
                    rep.data.type
                )
            }
        }
    }

    /**
     * A rating of zero or less is written as null, so an unrated card saves no rating.
     */
    override fun generateNewModule(report: Report): ReportModule {
        val positions = findViewById<PickPlayerRole>(R.id.pickPlayerRole).positionsSelectedAsStrings()
        val rate = findViewById<ScarRateControl>(R.id.scarRateControl).convertedRate
        return ModuleFactory.player(
            reportModule.id,
            playerId,
            findViewById<CommentControl>(R.id.commentControl).getComment(),
            findViewById<RecommendationWidget>(R.id.recommendationSpinner).currentRecommendation,
            positions,
            if (rate > 0) rate else null
        )
    }

    /**
     * Any value missing from the player or the module falls back to an empty string, or to 0 for
     * the rating, before it is written into the views.
     */
    private fun setData() {
        val player = rep.data.entities.players[playerId]
        val fullName = player?.fullName ?: ""
        val age = WyUtils.getAge(player)
        val role = player?.role ?: ""
        val localizedRole = WyUtils.translatedPlayerRole(role, context)
        val recommendation = reportModule.data.player.recommendation ?: ""
        val comment = reportModule.data.player.comment.content ?: ""
        val rate = reportModule.data.player.rating.content ?: 0L
        val positions = reportModule.data.player.positions
        val thumbPlayer = player?.image ?: ""
        val year = WyUtils.getYearOfBirth(player?.birth?.date)
        WyUtils.precomputeText(
            findViewById<AppCompatTextView>(R.id.txtPlayer),
            fullName
        )
        // If the birth year text contains WyUtils.nd, only the age is shown. Otherwise age, the
        // years label and the year are joined: age "25", a label of "years" and year "1999" give
        // "25 years 1999".
        if (year.contains(WyUtils.nd)) {
            WyUtils.precomputeText(
                findViewById<AppCompatTextView>(R.id.txtPlayerBirth),
                age
            )
        } else {
            WyUtils.precomputeText(
                findViewById<AppCompatTextView>(R.id.txtPlayerBirth),
                "$age ${context.getString(R.string.years)} " + year
            )
        }
        // Codes 1, 2 and 3 choose the right, left or both-footed label. Any other code, or a
        // missing player, leaves txtFoot unchanged.
        if (player?.foot == 1.toShort()) {
            WyUtils.precomputeText(
                findViewById<AppCompatTextView>(R.id.txtFoot),
                context.getString(R.string.Right_footed)
            )
        } else if (player?.foot == 2.toShort()) {
            WyUtils.precomputeText(
                findViewById<AppCompatTextView>(R.id.txtFoot),
                context.getString(R.string.Left_footed)
            )
        } else if (player?.foot == 3.toShort()) {
            WyUtils.precomputeText(
                findViewById<AppCompatTextView>(R.id.txtFoot),
                context.getString(R.string.Both_footed)
            )
        }
        WyUtils.precomputeText(
            findViewById<AppCompatTextView>(R.id.txtRole),
            localizedRole
        )
        findViewById<SimpleDraweeView>(R.id.thumbPlayer).setImageURI(thumbPlayer)
        // The stored Long rating is narrowed to Int and read using the report's rating type.
        findViewById<ScarRateControl>(R.id.scarRateControl).initRate(
            rate.toInt(),
            rep.data.settings.ratingType
        )
        findViewById<AddLinkedPlayerButtonCard>(R.id.addLinkedPlayer).hasLinkedReport(reportId > 0)

        // The stored positions are wrapped in a JSONArray before they are passed to the role
        // picker.
        findViewById<PickPlayerRole>(R.id.pickPlayerRole).selectPosition(JSONArray(positions))
        // This is null when no list was given, and -1 when the saved recommendation is not in the
        // list.
        val currentRecommendationIndex = recommendationList?.indexOf(recommendation)
        if (recommendation.isNotEmpty() &&
            currentRecommendationIndex != null && currentRecommendationIndex != -1
        ) {
            findViewById<RecommendationWidget>(R.id.recommendationSpinner).apply {
                loadValues(recommendationList ?: ArrayList())
                // The spinner position is the list index plus one. For example, list ["A","B"]
                // with saved "B" gives index 1, so position 2 is selected. The second argument is
                // false, so no animation is run.
                setSelection(currentRecommendationIndex!! + 1, false)
            }
        } else {
            findViewById<RecommendationWidget>(R.id.recommendationSpinner).apply {
                // A recommendation that is not in the list is passed to loadValues and selected at
                // position 1. An empty recommendation selects position 0.
                loadValues(recommendationList ?: ArrayList(), recommendation)
                setSelection(if (recommendation.isEmpty()) 0 else 1, false)
            }
        }
        findViewById<CommentControl>(R.id.commentControl).setComment(comment)
    }

    /**
     * Hides the soft keyboard when the card leaves the window, so a keyboard opened for the
     * comment does not stay on screen.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ElvinorUtils.hideKeyboard()
    }
}
