package com.elvinor.scar.fragments.base

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.ElvinorUtils

@Keep abstract class AbstractReportDialog@JvmOverloads constructor(var setTransparent:Boolean=false)
    : DialogFragment(), DialogInterface.OnDismissListener {
    open var TAG="ARD"
    private var defaultBackNavIcon: Drawable?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(setTransparent){
            setStyle(STYLE_NO_FRAME, R.style.TransparentFullScreenDialog)
        }else {
            setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog)
        }
        //This code clear focus from all activity view so for example field cant receive focus by default
        activity?.currentFocus?.clearFocus()
        // Restored with a recreated activity, which starts anew at its main screen: what the
        // dialog was given, and the card or screen that takes its result, are gone, so it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    /**
     * Call only after the view is created: without a view, every toolbar step is silently skipped.
     * The host must be a MainActivity or the cast throws.
     */
    open fun setupToolbar(title:String){
        val activity = (activity as MainActivity)
        val toolbar = view?.findViewById<Toolbar>(R.id.plxactiontoolbar)
        // Read before the close icon replaces it below, so it keeps the layout's own navigation
        // icon.
        this.defaultBackNavIcon=toolbar?.navigationIcon
        toolbar?.setNavigationOnClickListener {
            // Close
            ElvinorUtils.hideKeyboard(dialog?.window!!.decorView.rootView)
            dismiss()
        }
        toolbar?.navigationIcon = ContextCompat.getDrawable(activity, R.drawable.ic_action_close)
        toolbar?.setTitleTextColor(
            ContextCompat.getColor(
                Scar.getInstance(),
                R.color.default_text_color
            )
        );
        toolbar?.title=title
    }
}
