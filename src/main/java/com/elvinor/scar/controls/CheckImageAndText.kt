package com.elvinor.scar.controls

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.elvinor.scar.R

/**
 * Represents a layout with an image, title and subtitle, and a radiobutton / checkbox. Is meant to be a selectable layout with info.
 */
class CheckImageAndText(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    /**
     * The checkBox view object.
     */
    lateinit var checkBox : CheckBox
    /**
     * @see titleTxt Getter for the textfield being displayed on the top middle section of the view.
     */
    var titleTextView : TextView? = null
    /**
     * @see subTitleTxt Getter for the textfield being displayed on the bottom middle section of the view.
     */
    var subTitleTextView : TextView? = null

    /**
     * Initialization method.
     * @param context the context being passed.
     * @param attrs the attributes being passed.
     */
    init {
        inflate(context, R.layout.check_image_text, this)
        val arr : TypedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckImageAndText)
        // Indices 0–3 are positions in the R.styleable.CheckImageAndText array and must match its
        // generated index constants. If they drift, the wrong attribute is read into each field.
        val image = arr.getDrawable(1)

        val imageView = findViewById<ImageView>(R.id.image)
        imageView.setImageDrawable(image)

        checkBox = findViewById(R.id.checkBox)
        // The box itself ignores taps so that every toggle goes through the mainLayout click
        // handler below.
        checkBox.isClickable = false
        checkBox.isChecked = arr.getBoolean(0, false)
        // At this point id holds the id from XML, so the inner checkbox shares it. canBeChecked
        // relies on this to tell this control apart from its siblings, so sibling controls need
        // distinct ids.
        checkBox.id = id

        titleTextView = findViewById(R.id.titleTxt)
        subTitleTextView = findViewById(R.id.subTitleTxt)

        titleTextView?.text = arr.getString(3)
        subTitleTextView?.text = arr.getString(2)

        // Recycled only after all four attributes have been read. The array must not be used after
        // this.
        arr.recycle()

        findViewById<ConstraintLayout>(R.id.mainLayout)
            .setOnClickListener {
                // A tap only ever checks the control, never unchecks it, which gives radio-button
                // behaviour. Siblings are cleared before this one is set.
                if (!checkBox.isChecked) {
                    canBeChecked(checkBox)
                    checkBox.isChecked = !checkBox.isChecked
                }
            }
    }

    /**
     * This method allows the setting of the check more programmatically. This will change it without checking if the other radio buttons / checkbox in the view hierarchy are checked as well.
     * @param value this say if it true, then check it. Otherwise, unchecked.
     */
    fun setChecked(value: Boolean) {
        checkBox.isChecked = value
    }

    /**
     * This method is meant to check if this radio/checkbox is checked or not.
     * @return returns a boolean flag, being true if it is checked, and false if it is not.
     */
    fun isChecked(): Boolean {
        return checkBox.isChecked
    }

    /**
     * @param checkBox Compares its id with all of the radio buttons in the view hierarchy. Then, if it finds one with a different Id, then it should set it as unchecked.
     */
    private fun canBeChecked(checkBox : CheckBox) {
        // Assumes the parent is a ViewGroup. Only direct siblings are affected, and this control
        // is skipped because its id matches.
        val checkItems = (parent as ViewGroup).children

        for (i in checkItems) {
            if (i is CheckImageAndText) {
                if (i.id != checkBox.id) {
                    i.setChecked(false)
                }
            }
        }
    }
}
