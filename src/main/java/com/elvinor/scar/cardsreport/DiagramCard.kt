/*
 * Shows one diagram module of a report as a card, with its title and comment in two text fields
 * and the diagram page in a WebView. onLoadedCard fills the views, sizes the WebView for newer
 * diagrams and makes a tap on either field open a text dialog. Edits go only into the EditText
 * views, and generateNewModule reads them back to build a fresh module under the same id.
 */
package com.elvinor.scar.cardsreport

import android.content.Context
import android.text.InputFilter
import android.webkit.WebView
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.elvinor.reports.ChildModule
import com.elvinor.reports.ModuleFactory
import com.elvinor.reports.Report
import com.elvinor.reports.ReportModule
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericEditText
import com.elvinor.scar.controls.GenericWidgetView
import com.elvinor.scar.controls.events.OnCompleteEditData
import com.elvinor.scar.controls.textfilters.NoNewLineFilter
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.ElvinorUtils

class DiagramCard(context: Context, report: Report, oneModule: ChildModule) :
    GenericWidgetView(R.layout.diagram_card, context) {
    /**
     * Throws at construction if the report has no module under oneModule.id, so the card can only
     * be built for a module that already exists.
     */
    private val diagramData: ReportModule =
        report.data.modules[oneModule.id]!!

    override fun onLoadedCard() {
        findViewById<EditText>(R.id.diagramTitle).setText(diagramData.data.diagram.title.content)
        findViewById<EditText>(R.id.diagramComment).setText(diagramData.data.diagram.comment.content)

        // These settings are applied before loadUrl below, so the first load already uses them.
        findViewById<WebView>(R.id.webView).settings.apply {
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = false
        }
        // Version 1 or lower keeps the height from the layout. Only later versions get a computed
        // height.
        if (diagramData.data.diagram.version > 1) {
            scaleWebView()
        }

        findViewById<WebView>(R.id.webView).loadUrl(diagramData.data.diagram.url)

        // With touch focus off, a tap fires the click listener below instead of opening the
        // keyboard, so the text is edited only through the dialog.
        findViewById<EditText>(R.id.diagramTitle)?.isFocusableInTouchMode = false
        findViewById<EditText>(R.id.diagramComment)?.isFocusableInTouchMode = false

        findViewById<EditText>(R.id.diagramTitle)?.setOnClickListener {
            openGenericEditText(findViewById(R.id.diagramTitle))
        }
        findViewById<EditText>(R.id.diagramComment)?.setOnClickListener {
            openGenericEditText(findViewById(R.id.diagramComment))
        }

        if (readOnly) {
            findViewById<EditText>(R.id.diagramTitle).makeTextsReadOnly()
            findViewById<EditText>(R.id.diagramComment).makeTextsReadOnly()
        }
    }

    private fun EditText.makeTextsReadOnly() {
        hint = ""
        setPadding(0, paddingTop, 0, paddingBottom)
        setBackgroundColor(ContextCompat.getColor(this@DiagramCard.context, android.R.color.transparent))
    }

    /**
     * Example: on a 1080 px screen with 96 px of margins, the 984 px base becomes 663 px for one
     * view and 1326 px when both are on. The result becomes the WebView height.
     */
    private fun scaleWebView() {
        var width = ElvinorUtils.getScreenWidth(Scar.getInstance()) - ElvinorUtils.dpToPx(context, (16 + 16))
        // Height follows the diagram ratio, doubled when both defense and offense are shown
        width = (width * when {
            (diagramData.data.diagram.cropState.defense == "on" && diagramData.data.diagram.cropState.offense == "on") -> 1.348148148148148
            else -> 0.674074074074074
        }).toInt()
        findViewById<WebView>(R.id.webView).layoutParams.height = width
    }

    /**
     * The dialog starts from the field's current text, drops newlines and caps input at 60
     * characters. On save the text is written back to the same field, and onAnyUpdate is told if
     * it is set.
     */
    private fun openGenericEditText(which: EditText) {
        Scar.getInstance().showDialogFragment(
            GenericEditText.newInstance(
                which.text.toString(),
                Scar.getInstance().getString(R.string.Quick_comment),
                readOnly,
                object : OnCompleteEditData {
                    override fun onSavedData(data: String) {
                        which.setText(data)
                        onAnyUpdate?.finished()
                    }

                },
                false,
                arrayOf(
                    NoNewLineFilter(),
                    InputFilter.LengthFilter(60)
                )
            )
        )
    }

    /**
     * Reads the fields as they are now, so saved dialog edits are included.
     */
    override fun generateNewModule(r: Report): ReportModule = ModuleFactory.diagram(diagramData.id,
        findViewById<EditText>(R.id.diagramTitle).text.toString(),
        findViewById<EditText>(R.id.diagramComment).text.toString()
    )

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ElvinorUtils.hideKeyboard()
    }
}
