/*
 * Draws a field bitmap stretched over the view and lets the user toggle eleven player roles by
 * tapping rectangles laid out in percent of the view size, tinting each picked one. onTouch
 * converts a tap to percent using the size that the last onDraw stored in dest. checkCollision
 * then toggles the matching role index in pickedRects, and the view redraws. positionsSelected and
 * positionsSelectedAsStrings expand the picked roles into zone names through PlayerPositions, and
 * selectPosition maps zone names back to roles to restore a selection.
 */
package com.elvinor.scar.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elvinor.scar.controls.events.PickPlayerListener;
import com.elvinor.scar.utils.BitmapCache;
import com.elvinor.scar.utils.PlayerPositions;
import com.elvinor.scar.utils.Scar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class PickPlayerRole extends View implements View.OnTouchListener {

    private static final String TAG = "PICKPLAYER";
    private Bitmap field;
    private Rect fieldRect;
    /**
     * Hit areas in percent (0 to 100) of width and height, indexed like idxToRole. Area 1 encloses
     * area 0, and because checkCollision scans in index order, a tap inside area 0 picks role 0.
     */
    private final RectF[] areas = new RectF[11];
    private Rect dest = new Rect(0, 0, 0, 0);
    /**
     * Picked role indexes in the order they were tapped; the zone lists returned by the positions
     * methods keep this order.
     */
    private ArrayList<Integer> pickedRects = new ArrayList<Integer>();
    /**
     * Area 1 minus area 0, split into three rectangles. They are used only to draw role 1, so its
     * tint does not cover area 0.
     */
    RectF[] areaTwo = new RectF[3];

    PickPlayerListener playerRoleListener;
    PlayerPositions playerPositions = new PlayerPositions();

    private boolean isReadOnly = false;

    public PickPlayerRole(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(178, 0, 233, 177));

        areas[0] = new RectF(0, 39, 7, 62.5f);
        areas[1] = new RectF(0, 26, 33, 75f);
        areas[2] =  new RectF(0, 0, 33, 26f);
        areas[3] = new RectF(0, 75f, 33, 100f);
        areas[4] = new RectF(33, 26, 66, 75);
        areas[5] = new RectF(33, 0f, 75, 26);
        areas[6] = new RectF(33, 75, 75, 100);
        areas[7] = new RectF(66, 26, 75, 75f);
        areas[8] = new RectF(75, 0f, 100, 26f);
        areas[9] = new RectF(75, 76, 100, 100);
        areas[10] = new RectF(75, 26,100, 76);

        areaTwo[0] = new RectF(0, 26, 33, 39);
        areaTwo[1] = new RectF(7, 39, 33, 62.5f);
        areaTwo[2] = new RectF(0, 62.5f, 33, 75f);

        setupFieldBitmap();
        this.setOnTouchListener(this);
    }

    public void setupFieldBitmap() {
        field =  BitmapCache.INSTANCE.getPickPlayerField(this.getResources());

        if (field != null)
            fieldRect = new Rect(0, 0, field.getWidth(), field.getHeight());
    }

    public void setPlayerRoleListener(PickPlayerListener listener) {
        this.playerRoleListener = listener;
    }

    public void setReadOnly() {
        this.isReadOnly = true;
    }

    private boolean checkCollision(int x, int y) {
        if (playerRoleListener == null) {
            Log.w(TAG, "We can't change any position if playerrolelistener is not available.");
            return false;
        }

        // A hit that is already in the list is removed by its list position, found with getIdxFor,
        // because remove(int) takes a position rather than a value; otherwise the hit is appended.
        // Only the first matching area counts.
        for (int i=0; i<areas.length; i++) {
            RectF area = areas[i];
            if (area.contains(x, y)) {
                int idx;
                if ((idx =getIdxFor(i)) != -1) {
                    pickedRects.remove(idx);
                } else
                    pickedRects.add(i);

                playerRoleListener.onSelectedAreaUpdated();
                return true;
            }

        }

        return false;

    }

    private int getIdxFor(Integer idx) {
        for (int j=0; j<pickedRects.size(); j++) {
            if (pickedRects.get(j).equals(idx))
                return j;
        }

        return -1;
    }

    public ArrayList<String> positionsSelectedAsStrings() {
        ArrayList<String> positions = new ArrayList<>();

        for (Integer idx : pickedRects) {
            JSONArray zone = playerPositions.getZoneFromPosition(idxToRole[idx]);

            // A JSONException on one entry is logged and that entry is skipped; the rest are still
            // added.
            for (int i = 0; i<zone.length(); i++) {
                try {
                    positions.add((String)zone.getString(i));
                } catch (JSONException e) {
                    Log.e(TAG, "error parsing.." + idx);
                }
            }
        }

        return positions;

    }

    public JSONArray positionsSelected() {
        JSONArray positions = new JSONArray();

        for (Integer idx : pickedRects) {
            JSONArray zone = playerPositions.getZoneFromPosition(idxToRole[idx]);

            for (int i = 0; i<zone.length(); i++) {
                try {
                    positions.put(zone.getString(i));
                } catch (JSONException e) {
                    Log.e(TAG, "error parsing.." + idx);
                }
            }
        }

        return positions;
    }

    public void selectPosition(JSONArray positions) {

        Set<String> positionNames = new HashSet<>();

        HashMap<String, String> zoneToPositionMap = playerPositions.getPositionFromZone();
        // Cleared before parsing, so a parse failure returns with nothing picked.
        pickedRects.clear();

        // be sure to process all the passed positions
        for (int i = 0; i<positions.length(); i++) {
            try {
                // A zone missing from the map yields null. roleToIdx cannot match null, so the
                // second loop logs it and skips it.
                String position = zoneToPositionMap.get(positions.getString(i));
                positionNames.add(position);
            } catch (Exception e) {
                Log.e(TAG, "Errors parsing positions.");
                return;
            }
        }

        // each player role is added once, however many of its zones were passed
        for (String role : positionNames) {
            int idx = roleToIdx(role);

            if (idx == -1) {
                Log.e(TAG, "Error finding positions!");
                continue;
            }

            pickedRects.add(idx);
        }

    }

    String[] idxToRole = {
            "Goalkeeper", "CentralDef", "LeftDef", "RightDef", "CentralMid", "LeftMid", "RightMid", "AttMid", "LeftOff", "RightOff", "Attack"
    };

    public int roleToIdx(String role) {

        for (int i = 0; i<idxToRole.length; i++)
            if (idxToRole[i].equals(role))
                return i;

        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // dest is the only place the view size is recorded, and both convertRectPercToPixel and
        // onTouch read it.
        dest.set(0, 0, getWidth(), getHeight());

        canvas.drawBitmap(field, fieldRect, dest, null);

        if (!pickedRects.isEmpty()) {
            for (int k = 0; k<pickedRects.size(); k++) {
                Integer rectIndex =pickedRects.get(k);

                if (rectIndex == 1)  {
                    for (RectF wb : areaTwo) {
                        cloneAreaTwo.set(wb);

                        convertRectPercToPixel(cloneAreaTwo);
                        canvas.drawRect(cloneAreaTwo, paint);
                    }
                }
                else {
                    theRect.set(areas[rectIndex]);
                    convertRectPercToPixel(theRect);
                    canvas.drawRect(theRect, paint);
                }
            }
        }

    }
    /**
     * Field initializers run before the constructor body, so paint is ready when the constructor
     * sets its style and colour, even though it is declared down here.
     */
    Paint paint = new Paint();
    RectF cloneAreaTwo = new RectF(0, 0, 0, 0);
    RectF theRect = new RectF(0, 0, 0, 0);

    /**
     * Scales the rectangle in place, which is why callers copy into theRect or cloneAreaTwo first
     * and the percent tables stay untouched. Example: with dest at 400×600, areas[4] (33, 26, 66,
     * 75) becomes left 132, top 156, right 264, bottom 450.
     */
    private void convertRectPercToPixel(RectF rect) {
        rect.top = (dest.height() * rect.top / 100);
        rect.left = (dest.width() * rect.left / 100);
        rect.bottom = (dest.height() * rect.bottom / 100);
        rect.right = (dest.width() * rect.right / 100);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Focus is cleared on every touch, even in read-only mode.
        if (Scar.getInstance() != null && Scar.getInstance().getCurrentFocus() != null)
            Scar.getInstance().getCurrentFocus().clearFocus();
        if (isReadOnly) return false;

        // Consuming ACTION_DOWN is what lets the view receive the matching ACTION_UP. A toggle
        // happens only on release, and every other action is declined.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        } else if  (!(event.getAction() == MotionEvent.ACTION_UP)) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        // Example: in a 400×600 view, a release at (20, 300) becomes (5, 50). After truncation to
        // int it falls inside areas[0] and toggles role 0.
        x = x / dest.width() * 100;
        y = y / dest.height() * 100;
        Log.d("Converted POINT ", "x " + x + "y" + y);

        checkCollision((int)x, (int)y);
        invalidate();

        return false;
    }
}
