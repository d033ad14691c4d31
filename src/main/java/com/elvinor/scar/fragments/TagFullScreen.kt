/*
 * Wraps GenericEditText.newInstance with an empty starting text and the Tags title.
 * NoNewLineFilter strips line breaks, and LengthFilter caps the text at 40 characters.
 */
package com.elvinor.scar.fragments

import android.text.InputFilter
import androidx.fragment.app.DialogFragment
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericEditText
import com.elvinor.scar.controls.events.OnCompleteEditData
import com.elvinor.scar.controls.textfilters.NoNewLineFilter
import com.elvinor.scar.utils.Scar

/**
 * The full-screen editor of a new tag: one line, never empty.
 */
object TagFullScreen {
    fun newInstance(onComplete: OnCompleteEditData): DialogFragment = GenericEditText.newInstance(
        "", Scar.getInstance().getString(R.string.Tags_title), false, onComplete, false,
        arrayOf(NoNewLineFilter(), InputFilter.LengthFilter(40)), false
    )
}
