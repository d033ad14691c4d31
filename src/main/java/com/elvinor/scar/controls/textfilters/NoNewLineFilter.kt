package com.elvinor.scar.controls.textfilters

import android.text.InputFilter
import android.text.Spanned

/** Keeps only the characters for which: c != '\n' && c != '\r'. */
class NoNewLineFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = source.subSequence(start, end).filter { c -> c != '\n' && c != '\r' }
        return if (kept.length == end - start) null else kept
    }
}
