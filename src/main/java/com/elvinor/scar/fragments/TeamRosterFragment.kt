/*
 * Builds its view in code: a toolbar above a RecyclerView that lists, through TeamRosterAdapter,
 * the players handed to newInstance. Once the view exists, setupToolbar gets the Full_roster
 * title.
 */
package com.elvinor.scar.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvinor.reports.Player
import com.elvinor.scar.R
import com.elvinor.scar.adapters.TeamRosterAdapter
import com.elvinor.scar.fragments.base.AbstractReportDialog

/**
 * The full roster of a report's team: every player with the numbers of their matches.
 */
class TeamRosterFragment : AbstractReportDialog() {
    /**
     * Filled by newInstance; the adapter is given this same list.
     */
    private var players = ArrayList<Player>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(Toolbar(context).apply { id = R.id.plxactiontoolbar })
            addView(RecyclerView(context).apply {
                id = R.id.list
                // A RecyclerView shows nothing without a layout manager, so this vertical one is
                // required.
                layoutManager = LinearLayoutManager(context)
                adapter = TeamRosterAdapter(players)
            })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so the toolbar built there already exists.
        setupToolbar(getString(R.string.Full_roster))
    }

    companion object {
        fun newInstance(players: ArrayList<Player>) = TeamRosterFragment().apply { this.players = players }
    }
}
