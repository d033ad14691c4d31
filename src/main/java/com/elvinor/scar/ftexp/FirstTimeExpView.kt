/*
 * Builds a one-time onboarding overlay with the FancyShowCase library that highlights a view, or a
 * fixed point when no view is given, and shows a title and description in a custom layout. The
 * caller configures the instance with absoluteXYCircle or dontHideOnFinished before calling
 * create. That method returns null when this id has been shown before, and otherwise returns the
 * built overlay for the caller to show or queue. While the overlay is up, the activity's fte frame
 * is visible and the status bar takes the overlay color; dismissing or skipping runs onFteHide,
 * which undoes both unless dontHideOnFinished was called.
 */
package com.elvinor.scar.ftexp

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elvinor.scar.R
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.ElvinorUtils
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.FocusShape
import me.toptas.fancyshowcase.listener.DismissListener
import me.toptas.fancyshowcase.listener.OnViewInflateListener

class FirstTimeExpView(private val activity: Activity,
                       private val id: String,
                       private val focusOn: View?,
                       private val titleString: Int,
                       private val descString: Int,
                       private var focusShape: WyFocusShape = WyFocusShape.CIRCLE,
                       // Original status bar color after leaving the tutorial
                       //  Normal value is R.color.new_report_background
                       private val originalStatusBarColor: Int = R.color.new_report_background,
                       private val customViewId: Int = R.layout.fte_generic) {
    private var hideOnFinished = true
    /**
     * Extra width and height added around the focused view, used only by ROUNDED_RECT_PADDING.
     */
    private var wPadding = 50
    private var hPadding = 40
    /**
     * Circle center, used only when focusOn is null.
     */
    private var x = 150
    private var y = 150
    /**
     * Overlay height in dp, applied when the custom view is inflated.
     */
    private var fteBlueRectHeight = 270

    /**
     * Must be called before create to take effect; the position is used only when focusOn is null,
     * but the shape is forced to CIRCLE either way.
     */
    fun absoluteXYCircle(x: Int, y: Int) {
        this.x = x
        this.y = y
        focusShape = WyFocusShape.CIRCLE
    }

    fun dontHideOnFinished() {
        hideOnFinished = false
    }

    fun create(): FancyShowCaseView? {

        // Pairs with showOnce(id) below, which records the id once the overlay has been shown.
        if (FancyShowCaseView.isShownBefore(activity, id)) {
            // Leave early if this onboarding message has already been shown
            return null
        }

        val fteBackground = Color.parseColor("#EE0045EB")
        // Declared before building so that the inflate listener and the click handler can reach
        // the overlay once build assigns it.
        var fteView: FancyShowCaseView? = null
        fteView = FancyShowCaseView.Builder(activity).also { builder ->
            if (focusOn == null) {
                builder.focusCircleAtPosition(x, y,50)
            } else {
                builder.focusOn(focusOn)
            }
            when(focusShape) {
                WyFocusShape.ROUNDED_RECTANGLE -> {
                    builder.focusShape(FocusShape.ROUNDED_RECTANGLE)
                    builder.roundRectRadius(50)
                }
                WyFocusShape.CIRCLE -> {
                    builder.focusShape(FocusShape.CIRCLE)
                    builder.focusCircleRadiusFactor(0.5)
                }
                WyFocusShape.ROUNDED_RECT_PADDING -> {
                    builder.focusShape(FocusShape.ROUNDED_RECTANGLE)
                    builder.roundRectRadius(50)
                    // Requires focusOn. For a view at x 100, y 200, sized 300 by 80, centerX is
                    // 100 + 50 + 150 = 300, centerY is 200 + 5 dp + 40, and the rectangle is 400
                    // wide and 120 high.
                    val centerX = focusOn!!.x.toInt() + wPadding + focusOn.width / 2
                    val centerY = focusOn.y.toInt() +
                            ElvinorUtils.dpToPx(Scar.getInstance(), 5) + 
                            focusOn.height / 2
                    builder.focusRectAtPosition(centerX, centerY, focusOn.width + wPadding * 2,
                            focusOn.height + hPadding)
                }
            }
            builder.backgroundColor(fteBackground)
            builder.customView(customViewId, object : OnViewInflateListener {
                override fun onViewInflated(view: View) {
                    view.findViewById<TextView>(R.id.fteTitle).setText(titleString)
                    view.findViewById<TextView>(R.id.fteDesc).setText(descString)

                    // Runs on inflation, when fteView has already been assigned; the overlay
                    // height becomes fteBlueRectHeight converted from dp.
                    val params = fteView?.layoutParams
                    params?.height = ElvinorUtils.dpToPx(activity, fteBlueRectHeight)
                    fteView?.layoutParams = params
                    ElvinorUtils.changeStatusBarColor(activity, fteBackground, true)
                    // Tapping the fte frame hides the overlay on screen, this one, even when
                    // others were created after it for a queue.
                    activity.findViewById<FrameLayout>(R.id.fte).setOnClickListener {
                        fteView?.hide()
                    }
                }
            })
            builder.dismissListener(object : DismissListener {
                override fun onDismiss(id: String?) {
                    onFteHide()
                }
                override fun onSkipped(id: String?) {
                    onFteHide()
                }
            })
            builder.showOnce(id)
        }.build()
        val fteLayout = activity.findViewById<FrameLayout>(R.id.fte)
        // The fte frame is shown for the overlay; once the overlay shows, tapping it hides it.
        fteLayout.visibility = View.VISIBLE
        return fteView
    }

    fun onFteHide() {
        // With hideOnFinished false, the frame stays visible and the status bar keeps the overlay
        // color.
        if (hideOnFinished) {
            // Once finished hide the frame layout
            activity.findViewById<FrameLayout>(R.id.fte).visibility = View.GONE

            // Change the color to the original one
            val originalColor = ContextCompat.getColor(activity, originalStatusBarColor)
            // Dark icons are requested for any original color except the default
            // new_report_background.
            val darkIcons = originalStatusBarColor != R.color.new_report_background
            ElvinorUtils.changeStatusBarColor(activity, originalColor, darkIcons)
        }
    }
}
