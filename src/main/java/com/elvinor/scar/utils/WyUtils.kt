/*
 * Collects app-wide helpers in one singleton object: opening a player or report screen from an
 * incoming link, showing error toasts and dialogs whose text depends on connectivity, and
 * formatting a player's role, age and year of birth. It also sets up a pull-down header effect and
 * reads the storage path and base endpoint. The player link handler fetches one report summary for
 * the id and hands the parsed player to a new fragment, while a report id goes straight to a
 * loader fragment. The age helpers depend on getYearOfBirth, which uses checkDateFormat and
 * getCalculatedAge to reject unlikely birth dates and fall back to the localized ND text.
 */
package com.elvinor.scar.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.PrecomputedTextCompat
import com.google.gson.Gson
import com.elvinor.scar.Constants
import com.elvinor.scar.R
import com.elvinor.scar.control.BounceTouchListener
import com.elvinor.scar.fragments.PlayerFragment
import com.elvinor.scar.fragments.ReportLoaderFragment
import com.elvinor.scar.models.ReportByPlayerItem
import com.elvinor.scar.network.ConnectionStateMonitor
import com.elvinor.wybase.api.Wy
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.math.min
import kotlin.math.pow
import org.json.JSONObject

object WyUtils {
    /**
     * Player links are checked before report links, so a string holding both keys opens the
     * player; a link with neither key is only logged.
     */
    fun handlePlayerAppLink(appLink : String){
        if(appLink.contains("playerId=")){
            //Player
            // The id ends at the next parameter; a link whose id is not a number opens nothing.
            val playerIdString = appLink.substring(appLink.indexOf("playerId=") + 9).substringBefore('&')
            // For example ?playerId=42&x=1 yields 42, while playerId=abc returns here before the
            // progress indicator is shown, so there is nothing to hide.
            val playerId = playerIdString.toLongOrNull() ?: return

            Scar.getInstance().showAppProgress()

            // Asks for the first page with a single element filtered by the player id; the search
            // value is JSON text built by hand, so the id appears as a bare number.
            val searchMap = HashMap<String, String>()
            searchMap.put("page", "1")
            searchMap.put("pag", "1")
            searchMap.put("limit", "1")
            searchMap.put("search", "{\"playerId\":$playerId}")

            // Both callbacks hide the progress indicator first, so it is cleared whether the
            // request succeeds or fails.
            Wy.instance().restGet(
                "v2/scoutingarea/playerreports/reportsByPlayer",
                searchMap,
                { _, jsonObj ->
                    Scar.getInstance().hideAppProgress()
                    val elements = (jsonObj as JSONObject).getJSONArray("elements")
                    // An empty elements array opens nothing and shows no message.
                    if (elements.length() != 0) {
                        try {
                            val element = elements[0]
                            // Gson maps the first element onto ReportByPlayerItem; any exception
                            // from parsing or from loading the fragment lands in the catch and
                            // shows the generic error toast.
                            val item = Gson().fromJson(
                                element.toString(),
                                ReportByPlayerItem::class.java
                            )
                            val player = item.player
                            // Team and average rating come on the item rather than on the player,
                            // so they are copied onto the player before it is passed on; a null
                            // player skips both copies.
                            player?.team = item.team
                            player?.avgRating = item.avgRating
                            Scar.getInstance().loadFragment(
                                PlayerFragment.newInstance(
                                    player,
                                    item.numReports.toString(),
                                    false
                                ),
                                "PlayerFragment",
                                true
                            )

                        } catch (ex: Exception) {
                            Log.e("APPLINK", "Exception parsing.. player")
                            showGenericErrorToast(Scar.getInstance())
                        }
                    }
                },
                { error ->
                    Scar.getInstance().hideAppProgress()
                    Log.e("APPLINK", "Error calling player: ${error.message}")
                    showGenericErrorToast(Scar.getInstance())
                }
            )
        } else if(appLink.contains("reportId=")){
            //Report
            val reportId = appLink.substring(appLink.indexOf("reportId=") + 9).substringBefore('&').toLongOrNull() ?: return
            // Report links make no network call here; the loader fragment gets only the id and is
            // loaded with the same final flag as the player screen.
            Scar.getInstance().loadFragment(
                ReportLoaderFragment.newInstance(reportId),
                "ReportLoaderFragment",
                true
            )
        } else {
            Log.e("APPLINK", "Unhandled Link")
        }
    }

    /**
     * Prefers the app-specific external files directory and falls back to internal files storage
     * when that is not available.
     */
    fun getStoragePath(activity: Activity?): String {
        var storage = activity?.getExternalFilesDir(null)?.absolutePath
        if (storage == null)
            storage = activity!!.filesDir.absolutePath
        return storage!!
    }

    /**
     * ATT and FWD both map to the Forward string. Results are upper-cased in the device locale, a
     * null context gives an empty string for known codes, and an unknown code is returned
     * unchanged.
     */
    fun translatedPlayerRole(role: String, context: Context?): String {
        return when (role) {
            "GKP" -> context?.getString(R.string.Goalkeeper)?.toUpperCase(Locale.getDefault())
                ?: ""
            "ATT" -> context?.getString(R.string.Forward)?.toUpperCase(Locale.getDefault()) ?: ""
            "DEF" -> context?.getString(R.string.Defender)?.toUpperCase(Locale.getDefault()) ?: ""
            "FWD" -> context?.getString(R.string.Forward)?.toUpperCase(Locale.getDefault()) ?: ""
            "MID" -> context?.getString(R.string.Midfielder)?.toUpperCase(Locale.getDefault())
                ?: ""
            else -> role
        }
    }

    /**
     * The message is chosen from connectivity at the moment of the call: the generic error when
     * connected, the no-internet text otherwise.
     */
    fun showGenericErrorToast(context: Context?) {
        if (ConnectionStateMonitor.getInstance().isNetworkConnected)
            Toast.makeText(context, R.string.AlertGenericError, Toast.LENGTH_LONG).show()
        else
            Toast.makeText(context, R.string.NoInternet, Toast.LENGTH_LONG).show()
    }

    fun showGenericErrorDialog(context: Context?) {
        // A null context shows nothing; the dialog has an empty title, can be cancelled, and its
        // OK button only dismisses it.
        context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle("")
            builder.setCancelable(true)
            if (ConnectionStateMonitor.getInstance().isNetworkConnected)
                builder.setMessage(R.string.AlertGenericError)
            else
                builder.setMessage(R.string.NoInternet)
            builder.setPositiveButton(R.string.Ok) { _, _ -> }
            builder.show()
        }
    }

    /**
     * Layout is computed off the main thread using the view's own metrics params, so text size and
     * typeface should already be set on the view; null lets the library choose its default
     * executor.
     */
    fun precomputeText(theTextView: AppCompatTextView, theString: String) {
        val paramsCompat = theTextView.textMetricsParamsCompat

        theTextView.setTextFuture(
            PrecomputedTextCompat.getTextFuture(
                theString,
                paramsCompat,
                null
            )
        )
    }

    /**
     * The passed listener is only a starting value: a new one is always created and installed, and
     * the caller's reference is left unchanged.
     */
    fun enableBounce(view: View, bounceTouchListener: BounceTouchListener?, headerView: View) {
        var bounce: BounceTouchListener? = bounceTouchListener

        // The header pivots around its horizontal centre at a depth of header_height, so rotation
        // on X tips it around that line; it starts fully transparent.
        val maxYTranslation = Scar.getInstance().resources.getDimension(R.dimen.header_height)
        headerView.pivotX = Utils.getScreenWidth(Scar.getInstance()) * 0.5f
        headerView.pivotY = maxYTranslation
        headerView.alpha = 0.0f
        view.pivotX = Utils.getScreenWidth(Scar.getInstance()).toFloat()

        // A quarter of the header height, negated. With a 200px header this is -50, so the alpha
        // below reaches its 0.4 cap at 20px of pull.
        val maxTranslation = -(0.25f * maxYTranslation).toInt()

        bounce = BounceTouchListener.create(
            view,
            object :
                BounceTouchListener.OnTranslateListener {
                override fun onTranslate(translation: Float) {
                    // translate 90 degrees rotation
                    if (translation > 0) {
                        bounce?.setMaxAbsTranslation(-99)
                        // Rotation grows as the pull to the power 0.55 and is capped at 90
                        // degrees; a pull of 100px gives about 12.6 degrees.
                        headerView.rotationX = min(
                            translation.toDouble().pow(0.55).toFloat(),
                            90f
                        )
                        headerView.translationY = translation
                        headerView.alpha =
                            min(
                                0.4f,
                                translation / -maxTranslation.toFloat()
                            )
                    }
                }
            })

        view.setOnTouchListener(bounce)
    }

    /**
     * Read on every access, so it follows the current application resources.
     */
    val nd: String
        get() = Scar.getInstance().getString(R.string.ND)

    /**
     * A null player yields ND, because its missing birth date makes getYearOfBirth return the
     * bracketed ND text; the stored age is shown only when the birth date passes checkDateFormat.
     */
    fun getAge(player: com.elvinor.reports.Player?): String {
        var age = ""
        if (player != null) {
            age = player.age.toString()
        }
        val yearOfBirth = getYearOfBirth(player?.birth?.date)
        if (yearOfBirth.contains(nd))
            age = nd
        return age
    }

    /**
     * Applies the same rule to the app's own player model, reading its birth date string.
     */
    fun getAge(player: com.elvinor.scar.models.Player): String{
        val age = player.age.toString()
        val yearOfBirth = getYearOfBirth(player.birthDate)
        if (yearOfBirth.contains(nd))
            return nd
        else
            return age
    }

    /**
     * For a valid date starting 1998 the defaults give ('98), isFullYear gives (1998), and without
     * brackets the results are '98 or 1998. An invalid or out-of-range date gives the ND text,
     * bracketed or bare.
     */
    fun getYearOfBirth(
        birthDate: String?,
        withBrackets: Boolean = true,
        isFullYear: Boolean = false
    ): String {
        val validDate = checkDateFormat(birthDate)
        //Get Substring of Date for abbreviated or full Year of birth
        val beginIndex = if (isFullYear) 0 else 2
        val year =
            if ((birthDate ?: "").isNotEmpty() && validDate) birthDate?.substring(
                beginIndex,
                4
            ) else null

        // These strings are built even when year is null, and they then hold the text null, but in
        // that case only the ND branches can be returned.
        val yearFullWithBrackets =
            "(${year.toString()})"
        val yearAbbrWithBrackets =
            "('" + year.toString() + ")"
        val yearFull =
            year.toString()
        val yearAbbr =
            "'" + year.toString()
        val ndFull = "(${nd})"

        return when {
            (year != null && year.isNotBlank()) && isFullYear && withBrackets -> {
                yearFullWithBrackets
            }
            (year != null && year.isNotBlank()) && isFullYear && !withBrackets -> {
                yearFull
            }
            (year != null && year.isNotBlank()) && withBrackets -> {
                yearAbbrWithBrackets
            }
            (year != null && year.isNotBlank()) && !withBrackets -> {
                yearAbbr
            }
            withBrackets -> ndFull
            else -> nd
        }
    }

    /**
     * A date counts as valid only when it has ten characters, parses strictly as year-month-day
     * and gives an age from 11 to 59; other lengths and parse failures give false.
     */
    private fun checkDateFormat(birthDate: String?): Boolean {
        var isValid = false
        val date = birthDate ?: ""
        if (date.length == 10) {
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // Strict parsing rejects impossible days such as February 30 instead of rolling
                // them into the next month.
                sdf.isLenient = false

                val age: Int = getCalculatedAge(sdf.parse(date))
                if (age in 11..59)
                    isValid = true
            } catch (e: ParseException) {
            }
        }

        return isValid
    }

    /**
     * Counts whole years up to today and subtracts one when this year's birthday is still ahead; a
     * null date means today, and future dates clamp to 0. A birth on 15 June, checked on 14 June
     * 24 years later, gives 23.
     */
    private fun getCalculatedAge(birthDate: Date?): Int {
        val birthCalendar = Calendar.getInstance()
        val now = Calendar.getInstance()
        birthCalendar.time = birthDate ?: Date()

        var difference = now[Calendar.YEAR] - birthCalendar[Calendar.YEAR]
        val month = birthCalendar[Calendar.MONTH]
        val currentMonth = now[Calendar.MONTH]
        val day = birthCalendar[Calendar.DAY_OF_MONTH]
        val currentDay = now[Calendar.DAY_OF_MONTH]

        if (month > currentMonth || month == currentMonth && day > currentDay) {
            difference--
        }
        if (difference <= 0) difference = 0
        return difference
    }

    fun openWebPage(context: Context, url: String) {
        val webpage: Uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        // The intent is started only when some activity can handle it, so a URL with no handler
        // does nothing.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

    fun changeTestEnv(context: Context) {
    }

    /**
     * A base URL stored under the test endpoint key takes precedence; otherwise the built-in
     * default is returned.
     */
    fun getWyBaseUrl(context: Context): String {
        return context.getSharedPreferences(Constants.TEST_REST_ENDPOINT_PREF, Context.MODE_PRIVATE)
            .getString(Constants.TEST_REST_ENDPOINT_KEY, null) ?: "https://api.service.example/"
    }
}
