/*
 * Saves PDF bytes to a file in the app cache directory and offers it to other apps through a share
 * chooser, using a FileProvider content URI with read permission granted.
 */
package com.elvinor.scar.utils

import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.core.content.FileProvider

import java.io.File

class ManageFilesUtils {
    companion object {
        val TAG = "SharePDf"
        fun sharePdf(context: Context, pdfData: ByteArray, title: String?) {
            // open share pdf dialog
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "application/pdf"
            shareIntent.putExtra(Intent.EXTRA_TITLE, title) // set title here
            val cacheDir = Scar.getInstance().cacheDir
            // Spaces are stripped from the title, so "Match Report" becomes MatchReport.pdf; a
            // null title yields null.pdf.
            val filename: String = (title?.replace(" ", "") ?: title).plus(".pdf")
            val file = File(cacheDir, filename)
            // An earlier file with the same name is overwritten.
            file.writeBytes(pdfData)
            // The authority must match a provider declared as the package name plus ".provider"
            // whose paths cover the cache directory; otherwise getUriForFile throws.
            val uri = FileProvider.getUriForFile(
                Scar.getInstance(),
                context.packageName + ".provider",
                file
            )

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title)
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            val shareTitle = "Share using"
            try {
                context.startActivity(Intent.createChooser(shareIntent, shareTitle))
            } catch (e: Exception) {
                // show error
                Toast.makeText(Scar.getInstance(), e.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
