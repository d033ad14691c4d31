package com.elvinor.scar.controls

import android.content.Context
import android.util.AttributeSet
import android.widget.RatingBar

class WyRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RatingBar(context, attrs, defStyle) {
    override fun drawableStateChanged() {
        // Keep the progress drawable fully opaque whatever the state
        super.drawableStateChanged()
        // Set after super, which may have changed the alpha for the new state. This throws if
        // there is no progress drawable.
        progressDrawable!!.alpha = 0xFF
    }
}
