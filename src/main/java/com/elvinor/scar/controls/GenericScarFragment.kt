/*
 * Recolours the host activity's app bar, window background and status bar while a fragment is
 * shown, and puts the app defaults back when its view is destroyed. onCreate captures the activity
 * window and onViewCreated records the app bar elevation, so any setOverlay call must come after
 * onCreate, and the host must be MainActivity or the casts throw. Each setOverlay stores a hex
 * string in mColor, paints the toolbar and window with layered gradient or flat drawables, then
 * makes the status bar transparent. onDestroyView undoes this in order: elevation, system UI
 * flags, status bar colour, backgrounds, navigation icon.
 */
package com.elvinor.scar.controls

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.appbar.AppBarLayout
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.interfaces.BackHandledFragment
import com.elvinor.scar.utils.Scar

abstract class GenericScarFragment : BackHandledFragment() {

    private var mToolbar: Toolbar? = null
    /**
     * Hex colour string for Color.parseColor; the String overload keeps any alpha given, the Int
     * overloads strip it.
     */
    private var mColor = ""

    private var window: Window? = null
    /**
     * A colour resource id, resolved each time a restore runs.
     */
    private val defaultColor = R.color.kBlueColor
    private var mainBackGround = 0
    /**
     * App bar elevation at view creation, written back in onDestroyView after the elevation
     * overload changes it.
     */
    protected var mElevation: Float = 0f
    private var decorView : View? = null
    /**
     * Only setupToolbarColorAndCloseIcon assigns it here; setPreviousToolbarBackButton puts it
     * back on the toolbar.
     */
    protected open var defaultBackNavIcon: Drawable? = null
    private var lightStatusBar = false

    private var transparentView : View? = null
    private var toolBarParams: AppBarLayout.LayoutParams? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window = activity!!.window
        decorView = window!!.decorView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before any overlay runs, so the elevation=0f call in setupToolbarColorAndCloseIcon
        // cannot leak into the stored value.
        mElevation = (activity as MainActivity).appBarLayout.elevation

    }

    /**
     * The resource must be a LayerDrawable whose R.id.background layer is a GradientDrawable;
     * otherwise a cast fails and this throws.
     */
    private fun backgroundWithColor(id: Int, color: Int): Drawable {
        val background = resources.getDrawable(id, null)

        (((background as LayerDrawable).findDrawableByLayerId(R.id.background)) as GradientDrawable).setColor(color)

        return background
    }

    /**
     * Saves the current navigation icon before setOverlay swaps in the close icon, so it can be
     * restored later.
     */
    protected fun setupToolbarColorAndCloseIcon(mainActivity: MainActivity, closeIcon:Int = R.drawable.ic_action_close){
        mainActivity.setToolbarTitle("")

        defaultBackNavIcon = mainActivity.toolbar?.navigationIcon

        setOverlay(R.color.new_report_background, setLightStatusBar = true, elevation = 0f, navIcon = ContextCompat.getDrawable(mainActivity, closeIcon))
    }

    /**
     * The toolbar and the window both get the "top" layered drawable, while the bottom variant
     * goes only to transparentView when it is set.
     */
    private fun setOverlayCommon() {
        mToolbar =  (activity as MainActivity).toolbar
        val newTextColor = Color.parseColor(mColor)
        transparentView?.background = backgroundWithColor(
            R.drawable.team_bar_background_bottom,
            newTextColor
        )
        mToolbar!!.background = backgroundWithColor(
                R.drawable.team_bar_background_top,
                newTextColor
        )
        window!!.setBackgroundDrawable(backgroundWithColor(
                R.drawable.team_bar_background_top,
                newTextColor
        ))
    }

    /**
     * Always takes the gradient path, and lightStatusBar keeps whatever value an earlier Int call
     * left.
     */
    fun setOverlay(colorSting: String) {
        mColor = colorSting
        // mColor is already overwritten before this early return, so an empty string leaves it
        // empty.
        if(mColor == "" || mColor.isEmpty()) return
        setOverlayCommon()
        settingStatusBarTransparent()
    }

    /**
     * setOverlay to set a default color for the entire app bar including the title and the back button
     */
    fun setOverlay(
            color: Int,
            withGradient: Boolean = false,
            setLightStatusBar: Boolean,
            navIcon: Drawable? = null
    ) {

        lightStatusBar = setLightStatusBar
        // A null navIcon keeps the toolbar's current icon.
        if (navIcon != null)(activity as MainActivity).toolbar?.apply {
            this.navigationIcon = navIcon
        }
        // The mask drops the alpha byte, so the overlay is always opaque. For example, 0xFF1E88E5
        // becomes "#1e88e5" and black "#000000".
        mColor = String.format("#%06x", ContextCompat.getColor(Scar.getInstance(),
                color) and 0x00ffffff)
        if(mColor == "" || mColor.isEmpty()) return
        // With withGradient false, each of the three targets gets a flat ColorDrawable instead of
        // the layered one.
        if (!withGradient)
            setOverlayNoGradient()
        else
            setOverlayCommon()

        settingStatusBarTransparent()
    }

    fun setOverlay(
            color: Int,
            withGradient: Boolean = false,
            setLightStatusBar: Boolean,
            navIcon: Drawable? = null,
            elevation: Float
    ) {
        // Applies the overlay first, then the elevation; onDestroyView restores mElevation.
        setOverlay(color, withGradient, setLightStatusBar, navIcon)
        (activity as MainActivity).appBarLayout.elevation = elevation
    }

    private fun setOverlayNoGradient() {
        mToolbar =  (activity as MainActivity).toolbar
        val newTextColor = Color.parseColor(mColor)
        transparentView?.background = ColorDrawable(newTextColor)
        mToolbar!!.background = ColorDrawable(newTextColor)
        window!!.setBackgroundDrawable(ColorDrawable(newTextColor))
    }

    private fun settingStatusBarTransparent() {
        // Clearing the translucent flag and adding system-bar drawing are both needed for
        // statusBarColor to apply; a transparent bar then shows the window background painted
        // above.
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window!!.statusBarColor = Color.TRANSPARENT
        if (lightStatusBar) {
            // Assigns the flag alone, replacing any other visibility flags; only onDestroyView
            // clears it.
            window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            (activity as MainActivity).toolbar?.apply {
                this.setTitleTextColor(Color.BLACK)
            }
        }
    }

    /**
     * these functions are used to undo the states of the activity to keep the global theme for the application
     */
    open fun setPreviousToolbarBackButton() {

            // The icon is swapped back only if the toolbar currently shows one.
            if((activity as MainActivity).toolbar?.navigationIcon != null)(activity as MainActivity).toolbar?.navigationIcon = defaultBackNavIcon
            (activity as MainActivity).toolbar?.apply {
                this.setTitleTextColor(ContextCompat.getColor(activity as MainActivity, R.color.default_toolbar_text_color))
            }
    }

    open fun restoreStatusBar() {
        // Before onCreate there is no window, so this does nothing.
        if (window == null) return
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window!!.statusBarColor = ContextCompat.getColor(activity!!, defaultColor)
    }

    open fun restoreOverlay() {
        // headerView, when found, must be a ConstraintLayout or the cast throws.
        if (view?.findViewById<View>(R.id.headerView) != null)
            if (view?.findViewById<ConstraintLayout>(R.id.headerView)!!.background != null)
                view?.findViewById<ConstraintLayout>(R.id.headerView)!!.background = null
        // mToolbar is set only by an overlay call, so without one the toolbar is left as it is.
        if (mToolbar == null) return
        if (mToolbar!!.background != null)
            mToolbar!!.background = null
        mToolbar!!.setBackgroundColor(
                ContextCompat.getColor(
                        activity!!,
                        defaultColor
                )
        )

    }

    override fun onDestroyView() {
        Log.d("ON DESTROY", "Disappear $mElevation")

        (activity as MainActivity).appBarLayout.elevation = mElevation
        super.onDestroyView()

        // Any nonzero visibility flag, such as the light status bar one, is reset to 0 so dark
        // icons do not persist into the next screen.
        if(window!!.decorView.systemUiVisibility > 0)
            window!!.decorView.systemUiVisibility = 0

        restoreStatusBar()
        restoreOverlay()
        setPreviousToolbarBackButton()

    }


}
