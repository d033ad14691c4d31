/*
 * Shows either the account's subgroup or its organization group as one image-title-subtitle row,
 * chosen by isGroup. newInstance sets a footer only when a switch is possible. footerClicked then
 * opens ChangeGroupFragment with either the top-level groups or the current group's subgroups.
 * Account data is read from ElvinorApplication's config on each call, so the row reflects the
 * account at load time.
 */
package com.elvinor.scar.cards

import android.view.View

import com.elvinor.scar.R
import com.elvinor.scar.adapters.GenericImageTitleSubtitleAdapter
import com.elvinor.scar.controls.events.OnGenericItemClicked
import com.elvinor.scar.fragments.ChangeGroupFragment
import com.elvinor.scar.models.ImageTitleSubtitle
import com.elvinor.scar.utils.Scar
import com.elvinor.wybase.config.ElvinorApplication
import com.elvinor.wybase.model.GroupInfo

class GroupSubgroupCard : CardBase(null, null, false)  {

    private var isGroup: Boolean = false

    override fun loadData(view: View, items: Int) {
        val dataArray = ArrayList<ImageTitleSubtitle>()

        // With isGroup set, the row shows the subgroup name under the GroupName string; otherwise
        // it shows the group name under GroupLabel.
        if (isGroup) {
            dataArray.add(
                    ImageTitleSubtitle(
                            R.drawable.ic_profile_group,
                            Scar.getInstance().getString(R.string.GroupName),
                            ElvinorApplication.getInstance().getConfig().getAccount()!!.subGroupName,
                            ""
                )
            )
        }
        else {
            dataArray.add(
                    ImageTitleSubtitle(
                            R.drawable.ic_profile_organization,
                            Scar.getInstance().getString(R.string.GroupLabel),
                            ElvinorApplication.getInstance().getConfig().getAccount()!!.groupName,
                            ""
                )
            )
        }

        // Tapping the row does nothing; only the footer acts.
        val dir = OnGenericItemClicked { _ -> }
        fillView(view, GenericImageTitleSubtitleAdapter(dataArray, dir, GenericImageTitleSubtitleAdapter.STYLE_BIGGER_SUBTITLE))
    }

    override fun footerClicked() {
        val account = ElvinorApplication.getInstance().getConfig().account
        if (isGroup) {
            // groupId is a string parsed to Long, so it must be numeric. The subgroup chooser
            // opens only with more than one subgroup, matching the footer rule in newInstance.
            val subGroup = account!!.getSubgroups(account!!.groupId.toLong())
            if (subGroup != null && subGroup.size > 1)
                getGroupAndSubGroup(account!!.groupId)
        }
        else {
            getGroupAndSubGroup(null)
        }
    }

    private fun getGroupAndSubGroup(currentGroupId: String?) {
        // retrieve group or subgroups
        val account = ElvinorApplication.getInstance().getConfig().account
        // A null id lists top-level groups, while an id lists its subgroups. The second argument
        // to ChangeGroupFragment is true only for the top-level list.
        val iterator : ArrayList<GroupInfo>? = if (currentGroupId == null) account!!.groups else account!!.getSubgroups(currentGroupId.toLong())

        if (iterator == null)
            return

        Scar.getInstance().loadFragment(ChangeGroupFragment.newInstance(iterator, currentGroupId == null),
            "changegroup", true)
    }

    companion object {
        val TAG = "GroupSubgroup"

        fun newInstance (isGroup: Boolean) : GroupSubgroupCard {
            val card = GroupSubgroupCard()
            card.isGroup = isGroup

            val account = ElvinorApplication.getInstance().getConfig().account
            val groupsCount = account!!.groups.size
            // Example: isGroup false with 3 groups gets the change-group footer, and isGroup true
            // with 2 subgroups gets the change-subgroup footer. Every other case leaves footer
            // null, so CardBase hides it.
            if (!isGroup && groupsCount > 1) {
                card.footer = Scar.getInstance().getString(R.string.changeGroup_label)
            }
            else {
                val groupId = account!!.groupId
                val subGroup = account!!.getSubgroups(groupId.toLong())
                if (isGroup && subGroup != null && subGroup.size > 1) {
                    card.footer = Scar.getInstance().getString(R.string.changeSubGroup_label)
                }
            }

            return card
        }
    }
}
