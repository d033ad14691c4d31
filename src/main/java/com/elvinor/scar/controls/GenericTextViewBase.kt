/*
 * An EditText that switches between an editable, padded look and a borderless read-only look
 * through setEnabled. It can report edits through one callback, debounced by 1500 ms: each
 * keystroke restarts a java.util.Timer, and the pending change is also delivered at once on the
 * IME Done action or when the view detaches. originalText and newText are shared by all three
 * paths, and the callback fires only when they differ.
 */
package com.elvinor.scar.controls

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.elvinor.scar.R
import com.elvinor.scar.utils.ElvinorUtils

import java.util.Timer
import java.util.TimerTask

class GenericTextViewBase : EditText {

    constructor(context: Context) : super(context) {
        minHeight = ElvinorUtils.getDp(context, 32)
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        textAlignment = TEXT_ALIGNMENT_GRAVITY

        // Assigning isEnabled to itself runs the overridden setEnabled, so the editable or
        // read-only styling matches the initial state.
        isEnabled = isEnabled
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        minHeight = ElvinorUtils.getDp(context, 32)
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        textAlignment = TEXT_ALIGNMENT_GRAVITY

        isEnabled = isEnabled
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        minHeight = ElvinorUtils.getDp(context, 32)
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        textAlignment = TEXT_ALIGNMENT_GRAVITY

        isEnabled = isEnabled
    }

    /**
     * Used only by setAsEditable: 15 dp left and right, 5 dp top and bottom.
     */
    private var mPaddingLeft = ElvinorUtils.getDp(context, 15)
    private var mPaddingTop = ElvinorUtils.getDp(context, 5)
    /**
     * Text before the latest edit; newText is the text after it.
     */
    var originalText = ""
    var newText = ""
    var timer: Timer? = null
    var textWatcher: TextWatcher?= null
    private var textChanged: () -> Unit = {}
    /**
     * A read-only view skips the callback on detach.
     */
    private var readOnly = false
    private val TAG = "GenericTextViewBase"

    fun setAsEditable() {
        this.readOnly = false
        this.hint = context.getString(R.string.Write_here)
        this.background = ContextCompat.getDrawable(context, R.drawable.comment_widget_background)
        isFocusableInTouchMode = true
        isFocusable = true
        isCursorVisible = true
        setPadding(mPaddingLeft, mPaddingTop, mPaddingLeft, mPaddingTop)
    }

    fun setAsReadOnly() {
        this.readOnly = true
        this.hint = ""
        // Drops horizontal padding but keeps vertical, so read-only text aligns with its
        // surroundings.
        setPadding(0, this.paddingTop, 0, this.paddingBottom)
        this.setBackgroundColor(
            ContextCompat.getColor(
                this.context,
                android.R.color.transparent
            )
        )
        isFocusableInTouchMode = false
        isFocusable = false
        isCursorVisible = false
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        if (enabled)
            setAsEditable()
        else
            setAsReadOnly()
    }

    /**
     * Each call adds another listener, but disableTextWatcher removes only the one held in
     * textWatcher.
     */
    fun enableTextWatcher(unit: () -> Unit) {
        timer = Timer()
        textWatcher = object : TextWatcher {

            private val DELAY: Long = 1500 // Milliseconds

            override fun afterTextChanged(s: Editable?) {

                // Text set while the view lacks focus schedules nothing.
                if(this@GenericTextViewBase.hasFocus()) {

                    if (!originalText.equals(newText)) {


                        // A cancelled Timer cannot schedule again, so each edit needs a fresh one;
                        // the previous one, and any task still pending on it, ends.
                        timer?.cancel()
                        timer = Timer() // Create Timer

                        // TimerTask.run executes on the Timer's background thread, so the callback
                        // is not on the UI thread here.
                        timer?.schedule(object : TimerTask() {
                            override fun run() {
                                if (s != null) {
                                    originalText = newText
                                    this@GenericTextViewBase.textChanged()
                                }
                            }
                        }, DELAY)
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // A same-length replacement, with count equal to after, leaves originalText as it
                // was.
                if (after == count) return
                // Typing "c" after "ab" sets originalText to "ab" and newText to "abc", so
                // afterTextChanged schedules the callback.
                originalText = text.toString()
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

                if (before == count) return
                // User is typing
                newText = s.toString()
                // Stops the pending task so the delay restarts from this keystroke.
                timer?.cancel()
            }

        }.also { this.addTextChangedListener(it) }

        this.textChanged = unit
    }

    fun disableTextWatcher() {
        removeTextChangedListener(textWatcher)

        textWatcher = null
        textChanged = {}
    }

    fun enableActionDone() {
        onAction(EditorInfo.IME_ACTION_DONE) {

            ElvinorUtils.hideKeyboard()
            this@GenericTextViewBase.clearFocus()

            // Nothing pending: the keyboard hides and focus clears, but no callback fires.
            if (originalText.equals(newText)) return@onAction
            timer?.cancel() // Cancel other timer
            // Runs on the UI thread at once, then syncs both fields to the current text so a later
            // flush does not repeat it.
            textChanged()
            newText = text.toString()
            originalText = newText
        }
    }

    fun onAction(action: Int, runAction: () -> Unit) {
        // Replaces any earlier editor action listener; only the matching action is consumed, and
        // others return false.
        setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                action -> {
                    runAction()
                    true
                }
                else -> false
            }
        }
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        timer = null
        // A pending edit is delivered synchronously before the watcher is removed, because
        // disableTextWatcher resets the callback to a no-op.
        if(!readOnly && !originalText.equals(newText)) {
            textChanged()
        }
        disableTextWatcher()


        super.onDetachedFromWindow()
    }
}
