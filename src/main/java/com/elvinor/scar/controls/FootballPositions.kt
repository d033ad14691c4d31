/*
 * Draws a football pitch bitmap and fills grid cells of named positional zones over it. The zone
 * table is a JSON grid parsed once into companion state, so every instance shares the background,
 * paint, grid size and zones. Callers pass zone names to computeCoords, which builds a set of
 * cells, and onDraw scales each cell to the view's size and fills it. onMeasure sizes the view to
 * the bitmap, so cells line up with the pitch image.
 */
package com.elvinor.scar.controls

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.elvinor.scar.utils.BitmapCache
import org.json.JSONArray
import org.json.JSONObject

class FootballPositions(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * Shared by all instances and filled by the first constructor; zones == null marks the table
     * as not yet loaded.
     */
    companion object {
        private var mybackground: Bitmap? = null
        private val zoneColor = Paint()
        private var cols: Int = 0
        private var rows: Int = 0
        private var zones: JSONObject? = null
    }

    /**
     * A 15-column by 9-row grid; each zone lists its cells as [column, row] pairs, with Goalkeeper
     * in column 0 and the Left and Right zones in rows 0-1 and 7-8. Only "area" is read here, and
     * "NoArea" has no cells, so asking for it highlights nothing.
     */
    private val fieldAreas:String ="""
        {
    "cols": 15,
    "rows": 9,
    "zones": { 
        "Goalkeeper": {
            "area": [
                [ 0, 3 ],
                [ 0, 4 ],
                [ 0, 5 ]
            ]
        },
        "CentralDef": {
            "detailed": true,
            "area": [
                [ 0, 2 ], [ 1, 2 ], [ 2, 2 ], [ 3, 2 ], [ 4, 2 ],
                          [ 1, 3 ], [ 2, 3 ], [ 3, 3 ], [ 4, 3 ],
                          [ 1, 4 ], [ 2, 4 ], [ 3, 4 ], [ 4, 4 ],
                          [ 1, 5 ], [ 2, 5 ], [ 3, 5 ], [ 4, 5 ],
                [ 0, 6 ], [ 1, 6 ], [ 2, 6 ], [ 3, 6 ], [ 4, 6 ]
            ]
        },
        "LeftDef": {
            "detailed": true,
            "area": [
                [ 0, 0 ], [ 1, 0 ], [ 2, 0 ], [ 3, 0 ], [ 4, 0 ],
                [ 0, 1 ], [ 1, 1 ], [ 2, 1 ], [ 3, 1 ], [ 4, 1 ]
            ]
        },
        "RightDef": {
            "detailed": true,
            "area": [
                [ 0, 7 ], [ 1, 7 ], [ 2, 7 ], [ 3, 7 ], [ 4, 7 ],
                [ 0, 8 ], [ 1, 8 ], [ 2, 8 ], [ 3, 8 ], [ 4, 8 ]
            ]
        },
        "CentralMid": {
            "detailed": true,
            "area": [
                [ 5, 2 ], [ 6, 2 ], [ 7, 2 ], [ 8, 2 ], [ 9, 2 ],
                [ 5, 3 ], [ 6, 3 ], [ 7, 3 ], [ 8, 3 ], [ 9, 3 ],
                [ 5, 4 ], [ 6, 4 ], [ 7, 4 ], [ 8, 4 ], [ 9, 4 ],
                [ 5, 5 ], [ 6, 5 ], [ 7, 5 ], [ 8, 5 ], [ 9, 5 ],
                [ 5, 6 ], [ 6, 6 ], [ 7, 6 ], [ 8, 6 ], [ 9, 6 ]
            ]
        },
        "LeftMid": {
            "detailed": true,
            "area": [
                [ 5, 0 ], [ 6, 0 ], [ 7, 0 ], [ 8, 0 ], [ 9, 0 ], [ 10, 0 ],
                [ 5, 1 ], [ 6, 1 ], [ 7, 1 ], [ 8, 1 ], [ 9, 1 ], [ 10, 1 ]
            ]
        },
        "RightMid": {
            "detailed": true,
            "area": [
                [ 5, 7 ], [ 6, 7 ], [ 7, 7 ], [ 8, 7 ], [ 9, 7 ], [ 10, 7 ],
                [ 5, 8 ], [ 6, 8 ], [ 7, 8 ], [ 8, 8 ], [ 9, 8 ], [ 10, 8 ]
            ]
        },
        "AttMid": {
            "detailed": true,
            "area": [
                [ 10, 2 ],
                [ 10, 3 ],
                [ 10, 4 ],
                [ 10, 5 ],
                [ 10, 6 ]
            ]
        },
        "LeftOff": {
            "detailed": true,
            "area": [
                [ 11, 0 ], [ 12, 0 ], [ 13, 0 ], [ 14, 0 ],
                [ 11, 1 ], [ 12, 1 ], [ 13, 1 ], [ 14, 1 ]
            ]
        },
        "RightOff": {
            "detailed": true,
            "area": [
                [ 11, 7 ], [ 12, 7 ], [ 13, 7 ], [ 14, 7 ],
                [ 11, 8 ], [ 12, 8 ], [ 13, 8 ], [ 14, 8 ]
            ]
        },
        "Attack": {
            "detailed": true,
            "area": [
                [ 11, 2 ], [ 12, 2 ], [ 13, 2 ], [ 14, 2 ],
                [ 11, 3 ], [ 12, 3 ], [ 13, 3 ], [ 14, 3 ],
                [ 11, 4 ], [ 12, 4 ], [ 13, 4 ], [ 14, 4 ],
                [ 11, 5 ], [ 12, 5 ], [ 13, 5 ], [ 14, 5 ],
                [ 11, 6 ], [ 12, 6 ], [ 13, 6 ], [ 14, 6 ]
            ]
        },
        "NoArea": {
            "area": []
        }

    }
}
    """

    /**
     * A HashSet, so a cell requested more than once is stored and painted once.
     */
    private var listOfCoords = HashSet<Point>(1)
    private val temporaryRect = RectF(0f, 0f, 0f, 0f)

    /**
     * Replaces the highlighted cells with the union of the named zones' cells; unknown names are
     * skipped, and an empty list clears every highlight. Only the set changes here, and the new
     * cells show on the next onDraw.
     */
    fun computeCoords(whichAreas: ArrayList<String>) {

        listOfCoords.clear()
        if( whichAreas.isEmpty())
            return;

        for (areaName: String in whichAreas) {
            if (zones!!.has(areaName)) {
                val coords = zones!!.getJSONObject(areaName).getJSONArray("area")
                val length = coords.length()
                for (n in 0 until length) {
                    val pt = coords.getJSONArray(n)
                    // JSONArray.get returns the table's whole numbers as Int, so the cast holds; a
                    // fractional coordinate would throw ClassCastException.
                    val pointX = pt.get(0) as Int
                    val pointY = pt.get(1) as Int
                    listOfCoords.add(Point(pointX, pointY))
                }
            }
        }
    }

    init {
        // Later instances skip this and reuse the first one's bitmap, paint and parsed table;
        // alpha 200 of 255 lets the pitch show through the fill.
        if (zones == null) {
            mybackground = BitmapCache.getFootballPositions(resources)

            zoneColor.color = Color.parseColor("#00E9B1")
            zoneColor.alpha = 200

            val obj: JSONObject = JSONObject(fieldAreas)
            cols = obj.getInt("cols")
            rows = obj.getInt("rows")
            zones = obj.getJSONObject("zones")
        }
    }

    /**
     * Ignores the parent's measure specs and always reports the bitmap's pixel size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(mybackground!!.width, mybackground!!.height)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawBitmap(mybackground!!, 0f, 0f, null)
        if( listOfCoords.isEmpty())
            return;

        val width = this.width.toFloat()
        val height = this.height.toFloat()
        // On a 300 x 180 view each cell is 20 x 20, so cell (10, 4) fills the rectangle from (200,
        // 80) to (220, 100).
        val wx = width / cols
        val wy = height / rows

        // temporaryRect is reused for every cell, so drawing allocates no rectangles.
        val it = listOfCoords.iterator()
        while (it.hasNext()) {
            val pt = it.next()
            temporaryRect.set(pt.x * wx, pt.y * wy, (pt.x * wx) + wx, (pt.y * wy) + wy)
            canvas.drawRect(temporaryRect, zoneColor)
        }
    }
}
