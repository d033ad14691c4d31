/*
 * Shows one player's profile screen: a header with name, team, age, photo, report count and
 * average rating, above a child fragment that lists that player's reports, plus a menu action that
 * asks the server for a share link and opens it in a browser. newInstance sets the fragment's
 * fields directly, and onCreate builds the child fragment from them. onViewCreated then fills the
 * header and swaps the child into its container. Only after that transaction commits is the
 * disappearing-header behaviour wired to the child's RecyclerView, and the header's visibility
 * then decides whether the action bar shows the stored title or nothing.
 */
package com.elvinor.scar.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import com.facebook.drawee.view.SimpleDraweeView
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.controls.DisappearingHeaderFragment
import com.elvinor.scar.models.Player
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.UserSettings
import com.elvinor.scar.utils.WyUtils
import com.elvinor.wybase.api.Wy
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.HashMap
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class PlayerFragment : DisappearingHeaderFragment() {

    private var player: Player? = null
    private var playerListFragment: PlayerChildFragment? = null
    private var reportsNumber: String? = null
    private var isFiltered: Boolean = false
    private var constraintLayout: ConstraintLayout? = null
    private var title: String = ""
    /**
     * Uses the default locale's pattern, so loadHeader's rating text such as "3.5", or "3,5" in
     * other locales, is parsed back with the matching NumberFormat.
     */
    private val format = DecimalFormat()

    protected var progressBar: ProgressBar? = null

    companion object {

        @JvmStatic
        fun newInstance(player: Player?, numReports: String?, filtered: Boolean): PlayerFragment {
            // The values are set on the new fragment object itself, not placed in a Bundle.
            val args = PlayerFragment()
            args.player = player
            // This title appears in the action bar only while the header is scrolled out of view.
            args.title = Scar.getInstance().getString(R.string.Report_list)
            args.reportsNumber = numReports
            args.isFiltered = filtered
            return args

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        Scar.getInstance().setToolbarTitle("")
        // Built once here from the player id and the filter flag; loadChildFragment later
        // dereferences it with !!, so it must exist before the view is created.
        playerListFragment = PlayerChildFragment.newInstance(player?.id, isFiltered)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    /**
     * While the header is visible the action bar title is cleared; once the header hides, the
     * stored title is shown.
     */
    override fun onHeaderStatusChanged(visible: Boolean) {
        val mainActivity: MainActivity = activity as MainActivity
        if (visible) {
            mainActivity.setActionbarTitleWithAnimation("")
        } else {
            mainActivity.setActionbarTitleWithAnimation(title)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Items added earlier by other fragments or the activity are removed, so only
        // menu_player's items remain.
        menu.clear()

        inflater.inflate(R.menu.menu_player, menu)

        // For a private player the openProfile item is hidden, so the menu offers no way to share
        // that player.
        if (player?.isPrivate == true) {
            val share = menu.findItem(R.id.openProfile)
            share?.isVisible = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.openProfile) {
            sharePlayer()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the app progress indicator before posting, and both callbacks hide it. The outer catch
     * covers failures while building the body or starting the request, logging and hiding the
     * indicator.
     */
    fun sharePlayer() {
        try {
            val jsonObj: JSONObject = JSONObject()
            jsonObj.put("itemClass", "explore")
            jsonObj.put("itemType", "profile")
            // With a null player this sends the string "null", because toString on a null value
            // yields "null".
            jsonObj.put("itemId", player?.id.toString())
            jsonObj.put("feedTitle", player?.name)
            jsonObj.put("feedCategory", "Player")
            jsonObj.put("feedImage", player?.thumb)
            Scar.getInstance().showAppProgress()
            Wy.instance().restPost(
                "v1/feeds/share",
                jsonObj.toString(),
                { _, nsObject ->
                    Scar.getInstance().hideAppProgress()
                    val result = nsObject as JSONObject
                    try {
                        // The browser opens only when "success" is exactly 1; any other reply ends
                        // here with no message. A missing "hash", or no app for the link, shows the
                        // generic error.
                        if (result.has("success") && result.getInt("success") == 1) {
                            val url = "https://sportshare.example/share/?id=" + result.getString("hash")
                            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(i)
                        }
                    } catch (e: java.lang.Exception) {
                        WyUtils.showGenericErrorToast(Scar.getInstance())
                    }
                },
                { error ->
                    Scar.getInstance().hideAppProgress()
                    WyUtils.showGenericErrorToast(Scar.getInstance())
                })
        } catch (e: java.lang.Exception) {
            Log.e("PLF", "Exception in profile sharing!")
            Scar.getInstance().hideAppProgress()
        }
    }

    /**
     * loadHeader runs first because it reads the views of this fragment. The app bar's elevation
     * is kept in mElevation and then set to 0.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val circleFab = view?.findViewById<FrameLayout>(R.id.circle)
        progressBar = circleFab?.findViewById(R.id.progressBar)
        val mainActivity: MainActivity = activity as MainActivity
        mainActivity.setToolbarTitle("")
        val filter = HashMap<String, String>()
        filter["fetch"] = "[rounds,competition]"

        loadHeader()
        val appBarLayout = mainActivity.getAppBarLayout()
        mElevation = appBarLayout!!.elevation
        appBarLayout!!.elevation = 0F
        // Must be assigned before loadChildFragment, whose commit callback uses it with !!.
        constraintLayout = getView()?.findViewById<View>(R.id.cl_root_content) as ConstraintLayout
        hideAProgressBar()
        loadChildFragment()
    }

    private fun loadChildFragment() {
        var transaction = childFragmentManager.beginTransaction()
        transaction.replace(view?.findViewById<FrameLayout>(R.id.reportsContainer)?.getId()!!, playerListFragment!!)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        transaction.commit()
        // Deferred until the commit runs, so setup gets the root layout, the header id and the
        // RecyclerView of a child that has been attached.
        transaction.runOnCommit {
            setup(
                constraintLayout!!,
                getView()!!.findViewById<ConstraintLayout>(R.id.headerView)!!.id,
                playerListFragment!!.get_RecyclerView()!!
            )
            showHeader(true)
        }
    }

    private fun loadHeader() {
        // Missing parts print as text, e.g. firstName "Ana" with a null lastName gives "Ana null".
        var name = "${player?.firstName} ${player?.lastName}"
        // Team "Reds" becomes "Reds,", so the line starts "Reds, "; with no team the line starts
        // with a space.
        val team = if(player?.team?.name != null) "${player?.team?.name}," else ""

        var yearDate = "$team ${player?.getYearDate()} " + "(${getString(R.string.Age,player?.age.toString())})"
        // Requires a non-null player and age. An age of 0 or 100, for example, drops the year and
        // age and leaves only the team name, or empty text when there is no team.
        if(player?.age!! <= 0 || player?.age!! >= 100) {
            yearDate = player?.team?.name ?: ""
        }
        getView()!!.findViewById<AppCompatTextView>(R.id.name).setText(name)

        // The image is set only when the URL is non-blank and not the literal "null"; otherwise
        // the view keeps its layout default.
        player?.thumb?.url?.let {
            if (it != "null" && !it.isBlank()) {
                getView()!!.findViewById<SimpleDraweeView>(R.id.image).setImageURI(it, null)
            }
        }

        getView()!!.findViewById<AppCompatTextView>(R.id.playerInfo).setText(yearDate)
        getView()!!.findViewById<AppCompatTextView>(R.id.reportsNumberText).setText(reportsNumber)

        // An average of exactly 0 shows the ND text, and the RatingBar is left as the layout
        // defines it.
        if (player?.avgRating == 0) {
            getView()!!.findViewById<AppCompatTextView>(R.id.averageRateValue).text =
                Scar.getInstance().getString(R.string.ND)
        } else {
            // Star mode turns a calculated 3.5 into "3.5/5" and sets the bar to 3.5. Otherwise the
            // text becomes "3.5/" followed by UserSettings.divider.
            val formattedRating = format.format(UserSettings.calcRate(player?.avgRating!!))
            if (UserSettings.isStarRating()) {
                getView()!!.findViewById<RatingBar>(R.id.ratingBar).visibility = View.VISIBLE
                getView()!!.findViewById<AppCompatTextView>(R.id.averageRateValue).text =
                    "$formattedRating/5"
                val parsedRating = NumberFormat.getInstance().parse(formattedRating)
                    .toFloat()

                getView()!!.findViewById<RatingBar>(R.id.ratingBar).rating = parsedRating
            } else {
                getView()!!.findViewById<AppCompatTextView>(R.id.averageRateValue).text =
                    formattedRating + "/" + UserSettings.divider
            }
        }

    }


    /**
     * Has no effect if the circle frame or its progress bar was not found in onViewCreated.
     */
    fun hideAProgressBar() {
        progressBar?.visibility = View.GONE
    }
}
