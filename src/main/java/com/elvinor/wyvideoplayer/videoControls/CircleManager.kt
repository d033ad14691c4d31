/*
 * Shows a timed overlay that darkens the video and cuts a transparent circle at the position given
 * by each CircleInfo. startCircleTask loads the list and dimensions, clears every shown flag and
 * starts a GenericHUDTask. shouldShowHUD picks the first unshown circle whose one-second window
 * contains the player's current seek, asks for a pause and allocates the bitmap. showHUDLayer then
 * draws the hole, holds it for one second, hides it and resumes the player. View and drawing work
 * goes through runOnUiThread, while the one-second wait blocks the calling thread.
 */
package com.elvinor.wyvideoplayer.videoControls

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log
import android.view.View
import android.widget.ImageView

import com.elvinor.wyvideoplayer.R
import com.elvinor.wyvideoplayer.ElviNorVideoPlayer
import com.elvinor.wyvideoplayer.model.CircleInfo

class CircleManager(activity: Activity) : GenericHUDManager(activity) {
    protected override var TAG: String = "CircleManager"
    private var mCircleBitmap: Bitmap? = null
    private var mCircleCanvas: Canvas? = null
    private var circleTask: GenericHUDTask? = null
    private var circles: ArrayList<CircleInfo> = ArrayList()
    /**
     * Index into circles of the entry chosen by shouldShowHUD; showHUDLayer reads its posX and
     * posY.
     */
    private var currentDisplayedHUDIdx: Int = 0
    private var mEraser: Paint = Paint()
    /**
     * Radius as a percentage of the HUD width.
     */
    private val CIRCLERADIUS = 5

    init {
        // hudView is assigned and styled before super.setup() is called.
        hudView = ImageView(activity)
        hudView!!.alpha = 0.6f
        hudView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        hudView!!.setBackgroundColor(Color.TRANSPARENT)
        super.setup()
    }

    private fun loadCircle(circle: ArrayList<CircleInfo>, height: Int, anchor: View) {
        this.circles = circle
        super.loadDimensions(height, anchor)
        mEraser.color = Color.WHITE
        // CLEAR mode makes anything drawn with mEraser reset pixels to fully transparent, which is
        // how the circle becomes a hole in the background fill.
        mEraser.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    override fun loadHudResources(): Boolean {
        try {
            // The bitmap is sized from the current width and height and created on the UI thread;
            // true is returned once the runnable is handed over, not after it has run.
            var r: Runnable = Runnable {
                hudView!!.visibility = View.INVISIBLE
                mCircleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                mCircleCanvas = Canvas(mCircleBitmap!!)
            }
            activity.runOnUiThread(r)
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Unable to correctly load Resources.. reason " + e)
            return false
        }

    }

    override fun shouldShowHUD(): Boolean {
        var currentSeek = ElviNorVideoPlayer.getInstance().currentSeek

        try {
            var i = 0
            for (c in circles) {
                var startTime = c.getStartSecInMillis()
                // Each circle is eligible for one second from its start, inclusive at both ends: a
                // start of 5000 ms matches seeks from 5000 to 6000.
                var endTime = startTime + 1000L
                if (!c.hasShowed() && startTime <= currentSeek && currentSeek <= endTime) {
                    c.setShowed(true)
                    currentDisplayedHUDIdx = i
                    Log.d(TAG, "I\'ll show circles!")
                    askToPauseVideo(true)
                    loadHudResources()
                    return true
                } else if (c.hasShowed() && startTime > currentSeek) {
                    c.setShowed(false)
                }
                i++
            }
        } catch (e: Exception) {
            Log.e(TAG, "ShouldShowHud Error " + e)
        }

        return false
    }

    override fun showHUDLayer(): Boolean {

        try {
            askToPauseVideo(true)

            // Circle positions are percentages of the HUD size
            var fraction: Float = width / 100f
            // With width 800, height 450, posX 50 and posY 20: radius is 40, x = 20 + 8*50 = 420
            // and y = 20 + 4.5*20 = 110. Both axes use the width-based radius and offset.
            var radius = CIRCLERADIUS * width / 100f
            var xCord: Float = radius / 2f + fraction * circles.get(currentDisplayedHUDIdx).posX
            fraction = height / 100f
            var yCord: Float = radius / 2f + fraction * circles.get(currentDisplayedHUDIdx).posY

            var r: Runnable = Runnable {
                // Clears the bitmap, fills it with hud_circle_bg, then punches the circle out with
                // mEraser before showing it stretched over the view.
                mCircleBitmap!!.eraseColor(Color.TRANSPARENT)
                mCircleCanvas!!.drawColor(activity.getResources().getColor(R.color.hud_circle_bg))
                mCircleCanvas!!.drawCircle(xCord, yCord, radius, mEraser)
                mCircleCanvas!!.drawBitmap(mCircleBitmap!!, 0f, 0f, null)
                (hudView as ImageView).setImageBitmap(mCircleBitmap)
                (hudView as ImageView).setScaleType(ImageView.ScaleType.FIT_XY)
                hudView!!.visibility = View.VISIBLE
            }
            activity.runOnUiThread(r)
            try {
                // Keeps the overlay up for one second by blocking the calling thread; the drawing
                // above still runs on the UI thread.
                Thread.sleep(1000L)
            } catch (eT: Exception) {
                Log.e(TAG, "Failed to pause Thread ")
            }

            Log.d(TAG, "ENDED WAIT..continue.. ")
            hideHUDLayer()
            // Resume is posted only after hideHUDLayer has returned.
            r = Runnable { ElviNorVideoPlayer.getInstance().resumeMe() }
            activity.runOnUiThread(r)
            return true
        } catch (e: Exception) {
            Log.e(TAG, "EXC " + e)
            return false
        }


    }


    fun emptyAlreadyShown() {
        Log.d(TAG, "EMPTY ALREADY SHOWN")
        for (c in circles) {
            c.setShowed(false)
        }
    }

    fun startCircleTask(circle: ArrayList<CircleInfo>, height: Int, anchor: View) {
        Log.i(TAG, "Starting CircleTASK! H: " + height)
        if (circleTask != null) {
            Log.i(TAG, "Cancelling running CircleTask")
            // Signals the old task through needToStopTask and drops its reference; a new task
            // replaces it below.
            needToStopTask = true
            circleTask = null
        }
        loadCircle(circle, height, anchor)
        // Resetting the index and every shown flag lets all circles of the new list fire again.
        currentDisplayedHUDIdx = 0
        emptyAlreadyShown()
        circleTask = GenericHUDTask()
        circleTask!!.execute(0)
    }


}
