package com.elvinor.scar.controls

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.cardview.widget.CardView

import com.elvinor.reports.Report
import com.elvinor.reports.ReportModule
import com.elvinor.scar.controls.events.OnCompleteUpdateData

/**
 * Card that inflates the given layout into itself; subclasses override generateNewModule and
 * onLoadedCard.
 */
open class GenericWidgetView : CardView {
    protected open var readOnly: Boolean = false

    private var mainLayout: Int = 0
    private lateinit var mView: View
    lateinit var mContext:Context
    var onAnyUpdate: OnCompleteUpdateData? = null
        protected set

    fun setAsReadOnly() {
        readOnly = true
    }

    fun setOnAnyUpdateReceived(onAnyUpdateReceived: OnCompleteUpdateData?) {
        this.onAnyUpdate = onAnyUpdateReceived
    }

    constructor(layout: Int, context: Context) : super(context) {
        mContext = context
        mainLayout = layout
        // With attachToRoot true, inflate returns the root passed in, so mView holds this card,
        // not the inflated layout's top view. A card with no layout (0) is the card alone.
        mView = if (mainLayout != 0) LayoutInflater.from(context).inflate(mainLayout, this, true) else this

        elevation = 0.0f
    }


    constructor(context: Context) : this(0, context)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // attributes are not used, the card is built the same way as with a context only
    constructor (context: Context, attrs: AttributeSet?, defStyle: Int) : this(0, context)


    open fun generateNewModule(report: Report): ReportModule? {
        return null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach, so onLoadedCard may run more than once if the card is detached and
        // attached again.
        onLoadedCard()
    }

    open fun onLoadedCard() {
        //make your loading here
    }

}
