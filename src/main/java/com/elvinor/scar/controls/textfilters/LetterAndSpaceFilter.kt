/*
 * Input filter that drops from each edit every character except letters and the plain space.
 */
package com.elvinor.scar.controls.textfilters

import android.text.InputFilter
import android.text.Spanned

/** Keeps only the characters for which: Character.isLetter(c) || c == ' '. */
class LetterAndSpaceFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = source.subSequence(start, end).filter { c -> Character.isLetter(c) || c == ' ' }
        // Null accepts the edit unchanged; "a1b" is replaced by "ab".
        return if (kept.length == end - start) null else kept
    }
}
