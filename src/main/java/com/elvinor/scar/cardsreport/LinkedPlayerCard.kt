/*
 * Shows how many players are linked and, when editable, opens a player search dialog from its edit
 * button. The dialog gets the selectable rows, a callback that counts player modules outside a
 * given id set, and playersSelectEvent, which receives the chosen ids. The report is read each
 * time the callback runs, so it sees modules added after the card was built.
 */
package com.elvinor.scar.cardsreport

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.elvinor.reports.Report
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericWidgetView
import com.elvinor.scar.fragments.wizard.PlayerSearchFragment
import com.elvinor.scar.models.RowType
import com.elvinor.scar.utils.Scar

class LinkedPlayerCard(context: Context,
                       internal val report: Report,
                       private var selectablePlayer: ArrayList<RowType>,
                       private var linkedPlayerCount: Int = 0,
                       private val playersSelectEvent: (ArrayList<Long>) -> Boolean) :
    GenericWidgetView(R.layout.linked_label_button_card, context) {

    override fun onLoadedCard() {
        findViewById<TextView>(R.id.title).text =
            context.getString(R.string.Linked_players_count, linkedPlayerCount)
        // The bottom line is hidden only when there are zero players. Otherwise it keeps the
        // visibility set in the layout.
        if (linkedPlayerCount == 0) findViewById<View>(R.id.lastLine).visibility = View.INVISIBLE
        if (!readOnly) {
            // In read-only mode no listener is set and the button is hidden, so the dialog cannot
            // open.
            findViewById<Button>(R.id.buttonEdit).setOnClickListener {
                // removedPlayers is read from the report each time it is called: with three player
                // modules and one of their players selected, it returns 2.
                Scar.getInstance().showDialogFragment(
                    PlayerSearchFragment.newInstance(
                        playersList = this.selectablePlayer,
                        removedPlayers = { selectedIds ->
                            // counts the player modules whose player is not among the given ids
                            var i = 0
                            report.data.modules.forEach { if (it.value.type == "player" && it.value.data.player.playerId !in selectedIds) i += 1 }
                            i
                        },
                        onCompletedSelection = playersSelectEvent,
                        )
                )
            }
        } else findViewById<Button>(R.id.buttonEdit).visibility = View.INVISIBLE

    } //onLoadedCard

} //class: LinkedPlayerCard
