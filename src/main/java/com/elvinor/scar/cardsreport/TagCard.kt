/*
 * Shows one module's comment tags as removable chips in a FlexboxLayout and lets the user add more
 * through a full-screen dialog. buttons maps each tag text to its view and is what
 * generateNewModule writes back as the new tag list, keeping the stored comment. addElement skips
 * duplicates. Both removing and adding call onAnyUpdate. In read-only mode the plus button and the
 * remove icons are hidden.
 */
package com.elvinor.scar.cardsreport

import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.elvinor.reports.Module
import com.elvinor.reports.ModuleFactory
import com.elvinor.reports.Report
import com.elvinor.reports.ReportModule
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericWidgetView
import com.elvinor.scar.controls.events.OnCompleteEditData
import com.elvinor.scar.fragments.TagFullScreen
import com.elvinor.scar.utils.Scar
import kotlinx.android.synthetic.main.tag_card.view.*

class TagCard(
        context: Context,
        val report: Report,
        val module: Module
) : GenericWidgetView(R.layout.tag_card, context) {

    private val TAG = "TagCard"
    // Insertion order is kept, so tags are saved in the order they were shown and added.
    private val buttons = LinkedHashMap<String, View>()
    private val items = findViewById<FlexboxLayout>(R.id.itemList)
    private val plus = findViewById<Button>(R.id.buttonPlus)

    fun addElement(data: String) {
        val element = inflate(items.context, R.layout.tag_element, null)

        // Exact, case-sensitive match: adding "Fast" when "Fast" exists does nothing, but "fast"
        // is added as a new tag.
        for (tag in buttons.keys)
            if (tag == data)
                return

        buttons[data] = element

        element.findViewById<TextView>(R.id.tagText).text = data
        if (readOnly) {
            element.findViewById<ImageButton>(R.id.removeTag).visibility = GONE
        } else {
            element.findViewById<ImageButton>(R.id.removeTag).setOnClickListener {
                Log.d(TAG, "Removing $data")
                // The key check means a second click after the tag has gone removes nothing,
                // though onAnyUpdate still fires.
                if (buttons.containsKey(data)) {
                    items.removeView(buttons[data])
                    buttons.remove(data)
                }
                onAnyUpdate?.finished()
            }
        }

        val displayMetrics = context.resources.displayMetrics
        val params = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Only the right and bottom margins are set, 10dp converted to pixels; at a density of 2.0
        // this gives 20px.
        params.setMargins(0, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, displayMetrics).toInt(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, displayMetrics).toInt())

        items.addView(element, params)
    }

    override fun onLoadedCard() {
        // The !! throws when the report has no module with this id.
        val moduleData = report.data.modules[module.id]?.data!!

        moduleData.commentTags.tags.forEach {
            addElement(it)
        }

        title.text = context.getString(R.string.Tags_title)

        if (readOnly) {
            plus.visibility = View.GONE
        } else {
            plus.setOnClickListener {
                // The dialog's saved text goes through addElement, so a duplicate is dropped but
                // onAnyUpdate still fires.
                Scar.getInstance().showDialogFragment(TagFullScreen.newInstance(object : OnCompleteEditData {
                    override fun onSavedData(data: String) {
                        addElement(data)
                        onAnyUpdate?.finished()
                    }
                }))
            }

        }
    }

    override fun generateNewModule(report: Report): ReportModule? {
        // The comment is taken from the report passed in, so only the tag list is replaced.
        val oldTags = report.data.modules[module.id]?.data?.commentTags!!

        return ModuleFactory.commentTags(module.id, oldTags.comment.content, ArrayList(buttons.keys))
    }
}
