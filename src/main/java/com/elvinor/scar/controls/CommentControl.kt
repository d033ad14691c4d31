package com.elvinor.scar.controls

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.elvinor.scar.R
import com.elvinor.scar.controls.events.OnCompleteEditData
import com.elvinor.scar.controls.events.OnCompleteUpdateData
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.ElvinorUtils

/**
 * Re used widget for editing a comment, or for reading it, in case used to display the final result.
 */
class CommentControl @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * Listener notified after the comment has been saved from the editor.
     */
    private var onAnyUpdate: OnCompleteUpdateData? = null
    /**
     * Boolean flag for determining if this is editable or not.
     */
    private var readOnly: Boolean = false
    /**
     * Field where the information is written by the data viewer user.
     */
    private var comment: EditText? = null
    /**
     * Title name that appears on top of the comment section field.
     */
    private var title: TextView? = null

    /**
     * Initialization method.
     * @param context the context being passed.
     * @param attrs the attributes being passed.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.comment_widget, this, true)
        comment = findViewById(R.id.comment)
        title = findViewById(R.id.title)

        // Without touch-mode focus, a tap fires the click listener instead of opening the soft
        // keyboard, so all editing goes through the dialog.
        comment?.isFocusableInTouchMode = false

        comment?.setOnClickListener { openGenericEditText() }
    }

    /**
     * @param newComment sets a different text to the comment EditText field.
     */
    fun setComment(newComment: String) {
        comment?.setText(newComment)
    }

    /**
     * @return returns the text used in the section that is meant to house the comment.
     */
    fun getComment(): String {
        return comment?.text.toString()
    }

    /**
     * Getter for title.
     */
    fun getTitle(): String {
        return title?.text.toString()
    }

    /**
     * Sets the title with a String.
     * @param newTitle new title to display.
     */
    fun setTitle(newTitle: String) {
        title?.text = newTitle
    }

    /**
     * Sets the title from a string resource from the translation file.
     * @param newStringResId new title to display.
     */
    fun setTitle(newStringResId: Int) {
        title?.setText(newStringResId)
    }

    /**
     * Sets the view as editable.
     */
    fun setAsEditable() {
        // Only the flag is reset. The hint, padding and background changed by setAsReadOnly stay
        // as they are.
        readOnly = false

    }

    /**
     * Sets the view as read only.
     */
    fun setAsReadOnly() {
        readOnly = true
        comment?.hint = ""
        // Horizontal padding is removed while vertical padding is kept, so read-only text lines up
        // with the edges without changing the height.
        comment?.setPadding(0, comment!!.paddingTop, 0, comment!!.paddingBottom)
        comment?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
    }

    /**
     * @param onAnyUpdate sets listener. Needs to be not null.
     */
    fun setOnAnyUpdate(onAnyUpdate: OnCompleteUpdateData) {
        this.onAnyUpdate = onAnyUpdate
    }

    /**
     * Opens the text editor dialog for the comment.
     */
    private fun openGenericEditText() {
        // The dialog starts from the current text and receives readOnly, so it opens in the same
        // mode as this control.
        val s: DialogFragment = GenericEditText.newInstance(comment?.text.toString(), Scar.getInstance().getString(R.string.Quick_comment), readOnly, object : OnCompleteEditData {
            override fun onSavedData(data: String) {
                // The text is updated before the listener is called, so finished() can read the
                // new value through getComment().
                setComment(data)
                onAnyUpdate?.finished()
            }
        })

        Scar.getInstance().showDialogFragment(s)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The keyboard is hidden when this control leaves the window, so it does not stay open
        // after the screen goes away.
        ElvinorUtils.hideKeyboard()
    }
}
