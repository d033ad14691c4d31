/*
 * Shows the progress indicator while a new thread gets the bytes for reportId and stores them as
 * <name>.pdf in the activity cache directory. Back on the UI thread the indicator is hidden. A
 * missing or empty PDF shows the generic error dialog. Otherwise, if the fragment is still added,
 * a PdfViewer on the file goes into the FrameLayout root.
 */
package com.elvinor.scar.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.elvinor.androdpdf.PdfViewer
import com.elvinor.reports.Report
import com.elvinor.reports.ReportHandler
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.WyUtils
import java.io.File
import kotlin.concurrent.thread

/**
 * The report's PDF, fetched on a worker, written to the cache and shown page by page.
 */
class PdfViewFragment : Fragment() {
    private var reportId = 0L
    private var name = "report"
    /**
     * Set only once the PDF is about to be shown; it stays null before that or when the fetch
     * fails.
     */
    var file: File? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = Scar.getInstance()
        activity.showAppProgress()
        thread(start = true) {
            val bytes = ReportHandler.instance().reportPdf(reportId)
            val pdf = File(activity.cacheDir, "$name.pdf")
            if (bytes != null && bytes.isNotEmpty()) pdf.writeBytes(bytes)
            activity.runOnUiThread {
                activity.hideAppProgress()
                if (bytes == null || bytes.isEmpty()) {
                    WyUtils.showGenericErrorDialog(context)
                } else if (isAdded) {
                    file = pdf
                    (view as FrameLayout).addView(PdfViewer(requireContext()).apply { if (!attachFile(pdf)) WyUtils.showGenericErrorDialog(context) })
                }
            }
        }
    }

    companion object {
        fun newInstance(report: Report) = PdfViewFragment().apply {
            reportId = report.id
            // Only letters, digits, space, '_' and '-' are kept: "U-19 A/B" becomes "U-19 AB", and
            // a name left blank becomes "report".
            name = report.name.replace(Regex("[^\\p{L}\\p{N} _-]"), "").ifBlank { "report" }
        }
    }
}
