/*
 * Shows a report's market data (agent, estimated value, contract expiration, salary) on a card and
 * rebuilds a market module from what the user enters. onLoadedCard looks up the market entry in
 * report.data.modules by module.id and fills the fields. setListeners then makes the fields
 * read-only or editable. The contract field is never typed into: a tap opens setDate's date
 * picker, which writes the chosen date and signals onAnyUpdate. generateNewModule reads the fields
 * back, turns the numbers into Long values, converts the displayed date to the stored format and
 * passes everything to ModuleFactory.market.
 */
package com.elvinor.scar.cardsreport

import android.app.DatePickerDialog
import android.content.Context
import android.text.InputFilter
import android.util.Log
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.elvinor.reports.MarketData
import com.elvinor.reports.ModuleFactory
import com.elvinor.reports.Report
import com.elvinor.reports.ReportModule
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericTextViewBase
import com.elvinor.scar.controls.GenericWidgetView
import com.elvinor.scar.controls.textfilters.NoNewLineFilter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MarketPlayerCard(context: Context, val report: Report, val module: com.elvinor.reports.Module) :
    GenericWidgetView(R.layout.market_player_card, context) {
    // Dates are shown as dd/MM/yyyy but stored in the report as yyyy-MM-dd
    private val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    private val inputDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * This is null when the report has no module with this id, or the module has no market data.
     * Every read below then falls back to an empty or null value.
     */
    private val reportModule: MarketData? =
        report.data.modules[module.id]?.data?.market
    /**
     * The currency is wrapped in parentheses for the labels, with "$" used when it is missing. For
     * example, currency EUR gives "(EUR)".
     */
    private val currency: String = "(${reportModule?.currency?.let { it } ?: "$"})"
    private val TAG = "MarketPlayCard"

    override fun onLoadedCard() {
        // Both the value field and the salary field share this 15-character limit.
        val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(15))
        val agentName = reportModule?.agent?.content ?: ""
        val estimatedValue = reportModule?.estimatedValue?.content
        val contractExpirationText = reportModule?.contractExpiration?.content ?: ""
        // Only text longer than nine characters is parsed; a full yyyy-MM-dd value has ten.
        // Shorter text, or text that fails to parse, leaves the contract null and the field empty.
        val contract =
            if (contractExpirationText.isNotBlank() && contractExpirationText.length > 9) {
                try {
                    inputDateFormat.parse(contractExpirationText)
                } catch (e: Exception) {
                    Log.d("MarketPlayerCard", "Invalid Expiration Date..data ignored")
                    null
                }
            } else null
        val lastSalary = reportModule?.salary?.content

        findViewById<TextView>(R.id.valueLable).text = "${context.getString(R.string.Estimated_value)} $currency"
        findViewById<GenericTextViewBase>(R.id.agentText).setText(agentName)
        // The agent name is limited to 20 characters and cannot contain line breaks.
        findViewById<GenericTextViewBase>(R.id.agentText).filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(20), NoNewLineFilter())
        if (estimatedValue != null)
            findViewById<GenericTextViewBase>(R.id.valueText).setText(estimatedValue.toString())
        findViewById<GenericTextViewBase>(R.id.valueText).filters = filters
        findViewById<GenericTextViewBase>(R.id.contractText).setText(
            if (contract != null) simpleDateFormat.format(contract) else "")
        // In read-only mode no listener is attached, so tapping the field does nothing.
        if (!readOnly) findViewById<GenericTextViewBase>(R.id.contractText).setOnClickListener {
            setDate(simpleDateFormat)
        }
        // Without focus or a cursor the keyboard never opens, so the date can only change through
        // the picker.
        findViewById<GenericTextViewBase>(R.id.contractText).isFocusable = false
        findViewById<GenericTextViewBase>(R.id.contractText).isCursorVisible = false
        findViewById<TextView>(R.id.salaryLabel).text = "${context.getString(R.string.Salary)} $currency"
        if (lastSalary != null)
            findViewById<GenericTextViewBase>(R.id.salaryText).setText(lastSalary.toString())
        findViewById<GenericTextViewBase>(R.id.salaryText).filters = filters
        setListeners()
    }

    private fun setListeners() {
        // Only direct children of baseLayout are visited. In edit mode the contract field is
        // skipped so that it stays picker-only, and each edit in the other fields reports through
        // onAnyUpdate.
        findViewById<ConstraintLayout>(R.id.baseLayout).children.forEach {
            if (it is GenericTextViewBase) {
                if (readOnly) {
                    it.setAsReadOnly()
                } else if (it != findViewById<GenericTextViewBase>(R.id.contractText)) {
                    it.setAsEditable()
                    it.enableActionDone()
                    it.enableTextWatcher { onAnyUpdate?.finished() }
                }
            }
        }
    }

    private fun setDate(dateFormat: SimpleDateFormat) {
        // The picker starts on today's date, not on the date already in the field.
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        DatePickerDialog(
            context,
            { view, year, monthOfYear, dayOfMonth ->
                c.set(year, monthOfYear, dayOfMonth)
                // The formatter passed in is the display one, so the field holds dd/MM/yyyy, which
                // is the form generateNewModule parses back.
                findViewById<GenericTextViewBase>(R.id.contractText).setText(dateFormat.format(c.time))
                onAnyUpdate?.finished()
            }, year, month, day
        ).apply {
            // Setting the minimum just before now blocks past dates while still allowing today.
            datePicker.minDate = System.currentTimeMillis() - 1000
            show()
            setOnCancelListener {
                it.dismiss()
            }
        }
    }

    override fun generateNewModule(report: Report): ReportModule {
        // A blank field becomes null; otherwise the text is parsed as a Long.
        val salary = if (findViewById<GenericTextViewBase>(R.id.salaryText).text.isNullOrBlank()) null
        else findViewById<GenericTextViewBase>(R.id.salaryText).text.toString().toLong()
        val value = if (findViewById<GenericTextViewBase>(R.id.valueText).text.isNullOrBlank()) null
        else findViewById<GenericTextViewBase>(R.id.valueText).text.toString().toLong()
        // This uses the same more-than-nine-characters rule as loading. Shorter text is stored as
        // an empty string; anything else is parsed as dd/MM/yyyy and reformatted as yyyy-MM-dd.
        val contractText = if (findViewById<GenericTextViewBase>(R.id.contractText).text.isNullOrBlank() ||
            findViewById<GenericTextViewBase>(R.id.contractText).text.length <= 9
        ) ""
        else {
            val date = simpleDateFormat.parse(findViewById<GenericTextViewBase>(R.id.contractText).text.toString())
            inputDateFormat.format(date)
        }
        return ModuleFactory.market(
            module.id,
            findViewById<GenericTextViewBase>(R.id.agentText).text.toString(),
            salary,
            value,
            contractText
        )
    }
}
