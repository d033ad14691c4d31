package com.elvinor.scar.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.cards.ButtonCard
import com.elvinor.scar.cards.GroupSubgroupCard
import com.elvinor.scar.cards.ElvinorCopyrightCard
import com.elvinor.scar.controls.DisappearingHeaderFragment
import com.elvinor.scar.controls.SimpleCardsContainer
import com.elvinor.wybase.api.Wy
import com.elvinor.wybase.config.ElvinorApplication

class ProfileFragment : DisappearingHeaderFragment() {
    /**
     * Full name built by loadProfile; it stays empty until then, so the collapsed-header title is
     * blank if no account was found.
     */
    private var name = ""
    private var title = ""
    private var scrollView: SimpleCardsContainer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onResume() {
        Log.e(TAG, "ON RESUME")
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val main = activity as MainActivity?
        main!!.setToolbarTitle("")
        main.showAppProgress()
        val param: HashMap<String, String?> = HashMap()
        param["fetch"] = "[rounds,competition]"

        // Must be assigned before loadProfile runs, because both card builders dereference
        // scrollView with !!.
        scrollView = getView()?.findViewById(R.id.simpleCardContainer)
        setup(getView()?.findViewById(R.id.baseLayout)!!,
                getView()?.findViewById<ConstraintLayout>(R.id.header)!!.id,
                scrollView!!)

        loadProfile(view)

        val appbar = main.appBarLayout
        // Saved so onDestroyView can put the app bar back to its previous elevation.
        mElevation = appbar.elevation
        appbar.elevation = 0f
        showHeader(true)
    }

    /**
     * A visible header already shows the name, so the action bar title is cleared; once the header
     * hides, the name moves into the action bar.
     */
    override fun onHeaderStatusChanged(visible: Boolean) {
        val main = activity as MainActivity?
        if (visible) {
            main!!.setActionbarTitleWithAnimation("")
        } else {
            main!!.setActionbarTitleWithAnimation(name)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun loadProfile(view: View) {
        try {
            val account = ElvinorApplication.getInstance().config.account

            if (account != null) {
                val image = view.findViewById<SimpleDraweeView>(com.elvinor.wybase.R.id.image)
                // With firstName "Ana" and lastName "Ruiz" this gives "Ana Ruiz".
                name = account.firstName + " " + account.lastName
                view.findViewById<TextView>(com.elvinor.scar.R.id.txtName).text = name
                val email = view.findViewById<TextView>(R.id.email)
                // One hard-coded address hides the field; INVISIBLE keeps its space in the layout,
                // unlike GONE.
                if (account.eMail == "mobileuser@sportsapp.example") {
                    email.visibility = View.INVISIBLE
                } else {
                    email.text = account.eMail
                }
                val thumb = account.thumb
                // Skips a missing picture and the strings "null", "" and " ".
                if (thumb != null && thumb != "null" && (thumb != "" && thumb != " ")) {
                    // Store only the part after the data URI header
                    val thumbnail = thumb.substring(thumb.indexOf(",") + 1)
                    account.thumb = thumbnail
                    var imageUri = thumb
                    // Thumbs already stripped on an earlier load lack the header, so they get a
                    // jpg base64 header; "QUJD" becomes "data:image/jpg;base64,QUJD".
                    if (!imageUri.startsWith("data:image")) {
                        imageUri = "data:image/jpg;base64,$thumb"
                    }
                    image.setImageURI(imageUri, null)
                }
            }
            createLayoutForTabs()
        } catch (e: Exception) {
            Log.w(TAG, "Profile Loading.. error " + e.message)
            makeLogout()
        }
    }

    private fun createLayoutForTabs() {
        val main = activity as MainActivity?
        main!!.hideAppProgress()

        val labelLogout = main.getString(R.string.button_logout)
        // The button shows progress and starts an asynchronous logout; only its callback hides
        // progress and calls MainActivity.logout.
        val bCardLogout = ButtonCard.newInstance(labelLogout, R.drawable.exit) { _, _ ->
            main.showAppProgress()
            Wy.instance().logout { _, _ ->
                main.hideAppProgress()
                main.logout()
            }
        }

        val groupCard = GroupSubgroupCard.newInstance(false)
        val subgroupCard = GroupSubgroupCard.newInstance(true)

        val copyrightCard = ElvinorCopyrightCard.newInstance()

        scrollView!!.addView(groupCard.create(scrollView!!, 1))
        scrollView!!.addView(subgroupCard.create(scrollView!!, 1))
        scrollView!!.addView(bCardLogout.create(scrollView!!, 1))
        scrollView!!.addView(copyrightCard.create(scrollView!!, 1))

        Log.d(TAG, "End createLayoutForTabs ")
    }

    private fun makeLogout() {
        val main = activity as MainActivity?
        main!!.hideAppProgress()
        val labelLogout = main.getString(R.string.button_logout)
        // Same logout behaviour as in createLayoutForTabs, but without the group and subgroup
        // cards.
        val bCardLogout = ButtonCard.newInstance(labelLogout, R.drawable.exit) { _, _ ->
            main.showAppProgress()
            Wy.instance().logout { _, _ ->
                main.hideAppProgress()
                main.logout()
            }
        }

        val copyrightCard = ElvinorCopyrightCard.newInstance()
        scrollView!!.addView(bCardLogout.create(scrollView!!, 1))
        scrollView!!.addView(copyrightCard.create(scrollView!!, 1))

        Log.d(TAG, "makeLogout ")
    }

    override fun onDestroyView() {
        val main = activity as MainActivity?
        main!!.appBarLayout.elevation = mElevation

        super.onDestroyView()
    }

    companion object {
        val TAG = "ProfileFragment"


        fun newInstance(title: String): ProfileFragment {
            val fragment = ProfileFragment()
            fragment.title = title
            return fragment
        }

        fun newInstance(title: String, hasTabs: Boolean): ProfileFragment {
            val fragment = ProfileFragment()
            fragment.title = title
            return fragment
        }
    }
}
