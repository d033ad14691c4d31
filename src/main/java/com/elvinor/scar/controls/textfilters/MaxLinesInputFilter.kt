package com.elvinor.scar.controls.textfilters

import android.text.InputFilter
import android.text.Spanned

/** Refuses an edit that would give the text more than max lines; -1 for no limit. */
class MaxLinesInputFilter(val max: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length)
        return if (max > -1 && result.count { it == '\n' } + 1 > max) "" else null
    }
}
