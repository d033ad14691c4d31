package com.elvinor.scar.fragments

import androidx.recyclerview.widget.RecyclerView
import com.elvinor.scar.R

/**
 * The reports on one player, in the player's page: the report list without its menu items.
 */
class PlayerChildFragment : ReportsListFragment() {
    override val hasActionBarButtons: Boolean = false
    override val hasNewReportMenuItem: Boolean = false

    fun get_RecyclerView(): RecyclerView? = view?.findViewById(R.id.reportlist)

    companion object {
        fun newInstance(playerId: Long?, filtered: Boolean) = PlayerChildFragment().apply {
            urlToCall = "v2/scoutingarea/playerreports/reportsByPlayer/$playerId"
            adapter.setFiltered(filtered)
        }
    }
}
