/*
 * Lets the user choose a report type (player, match or team assessment) and sends each choice to
 * an online search screen or to an offline placeholder, depending on network state.
 * isNetworkConnected is first read from ConnectionStateMonitor when the view is created. A
 * registered listener then keeps it current and switches the toolbar title to an offline label on
 * the UI thread. Click handlers read the flag at tap time, so a connectivity change after setup
 * affects the next tap. The listener is unregistered in onDestroyView.
 */
package com.elvinor.scar.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericScarFragment
import com.elvinor.scar.fragments.wizard.SearchTeamFragment
import com.elvinor.scar.fragments.wizard.newplayer.SearchPlayerFragment
import com.elvinor.scar.network.ConnectionStateMonitor
import com.elvinor.scar.utils.Scar

class NewReportTypeWizard : GenericScarFragment() {

    companion object {
        fun newInstance() = NewReportTypeWizard()
    }

    /**
     * Starts as true but is overwritten in onViewCreated before setControls reads it.
     */
    private var isNetworkConnected = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_new_report_type_wizard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isNetworkConnected = ConnectionStateMonitor.getInstance().isNetworkConnected
        // The flag is written directly in the callback, while the title change is posted through
        // runOnUiThread.
        ConnectionStateMonitor.getInstance().register { connected ->
            isNetworkConnected = connected
            Scar.getInstance().runOnUiThread {
                Scar.getInstance().setToolbarTitle(if (connected) "" else Scar.getInstance().getString(R.string.Offline_mode))
            }
        }
        (activity as MainActivity).hideBottomBar()
        this.setupToolbarColorAndCloseIcon(activity as MainActivity, R.drawable.ic_arrow_back)
        // Runs after the flag is seeded, so the first title already matches the current
        // connectivity.
        setControls()
    }

    private fun setControls() {
        Scar.getInstance().setToolbarTitle(if (isNetworkConnected) "" else Scar.getInstance().getString(R.string.Offline_mode))
        // When offline, a tap loads FragmentPlaceholder with the key "RPT_PLAYER" under the tag
        // "OFFPLAY".
        requireView().findViewById<ConstraintLayout>(R.id.ofPlayer).setOnClickListener {
            if(isNetworkConnected) {
                SearchPlayerFragment.createAndLaunch(Scar.getInstance(), null)
            }
            else{
                Scar.getInstance()
                    .loadFragment(FragmentPlaceholder.newInstance("RPT_PLAYER"), "OFFPLAY", true)
            }
        }

        // Match and team assessment both open SearchTeamFragment and differ only in the report
        // type string passed to it.
        requireView().findViewById<ConstraintLayout>(R.id.ofMatch).setOnClickListener {
            if(isNetworkConnected) {
                SearchTeamFragment.createAndLaunch(Scar.getInstance(), "RPT_MATCH", null)
            }
            else{
                Scar.getInstance()
                    .loadFragment(FragmentPlaceholder.newInstance("RPT_MATCH"), "OFFMATCH", true)
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.ofTeam).setOnClickListener {
            if(isNetworkConnected) {
                SearchTeamFragment.createAndLaunch(
                    Scar.getInstance(),
                    "RPT_TEAM_ASSESSMENT",
                    null
                )
            }
            else{
                Scar.getInstance().loadFragment(FragmentPlaceholder.newInstance("RPT_TEAM_ASSESSMENT"), "OFFTEAM", true)
            }

        }
    }

    /**
     * Puts back the default back icon only when the toolbar already shows a navigation icon, and
     * always resets the title color if a toolbar exists.
     */
    override fun setPreviousToolbarBackButton() {
        val toolbar: Toolbar? = (activity as MainActivity).toolbar

        if (toolbar != null) {
            if (toolbar.navigationIcon != null) {
                toolbar.setNavigationIcon(defaultBackNavIcon)
            }
        }

        if (toolbar != null) {
            toolbar.setTitleTextColor(ContextCompat.getColor(activity as MainActivity, R.color.default_toolbar_text_color))
        }
    }

    /**
     * Balances the register call made in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ConnectionStateMonitor.getInstance().unregister()
    }

}
