/*
 * A full-screen list whose level, organisations or groups, is set by newInstance. A tap sends the
 * chosen ids to Wy.changeGroup while the app progress indicator shows. On success the app is
 * rebuilt for the new account and this screen is popped; on failure the generic error dialog is
 * shown.
 */
package com.elvinor.scar.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.elvinor.scar.R
import com.elvinor.scar.adapters.ChangeGroupAdapter
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.WyUtils
import com.elvinor.wybase.api.Wy
import com.elvinor.wybase.config.ElvinorApplication
import com.elvinor.wybase.model.GroupInfo

/**
 * Lists the organisations (isGroupLevel) or the groups of the current organisation; picking one
 * moves the session there (an organisation with its first group), sets the app up for it and goes
 * back to the profile.
 */
class ChangeGroupFragment : Fragment() {
    private var groups = ArrayList<GroupInfo>()
    private var isGroupLevel = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fullscreen_listview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title follows the level: changeGroup_label for organisations, changeSubGroup_label
        // for groups.
        Scar.getInstance().setToolbarTitle(if (isGroupLevel) R.string.changeGroup_label else R.string.changeSubGroup_label)
        view.findViewById<ListView>(R.id.listView).apply {
            adapter = ChangeGroupAdapter(groups)
            setOnItemClickListener { _, _, position, _ ->
                val picked = groups[position]
                val account = ElvinorApplication.getInstance().config.account!!
                // At group level the picked item is the organisation; otherwise the account's
                // organisation is kept and the picked item is the group.
                val groupId = if (isGroupLevel) picked.id else account.groupId
                // An organisation with no groups sends an empty group id.
                val subGroupId = if (isGroupLevel) picked.subgroups.firstOrNull()?.id ?: "" else picked.id
                Scar.getInstance().showAppProgress()
                // Wy answers on the main thread, so the callback can touch the views and the
                // fragment manager directly.
                Wy.instance().changeGroup(groupId, subGroupId) { ok, _ ->
                    Scar.getInstance().hideAppProgress()
                    if (ok) {
                        Scar.getInstance().setupForAccount()
                        Scar.getInstance().supportFragmentManager.popBackStack()
                    } else {
                        WyUtils.showGenericErrorDialog(context)
                    }
                }
            }
        }
    }

    companion object {
        fun newInstance(groups: ArrayList<GroupInfo>, isGroupLevel: Boolean) = ChangeGroupFragment().apply {
            this.groups = groups
            this.isGroupLevel = isGroupLevel
        }
    }
}
