/*
 * A dialog lets the user tick players in a list of team header rows and player rows, filter the
 * list by name, and confirm the choice. newInstance keeps the caller's list as selectablePlayers,
 * which the adapter's toggles change in place, and stores createClone copies of each row as a
 * baseline. Each toggle flips a player's checked flag and shows the done item only while some
 * check differs from that baseline. On done, the checked ids go to removedPlayers; a positive
 * count brings up a confirmation alert before playersSelectEvent runs. On dismiss, the list is
 * refilled from the baseline.
 */
package com.elvinor.scar.fragments.wizard

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.elvinor.scar.R
import com.elvinor.scar.adapters.PlayerSelectionAdapter
import com.elvinor.scar.control.BounceTouchListener
import com.elvinor.scar.controls.CustomLinearLayoutManager
import com.elvinor.scar.controls.events.OnComplete
import com.elvinor.scar.fragments.base.AbstractReportDialog
import com.elvinor.scar.models.PlayerSelectionModel
import com.elvinor.scar.models.RowType
import com.elvinor.scar.models.Team
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.WyUtils
import com.elvinor.scar.utils.ElvinorUtils

import java.util.Locale

class PlayerSearchFragment : AbstractReportDialog() {
    companion object {
        val TAG = "PlayerSearchFragment"
        /**
         * Only Team and PlayerSelectionModel rows are cloned into the baseline, so a row of any
         * other class has no baseline entry.
         */
        internal fun newInstance(
            playersList : ArrayList<RowType>,
            removedPlayers: (team_ids: ArrayList<Long>) -> Int,
            onCompletedSelection: (team_ids: ArrayList<Long>) -> Boolean
        ): PlayerSearchFragment {
            val fragment = PlayerSearchFragment()
            fragment.selectablePlayers = playersList
            fragment.originalSelectablePlayers = arrayListOf()
            for (row in playersList){
                when (row) {
                    is Team-> fragment.originalSelectablePlayers?.add(
                         row.createClone()
                    )
                    is PlayerSelectionModel-> fragment.originalSelectablePlayers?.add(
                         row.createClone()
                    )

                }
            }

            fragment.playersSelectEvent= onCompletedSelection
            fragment.removedPlayers = removedPlayers
            return fragment
        }
        /**
         * Filtering starts at three characters. Shorter non-empty text leaves the current display
         * as it is.
         */
        private const val minimumCharForSearch = 3
    }

    var resultAdapter: PlayerSelectionAdapter? = null

    /**
     * This is the same list instance the caller passed in, so toggles made here are visible to the
     * caller until onDismiss overwrites its contents.
     */
    var selectablePlayers = arrayListOf<RowType>()
    var originalSelectablePlayers: ArrayList<RowType>? = null
    var bounceTouchListener: BounceTouchListener? = null
    var editMenuItem: MenuItem? = null
    /**
     * The defaults accept every selection and report zero removals when the fragment is built
     * without newInstance.
     */
    var playersSelectEvent:(ArrayList<Long>)->Boolean = { true }
    var removedPlayers:(ArrayList<Long>)->Int = {0}
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.players_selection, container, false)
    }

    private fun setupToolBar() {
        super.setupToolbar("")
        // The toolbar is required here. The non-null assertion throws if the view or the toolbar
        // is missing.
        view?.findViewById<Toolbar>(R.id.toolbar)!!.inflateMenu(R.menu.menu_edit_done)
        ElvinorUtils.setMenuTextColor(activity, view?.findViewById<Toolbar>(R.id.toolbar), R.id.edit_done, android.R.color.black)
        editMenuItem = view?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.edit_done)
        // Hides the keyboard, gathers the checked ids and asks removedPlayers how many players the
        // selection would remove. That count decides whether confirmation is needed.
        editMenuItem?.setOnMenuItemClickListener {
            val win = dialog?.window
            ElvinorUtils.hideKeyboard(win!!.decorView.rootView)
            val ids = getSelectedPlayers()
            val deletedPlayer = removedPlayers(ids)
            // A positive count needs confirmation first. Cancel leaves the dialog open with the
            // ticks unchanged.
            if(deletedPlayer>0) {
                val alertDialogBuilder = AlertDialog.Builder(Scar.getInstance())

                alertDialogBuilder.setMessage(Scar.getInstance().getString(R.string.Are_you_sure_to_remove_N_players,deletedPlayer) )
                alertDialogBuilder.setTitle("")
                alertDialogBuilder.setCancelable(true)
                alertDialogBuilder.setPositiveButton(R.string.Ok) { _, _ ->
                      if(playersSelectEvent(ids))
                        this.dismiss()
                }
                alertDialogBuilder.setNegativeButton(R.string.Cancel) { _, _ ->
                }

                alertDialogBuilder.show()
            }
            else{
                if(playersSelectEvent(ids)) {this.dismiss()}

            }
            // Returning true marks the click as handled.
            true
        }
        // The item starts hidden and only appears once hasPlayerCheckChange reports a difference.
        editMenuItem?.setVisible(false)
    }

    // Rows of type 1 are not players; every other row is a PlayerSelectionModel
    private fun getSelectedPlayers(): ArrayList<Long> {
        // Ids come out in list order. For example, header, A checked, B unchecked gives [A.id].
        val ids = arrayListOf<Long>()
        selectablePlayers.forEach {
            when (it.type){
                1-> {

                }
                else -> {
                    val player = it as PlayerSelectionModel
                    if (player.checked)
                        ids.add(player.id)
                }

            }
        }
        return ids
    }
    /**
     * Compares every current player with every baseline player of the same id and stops at the
     * first differing checked flag. For example, player 7 checked now but unchecked in the
     * baseline gives true. Toggling 7 back again gives false.
     */
    private fun hasPlayerCheckChange(): Boolean{
        selectablePlayers.forEach {
            when (it.type){
                1-> {

                }
                else -> {
                    originalSelectablePlayers!!.forEach { oldPlayer->
                        when (oldPlayer.type){
                            1-> {

                            }
                            else -> {
                                val player = it as PlayerSelectionModel
                                val oldPlayerObj = oldPlayer as PlayerSelectionModel
                                if (player.id==oldPlayerObj.id && player.checked != oldPlayerObj.checked)
                                    return true
                            }

                        }

                    }

                }

            }
        }
        return false
    }

    /**
     * The toolbar must be set up first, because the adapter callback reads editMenuItem.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupToolBar()
        this.setDataAndListeners()
        WyUtils.enableBounce(requireView().findViewById(R.id.resultList), bounceTouchListener, requireView().findViewById(R.id.header_overlay_view))
    }


    /**
     * Replaces the list contents with the baseline rows, so ticks made since newInstance are
     * undone. This also happens after a confirmed selection. Afterwards the list holds the
     * baseline objects themselves.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        this.selectablePlayers.clear()
        this.selectablePlayers.addAll(this.originalSelectablePlayers!!)
    }

    private fun setDataAndListeners() {
        requireView().findViewById<RecyclerView>(R.id.resultList).layoutManager =
                CustomLinearLayoutManager(activity)
        // The adapter reports the id of the tapped player. The matching row is found by a linear
        // scan.
        resultAdapter = PlayerSelectionAdapter(selectablePlayers, object: OnComplete {
            override fun finished(value: Long) {
                // The index follows the loop position so the toggled row can be written back to
                // the same slot.
                var index = 0

                for (type in selectablePlayers){

                    when (type.type) {
                        1-> {

                        }
                        else ->{
                            val player = type as PlayerSelectionModel
                            if (player.id==value){
                                player.checked =  !player.checked
                                selectablePlayers[index] = player
                                // The toggle is already applied, so a missing menu item only skips
                                // the visibility update.
                                editMenuItem?: return
                                editMenuItem?.setVisible(hasPlayerCheckChange())
                                return
                            }
                        }
                    }

                    index ++
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.resultList).adapter = resultAdapter!!


        requireView().findViewById<EditText>(R.id.searchText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val filteredList = arrayListOf<RowType>()

                // In the filtered case, header rows are always kept, type 2 rows are kept when the
                // name contains the text in any case, and other types are dropped.
                if (searchCriteriaRequirements(s.toString())){
                    for (player in selectablePlayers){
                        val lowerText = s.toString().lowercase(Locale.getDefault())
                        when (player.type) {
                            1-> {
                                filteredList.add(player)

                            }
                            2 ->{
                                player as PlayerSelectionModel
                                if (player.name.lowercase(Locale.getDefault()).indexOf(lowerText) != -1) {
                                    filteredList.add(player)
                                }
                            }
                        }


                        // The adapter receives the growing list after each row. The last call
                        // carries the complete filtered result.
                        resultAdapter?.updateList(filteredList)
                    }
                }
                else if (s.toString().isEmpty()){
                    // Clearing the text shows the full list again.
                    resultAdapter?.updateList(selectablePlayers)
                }
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

    }

    /**
     * For example, "abc" (length 3) passes, while "ab" does not.
     */
    fun searchCriteriaRequirements(currentSearch: String): Boolean {
        return currentSearch.length >= minimumCharForSearch
    }

}
