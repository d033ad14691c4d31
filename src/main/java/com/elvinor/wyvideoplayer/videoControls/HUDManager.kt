/*
 * Shows timed SVG overlays in a WebView over the video. The overlays come from a list of analysis
 * maps holding position, duration, stops and svgsource values. startHUDTask() stores the list,
 * computes dimensions, clears the shown markers and starts the base class's polling task. On each
 * pass, shouldShowHUD() picks the first entry whose time window contains the player position and
 * which lacks an alreadyShown key, then loads that entry's SVG. showHUDLayer() marks the entry,
 * holds while the position stays inside the window, hides the HUD and resumes the player.
 * emptyAlreadyShown() removes the markers so entries can be shown again.
 */
package com.elvinor.wyvideoplayer.videoControls

import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.elvinor.wyvideoplayer.ElviNorVideoPlayer

import java.io.StringReader
import java.io.StringWriter

import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.Transformer
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

import org.xml.sax.InputSource

class HUDManager (activity:Activity) :GenericHUDManager(activity) {
    override var TAG = "HUDManager"
    private var hudTask = null as GenericHUDManager.GenericHUDTask?
    private var currentDisplayedHUDIdx = 0

    /**
     * hudView must be set before super.setup(), because setup() adds it to the layout.
     */
    init{
        hudView = WebView(activity)
        hudView!!.alpha = 0.5f
        hudView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        (hudView as WebView).webChromeClient = WebChromeClient()
        hudView!!.setBackgroundColor(Color.TRANSPARENT)
        super.setup()
    }

    /**
     * Each map holds position and duration in seconds, a stops flag and SVG markup under
     * svgsource. The alreadyShown key is added at runtime.
     */
    private var analysis : ArrayList<HashMap<String, Any>> = arrayListOf()
    /**
     * Stores the analysis entries and computes the HUD dimensions for the given height and anchor
     */
    private fun loadAnalysis(analysis: ArrayList<HashMap<String, Any>>, videoHeight:Int, anchor:View){
        this.analysis = analysis
        super.loadDimensions(videoHeight, anchor)
    }
    /**
     * Polling step, in milliseconds, used while an entry's window is still current.
     */
    private val waitStepMsec = 15L

    /**
     * Shows the current HUD entry and waits while the video position stays within its time range
     */
    override fun showHUDLayer():Boolean{

        try{
            val hud = analysis[currentDisplayedHUDIdx]

            if(hud.containsKey("alreadyShown") == false){
                // Prefixing "" turns any stored value into text, so both the number 1 and the
                // string "1" mean pause. A missing value becomes "null", which means no pause.
                val shouldPause = ("" + hud["stops"]) == "1"
                askToPauseVideo(shouldPause)

                Log.d(TAG, "SIZE: ${analysis.size} STOPS: ${hud["stops"]} FROM ${hud["position"]}")

                // Converts seconds to milliseconds. For example, a position of 12.5 and a duration
                // of 3 give msec 12500 and endMsec 15500.
                val durationMsec = (1000 *("" + hud["duration"]).toFloat())
                val msec = (1000 *("" + hud["position"]).toFloat()).toInt()
                val endMsec = msec + durationMsec.toInt()

                // Marking the entry before the wait stops shouldShowHUD() from selecting it again
                // during the wait.
                hud["alreadyShown"] = true

                var t = durationMsec.toLong()
                // t counts down the duration in 15 ms steps, so a 3 s entry allows at most 200
                // steps. The loop exits early as soon as the position leaves the window.
                while(t>0){
                    val currentSeek = ElviNorVideoPlayer.getInstance().getCurrentSeek()
                    if(msec <= currentSeek && currentSeek <= endMsec) {
                        // Asks for a pause on every step, which keeps the HUD visible and the
                        // player paused while the window holds.
                        askToPauseVideo(shouldPause)
                        try {
                            Thread.sleep(waitStepMsec)
                        }
                        catch (e:Exception){
                            Log.e(TAG, "Failed to pause Thread ")
                        }
                        t-=waitStepMsec
                    }
                    else{
                        Log.w(TAG, "Fix..for library problem.. Exiting")
                        break
                    }
                }
                Log.d(TAG, "ENDED WAIT..continue..")
                hideHUDLayer()
                // Resumes the player even when the entry did not request a pause.
                activity.runOnUiThread {
                    ElviNorVideoPlayer.getInstance().resumeMe()
                }
                return true
            }
            else{
                Log.e(TAG, "Already Shown: ${currentDisplayedHUDIdx}")
            }
        }
        catch (e:Exception){
            // Problems such as an index out of range or an unparsable number end up here, and the
            // method then returns false.
            Log.e(TAG, "EXC ${e}")
        }
        return false
    }


    private var lastEmptyAlreadyShown = 0L

    /**
     * Ignores any call made within 1000 ms of the last call that took effect.
     */
    fun emptyAlreadyShown(){
        // To prevent double calling
        if(System.currentTimeMillis() - lastEmptyAlreadyShown < 1000) return
        else{
            Log.d(TAG, "EMPTY ALREADY SHOWN")
            lastEmptyAlreadyShown = System.currentTimeMillis()
        }

        for (hud in analysis) {
            hud.remove("alreadyShown")
        }
    }

    fun startHUDTask(analysis: ArrayList<HashMap<String, Any>>, height:Int, anchor:View){
        Log.i(TAG, "Starting HUDTASK!")
        // Signals the old task but does not wait for it to finish before starting the new one.
        if(hudTask != null){
            Log.i(TAG, "Cancelling running HUDTASK")
            needToStopTask = true
            hudTask = null
        }

        loadAnalysis(analysis, height, anchor)
        // Resets the index so loadHudResources() in the new task starts from the first entry.
        currentDisplayedHUDIdx = 0
        emptyAlreadyShown()

        hudTask = GenericHUDTask()
        hudTask!!.execute(0)
    }

    /**
     * These parser objects are built once and reused for every SVG load.
     */
    private val builder: DocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
    private val transformerFactory: TransformerFactory = TransformerFactory.newInstance()
    private val transformer: Transformer = transformerFactory.newTransformer()

    /**
     * Manage loading of the HUD SVG
     */
    override fun loadHudResources():Boolean{

        try {
            // With no entries it returns false, and the task still goes on polling.
            if(analysis.isEmpty()){
                Log.d(TAG, "HUD Not Loaded..no data to display")
                return false
            }


            val hud = analysis[currentDisplayedHUDIdx]
            // The cast throws when svgsource is missing or is not a String; the catch below
            // handles that.
            var content = hud["svgsource"] as String

            val `is` = InputSource(StringReader("" + content))
            val doc = builder.parse(`is`)

            Log.d(TAG, "Parsing.. ${doc.documentElement.tagName} w ${doc.documentElement.getAttribute("width")} h ${doc.documentElement.getAttribute("width")}")
            // Forces the root svg element to fill the WebView and stretch without keeping its
            // aspect ratio, so it matches the 16:9 layout params.
            if(doc.documentElement.tagName == "svg"){
                if(doc.documentElement.getAttribute("width") != "100%"){
                    doc.documentElement.setAttribute("width", "100%")
                }
                if(doc.documentElement.getAttribute("height") != "100%"){
                    doc.documentElement.setAttribute("height", "100%")
                }
                doc.documentElement.setAttribute("preserveAspectRatio", "none")
            }

            // Transform back to svg
            val source = DOMSource(doc)
            // Uses the original markup length as the writer's starting capacity.
            val writer = StringWriter(content.length)
            val result = StreamResult(writer)

            transformer.transform(source, result)
            content = writer.toString()

            // Loads the SVG hidden. updateAttach() or askToPauseVideo() makes it visible later.
            activity.runOnUiThread{
                hudView!!.visibility = View.INVISIBLE
                (hudView as WebView).loadData("" + content, "image/svg+xml", "utf-8");
            }

            return true
        } catch (e: Exception) {
            Log.e(TAG, "Unable to correctly load analysis.. reason ${e}")
        }
        return false
    }


    override fun shouldShowHUD():Boolean{
        val currentSeek = ElviNorVideoPlayer.getInstance().getCurrentSeek()

        try {
            // Walks the entries in list order, so the first matching entry that has not been shown
            // wins when windows overlap.
            for (entry in analysis.indices) {
                val hud: HashMap<String, Any> = analysis[entry]

                // Uses the same seconds-to-milliseconds conversion as showHUDLayer(), so both
                // methods test the same window.
                val msec = (1000 *("" + hud["position"]).toFloat()).toInt()
                val endMsec = msec + (1000 *("" + hud["duration"]).toFloat()).toInt()

                val show = msec <= currentSeek && currentSeek <= endMsec

                if(show && hud.containsKey("alreadyShown") == false){
                    // Call Pause and Stuff, if the entry stops the video
                    askToPauseVideo(("" + hud["stops"]) == "1")
                    Log.i(TAG, "I'll show HUD $entry Video TS $currentSeek is between $msec and $endMsec")

                    currentDisplayedHUDIdx = entry
                    Log.d(TAG, "Loading new SVG $entry")
                    // Loads the chosen entry's SVG now, because showHUDLayer() reads the same
                    // index right after this method returns true.
                    loadHudResources()

                    return true
                }
            }
        }
        catch (e:Exception){
            Log.e(TAG, "ShouldShowHud Error ${e}")
        }
        return false
    }

}
