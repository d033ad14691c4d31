/*
 * Keeps an overlay view inside a horizontal LinearLayout wrapped in a ScrollView, sizes it for
 * windowed or fullscreen playback, and attaches it to the parent of an anchor view. A subclass
 * assigns hudView before calling setup(), then calls loadDimensions() so lastAnchor and the three
 * layout params are ready before GenericHUDTask starts. The task loads resources once on a
 * background thread, then every 8 ms asks shouldShowHUD(). When that is true it reattaches the HUD
 * on the UI thread and runs showHUDLayer() on the background thread; otherwise it hides a visible
 * HUD. release() only sets needToStopTask, which the loop checks once per pass.
 */
package com.elvinor.wyvideoplayer.videoControls

import android.app.Activity
import android.os.AsyncTask
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import com.elvinor.wyvideoplayer.ElviNorVideoPlayer
import com.elvinor.wyvideoplayer.utils.WyVideoUtils

abstract class GenericHUDManager (
    protected val activity:Activity
 ) {

    protected open var TAG = "GenericHUDManager"

    protected var hudView : View? = null

    private val scroll    : ScrollView = ScrollView(activity)
    private val linearLayout : LinearLayout = LinearLayout(activity)

    protected var needToStopTask : Boolean = false
    protected var screenWidth : Int = 0
    protected var screenHeight : Int = 0
    protected var height : Int = 0
    protected var width : Int = 0

    protected var fullScreenLayout : LinearLayout.LayoutParams = LinearLayout.LayoutParams(0,0)
    protected var fullScreenBlackBarsLayout : LinearLayout.LayoutParams = LinearLayout.LayoutParams(0,0)
    protected var windowScreenLayout : LinearLayout.LayoutParams = LinearLayout.LayoutParams(0,0)

    /**
     * Call once, after hudView is assigned. A ScrollView accepts a single direct child, so a
     * second call would fail when it adds linearLayout again.
     */
    protected fun setup(){
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.addView(hudView)
        scroll.addView(linearLayout)

        screenWidth = WyVideoUtils.getScreenWidth(activity)
        screenHeight = WyVideoUtils.getScreenHeight(activity)
    }

    protected fun loadDimensions(videoHeight:Int, anchor:View){
        // Derives a 16:9 width from the video height, so a videoHeight of 540 gives a width of
        // 960.
        width = videoHeight*16/9
        height = videoHeight

        // A negative margin centres a HUD that is wider than the screen. For example, with width
        // 960 and screenWidth 720 the margin is -120.
        val marginLeft = -(width - screenWidth)/2

        Log.d(TAG, "Loading Dimensions $width $height")
        windowScreenLayout = LinearLayout.LayoutParams(width,height)
        windowScreenLayout.marginStart = marginLeft
        windowScreenLayout.leftMargin = marginLeft

        // Swaps the measured screen dimensions, so the fullscreen HUD is screenHeight wide and
        // screenWidth tall.
        fullScreenLayout = LinearLayout.LayoutParams(screenHeight,screenWidth)
        fullScreenLayout.marginStart = 0
        fullScreenLayout.leftMargin = 0

        // Builds a 16:9 box whose height is screenWidth and centres it across screenHeight. For
        // example, with screenWidth 1080 and screenHeight 2340, blackWidth is 1920 and the margin
        // is 210.
        val blackWidth = screenWidth*16/9
        val blackMargin = (screenHeight - blackWidth)/2
        fullScreenBlackBarsLayout = LinearLayout.LayoutParams(blackWidth,screenWidth)
        fullScreenBlackBarsLayout.marginStart = blackMargin
        fullScreenBlackBarsLayout.leftMargin = blackMargin

        Log.d(TAG, "BlackBars $blackWidth vs $screenHeight and $screenWidth vs $screenWidth pos $blackMargin")
        lastAnchor = anchor
    }

    protected var lastAnchor : View? = null

    /**
     * Must run on the UI thread. anchor's parent must be a ViewGroup, because the cast throws
     * otherwise.
     */
    fun updateAttach(anchor:View, isFullScreen:Boolean){
        val outerView = anchor.parent as ViewGroup

        // Detaches scroll from any earlier parent first, because addView throws when a view
        // already has a parent.
        if(scroll.parent != null){
            (scroll.parent as ViewGroup).removeView(scroll)
        }

        if(isFullScreen){
            scroll.layoutParams = ViewGroup.MarginLayoutParams(screenHeight,screenWidth)

            if(ElviNorVideoPlayer.getInstance().isBlackBarsFullScreen()){
                Log.d(TAG, "Attaching HUD Fullscreen (Bande Nere)")
                hudView!!.layoutParams = fullScreenBlackBarsLayout
            }
            else{
                Log.d(TAG, "Attaching HUD Fullscreen")
                hudView!!.layoutParams = fullScreenLayout
            }
        }
        else{
            Log.d(TAG, "Attaching HUD WindowScreen $screenWidth $height")
            scroll.layoutParams = ViewGroup.MarginLayoutParams(screenWidth,height)
            hudView!!.layoutParams = windowScreenLayout
        }
        hudView!!.visibility = View.VISIBLE
        outerView.addView(scroll)
    }

    /**
     * Posts to the UI thread, so background code can call it.
     */
    protected fun askToPauseVideo(stoppedVideo: Boolean){
        activity.runOnUiThread {
            hudView!!.visibility = View.VISIBLE
            if(stoppedVideo){
                ElviNorVideoPlayer.getInstance().pauseNoVideoControls()
            }
        }
    }

    protected fun hideHUDLayer(){
        activity.runOnUiThread {
            hudView!!.visibility = View.INVISIBLE

            if(scroll.parent != null){
                (scroll.parent as ViewGroup).removeView(scroll)
            }
        }
    }

    /**
     * Only raises the flag. The loop ends after its current pass, which may include a long
     * showHUDLayer() call.
     */
    fun release(){
        needToStopTask = true
    }

    protected inner class GenericHUDTask : AsyncTask<Int, Void, Int>(){

        override fun doInBackground(vararg p0: Int?): Int {
            loadHudResources()
            do {
                try {
                    Thread.sleep(8) 
                }
                catch (e:Exception){/*Nothing to do on Exception*/}

                if(shouldShowHUD()){
                    activity.runOnUiThread {
                        // Needs lastAnchor, which only loadDimensions() sets.
                        updateAttach(lastAnchor!!, ElviNorVideoPlayer.getInstance().amIReallyFullScreenNow())
                    }
                    // Runs on this background thread and may block it while an entry is displayed.
                    showHUDLayer()
                }
                else{
                    if(hudView!!.visibility == View.VISIBLE){
                        Log.d(TAG, "FORCING HIDE HUD")
                        hideHUDLayer()
                    }
                }
            }while (needToStopTask == false)
            // Clears the flag once the loop exits, so the field reads false again afterwards.
            needToStopTask = false
            Log.d(TAG, "HUDTASK COMPLETED")
            return 1
        }

        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
            Log.d(TAG, "HUDTASK FINISHED")
        }
    }


    protected abstract fun shouldShowHUD():Boolean
    protected abstract fun loadHudResources():Boolean
    protected abstract fun showHUDLayer():Boolean


}
