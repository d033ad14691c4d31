/*
 * Shows a full-screen dialog where the user picks positions on a PickPlayerRole view. newInstance
 * stores the listener and the starting positions before the view exists. onViewCreated then
 * preselects those positions and wires the toolbar. Any selection change sets a flag, and the done
 * item notifies the listener only when that flag is set, then dismisses the dialog.
 */
package com.elvinor.scar.controls

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar

import com.elvinor.scar.R
import com.elvinor.scar.controls.events.PickPlayerListener
import com.elvinor.scar.fragments.base.AbstractReportDialog
import com.elvinor.scar.utils.ElvinorUtils

import org.json.JSONArray

class PickPlayerFullScreen: AbstractReportDialog() {

    private var pickedPlayer: PickPlayerListener? = null
    /**
     * Set by the PickPlayerRole listener; it stays false if the user closes without touching a
     * position, so no update is sent.
     */
    private var anyChanges = false
    private var startingPos: JSONArray? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.player_role_fullscreen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolBar()
        requireView().findViewById<PickPlayerRole>(R.id.pickPlayerRole).setPlayerRoleListener {
            anyChanges = true
        }
        requireView().findViewById<PickPlayerRole>(R.id.pickPlayerRole).selectPosition(startingPos)
    }

    private fun setupToolBar() {
        super.setupToolbar("")
        (requireView().findViewById(R.id.toolbar) as Toolbar).inflateMenu(R.menu.menu_edit_done)
        ElvinorUtils.setMenuTextColor(activity,
            (requireView().findViewById(R.id.toolbar) as Toolbar),
            R.id.edit_done,
            android.R.color.black
        )
        (requireView().findViewById(R.id.toolbar) as Toolbar).menu.findItem(R.id.edit_done)
            .setOnMenuItemClickListener {
                ElvinorUtils.hideKeyboard(dialog?.window!!.decorView.rootView)
                if(anyChanges) {
                    pickedPlayer?.onSelectedAreaUpdated()
                }
                dismiss()
                return@setOnMenuItemClickListener true
            }
    }

    /**
     * Reads the current selection straight from the view, so this works only while the view
     * exists; requireView throws after onDestroyView.
     */
    fun getNewPositions(): JSONArray {
        return requireView().findViewById<PickPlayerRole>(R.id.pickPlayerRole).positionsSelected()
    }

    fun setOnPickedPlayer(onPickPlayerListener: PickPlayerListener?) {
        pickedPlayer = null
        pickedPlayer = onPickPlayerListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ElvinorUtils.hideKeyboard()
    }

    companion object {
        const val TAG = "PickPlayerFullScreen"

        /**
         * startingPos defaults to an empty JSONArray. It is read only in onViewCreated, so setting
         * it here before the dialog is shown is enough for it to take effect.
         */
        fun newInstance(onPickPlayerListener: PickPlayerListener?, startingPos: JSONArray? = JSONArray()): PickPlayerFullScreen {
            val pickPlayerFullScreen = PickPlayerFullScreen()
            pickPlayerFullScreen.setOnPickedPlayer(onPickPlayerListener)
            pickPlayerFullScreen.startingPos = startingPos
            return pickPlayerFullScreen
        }
    }

}
