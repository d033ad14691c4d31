/*
 * Downloads two team images off the main thread and shows each on the left side of a team button.
 * doInBackground reads the first two URLs in order and stores each decoded drawable in the
 * caller's shared Ref holder. It then posts a block to the UI thread that applies both images
 * through loadImageOnButton and marks the team A button selected.
 */
package com.elvinor.scar.fragments

import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.util.Log
import android.widget.Button
import com.microsoft.appcenter.utils.HandlerUtils
import com.elvinor.scar.R
import com.elvinor.scar.utils.ImageUtils
import java.io.InputStream
import java.net.URL
import kotlin.jvm.internal.Ref

class LoadImageOnButtonTask(
    private val drawableA: Ref.ObjectRef<Drawable?>,
    private val drawableB: Ref.ObjectRef<Drawable?>,
    private val fragment: TeamSheetFragment
    ) : AsyncTask<String, Void, String>()
{
    /**
     * Needs at least two URLs: the indexing sits outside the try, so a shorter array throws
     * instead of returning "Failed". Any exception skips every later step, including the UI
     * update, so a failure on the first URL leaves drawableB unset.
     */
    override fun doInBackground(vararg urls: String): String
    {
        val urlTeamA = urls[0]
        val urlTeamB = urls[1]
        var inputStream: InputStream? = null
        try {
            inputStream = URL(urlTeamA).openStream()
            drawableA.element = Drawable.createFromStream(inputStream, null)
            inputStream?.close()
            inputStream = URL(urlTeamB).openStream()
            drawableB.element = Drawable.createFromStream(inputStream, null)
            inputStream?.close()
            HandlerUtils.runOnUiThread {
                loadImageOnButton(drawableA.element, fragment.view?.findViewById<Button>(R.id.teamABtn))
                loadImageOnButton(drawableB.element, fragment.view?.findViewById<Button>(R.id.teamBBtn))
                fragment.view?.findViewById<Button>(R.id.teamABtn)?.isSelected = true
            }
            return "Complete"
        } catch (e: Exception) {
            Log.e("Error", e.message ?: "")
            e.printStackTrace()
        } finally {
            inputStream?.close()
        }
        return "Failed"
    }

    private fun loadImageOnButton(drawableToLoad: Drawable?, theButton: Button?)
    {
        // The button is left untouched when scaling gives null or the fragment has no view; the
        // image sits 10 pixels from the text.
        val d = ImageUtils.getScaledDrawableForCompoundDrawableTextView(30, drawableToLoad, theButton)
        if(d != null && theButton != null)
        {
            theButton.compoundDrawablePadding = 10
            theButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)
            theButton.requestLayout()
        }
    }
}
