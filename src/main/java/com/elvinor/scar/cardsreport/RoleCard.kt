/*
 * Edits the player positions of one module through the pickPlayerRole control. onLoadedCard parses
 * the stored positions as a JSON array, snapshots them in selectedPositions, and either locks the
 * control or forwards its changes to onAnyUpdate. generateNewModule builds a new pes module only
 * when the selection differs from that snapshot and returns null otherwise.
 */
package com.elvinor.scar.cardsreport

import android.content.Context
import com.elvinor.reports.Module
import com.elvinor.reports.Report
import com.elvinor.reports.ModuleFactory
import com.elvinor.reports.ReportModule
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericWidgetView
import kotlinx.android.synthetic.main.role_card.view.*
import org.json.JSONArray

class RoleCard(context: Context, val report: Report, var module: Module) : GenericWidgetView(R.layout.role_card, context) {

    private val TAG = "RoleCard"
    private var selectedPositions = ArrayList<String>()


    override fun onLoadedCard() {

        title.text = context.getString(R.string.Role)

        val reportModule = report.data.modules[module.id]

        // The !! requires the module to exist; the positions text must parse as a JSON array or
        // JSONArray throws.
        pickPlayerRole.selectPosition(JSONArray(reportModule!!.data.pes.positions))
        selectedPositions = pickPlayerRole.positionsSelectedAsStrings()
        if (readOnly) {
            pickPlayerRole.setReadOnly()
        } else {
            pickPlayerRole.setPlayerRoleListener {
                onAnyUpdate?.finished()
            }
        }
    }

    /**
     * Order is ignored: same size and every item found in the snapshot counts as unchanged, so
     * ["A","A"] against ["A","B"] also counts as unchanged.
     */
    private fun changed(list: ArrayList<String>): Boolean {
        if (list.size != selectedPositions.size) return true

        for (s in list)
            if (!selectedPositions.contains(s)) {
                return true
            }
        return false
    }

    override fun generateNewModule(report: Report): ReportModule? {
        val positions = pickPlayerRole.positionsSelectedAsStrings()
        return if (changed(positions))
            ModuleFactory.pes(module.id, positions)
        else null
    }


}
