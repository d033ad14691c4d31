/*
 * Shows a dialog fragment with one text field and a toolbar done item, for editing or only viewing
 * a string. newInstance stores text, title, flags, filters and callback in fields before any view
 * exists; onViewCreated applies them to the R.id.comment field and then calls setupToolBar.
 * Pressing done hides the keyboard, passes the current text to the OnCompleteEditData callback and
 * dismisses. When empty text is not allowed, a text watcher hides the done item while the field is
 * empty.
 */
package com.elvinor.scar.controls

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.elvinor.scar.R
import com.elvinor.scar.controls.events.OnCompleteEditData
import com.elvinor.scar.controls.textfilters.MaxLinesInputFilter
import com.elvinor.scar.fragments.base.AbstractReportDialog
import com.elvinor.scar.utils.ElvinorUtils

class GenericEditText: AbstractReportDialog() {
    companion object {

        val TAG ="GenericEditText"
        /**
         * The defaults give an editable free-text dialog that accepts empty text and has no
         * callback, so done only closes it.
         */
        fun newInstance(
            text: String,
            title: String,
            isReadOnly: Boolean = false,
            onCompleted: OnCompleteEditData? = null,
            numberOnly: Boolean = false,
            textFilters: Array<InputFilter> = arrayOf(),
            allowEmptyText: Boolean = true
        ): GenericEditText {
            return GenericEditText().apply {
                mText = text
                mTitle = title
                readOnly = isReadOnly
                this.numberOnly = numberOnly
                this.textFilters = textFilters
                setOnCompleteEditData(onCompleted)
                this.allowEmptyText = allowEmptyText
            }
        }
    }

    private var mText = ""
    private var numberOnly:Boolean = false
    private var readOnly: Boolean = false
    private var mTitle = ""
    private var onCompleteEditData: OnCompleteEditData? = null
    private var textFilters = arrayOf<InputFilter>()
    private var allowEmptyText:Boolean = true
    var editDone:MenuItem? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.generic_edit_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The text is set before filters are attached, so the starting text is not passed through
        // them.
        view?.findViewById<EditText>(R.id.comment)?.setText(mText)

        if (numberOnly){
            view?.findViewById<EditText>(R.id.comment)?.inputType = InputType.TYPE_CLASS_NUMBER

        }

        if( !readOnly ){
            // The listener is attached before requestFocus so the first focus gain already shows
            // the keyboard; since both arguments are ignored it also fires on focus loss.
            view!!.findViewById<EditText>( R.id.comment).apply {
                setOnFocusChangeListener { _, _ -> post { ElvinorUtils.showKeyboard() } }
                requestFocus()
            }

            if(textFilters.isNotEmpty()){
                // Assigning filters replaces any filters the field already had, including those
                // from the layout.
                view?.findViewById<EditText>(R.id.comment)?.filters = textFilters
            }

            if(!allowEmptyText){
                view!!.findViewById<EditText>( R.id.comment).addTextChangedListener(object: TextWatcher {
                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {

                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }

                    // Re-checks emptiness after every edit so the done item follows the field's
                    // content.
                    override fun afterTextChanged(p0: Editable?) {
                        reloadEditMenuItem()
                    }
                })
            }

        }
        else{
            // Read-only mode disables the field and attaches neither the filters nor the emptiness
            // watcher.
            view!!.findViewById<EditText>( R.id.comment).apply {
                isEnabled = false
            }
        }
        setupToolBar()
    }
    private fun checkMaxLines(){
        textFilters.forEach {
            if(it is MaxLinesInputFilter){
                view?.findViewById<EditText>(R.id.comment)?.apply {
                    maxLines = if(it.max>-1) it.max else Integer.MAX_VALUE
                }
            }
        }
    }
    /**
     * Hides done while the field is empty; otherwise recolours the item black and shows it.
     */
    private fun reloadEditMenuItem(){
        if(view!!.findViewById<EditText>(R.id.comment).text.isEmpty()){
            editDone?.isVisible = false
        }else{
            ElvinorUtils.setMenuTextColor(
                activity,
                view?.findViewById<Toolbar>(R.id.toolbar),
                R.id.edit_done,
                android.R.color.black)
            editDone?.isVisible = true
        }
    }
    private fun setupToolBar() {
        super.setupToolbar(mTitle)
        view!!.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_edit_done)
        editDone = view!!.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.edit_done)

        // With empty text disallowed the item starts hidden when the starting text is empty, as
        // for newInstance("", title, allowEmptyText = false).
        if(!allowEmptyText){
            reloadEditMenuItem()
        }else{
            ElvinorUtils.setMenuTextColor(activity, view?.findViewById<Toolbar>(R.id.toolbar), R.id.edit_done,
                android.R.color.black)
        }

        ElvinorUtils.setMenuTextColor(activity, view?.findViewById<Toolbar>(R.id.toolbar), R.id.edit_done, android.R.color.black)

        editDone?.apply {
            // The text is read before dismiss() while the view still exists; returning true marks
            // the click as handled.
            setOnMenuItemClickListener {
                val windowToken = dialog?.window!!.decorView.rootView
                ElvinorUtils.hideKeyboard(windowToken)
                onCompleteEditData?.onSavedData(view?.findViewById<EditText>(R.id.comment)!!.text.toString())
                dismiss()
                true
            }
        }
    }

    fun setOnCompleteEditData(onCompleteEditData: OnCompleteEditData?) {
        this.onCompleteEditData = null
        this.onCompleteEditData = onCompleteEditData
    }


}
