/*
 * Turns raw sensor angles into one of four screen orientations and tells a listener when that
 * orientation changes. Each reading passes three gates: system auto-rotate must be on, the last
 * accepted reading must be more than ROTATION_DELAY ms old, and the mapped orientation must differ
 * from the one last reported. The first reading only starts the timer, and readings inside the
 * delay are dropped, not queued. Readings arrive only after enable() is called on the inherited
 * listener.
 */
package com.elvinor.wyvideoplayer.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Reports orientation only while system auto-rotate is on, and accepts at most one reading per
 * ROTATION_DELAY.
 */
public class OrientationManager extends OrientationEventListener {
    private static final String TAG = OrientationManager.class.getSimpleName();

    public enum ScreenOrientation {
        REVERSED_LANDSCAPE,
        LANDSCAPE,
        PORTRAIT,
        REVERSED_PORTRAIT
    }

    public static final int ROTATION_DELAY = 2000;

    /**
     * Null until the first accepted reading, and getScreenOrientation returns it as is.
     */
    private ScreenOrientation screenOrientation;

    /**
     * Integer.MIN_VALUE marks that no reading has been normalized yet.
     */
    private int savedOrientation = Integer.MIN_VALUE;
    /**
     * -1 marks that no event has arrived yet.
     */
    private long lastRotation = -1;

    public interface OrientationListener {
        void onOrientationChange(ScreenOrientation orientation);
    }

    private OrientationListener listener;

    /**
     * This constructor and the next leave listener null, so setListener is needed before any
     * change is reported.
     */
    public OrientationManager(Context context) {
        super(context);
        this.context = context;
    }

    public OrientationManager(Context context, int rate) {
        super(context, rate);
        this.context = context;
    }

    public OrientationManager(Context context, int rate,
                              OrientationListener listener) {
        super(context, rate);
        this.setListener(listener);
        // onOrientationChanged reads context, which every constructor sets.
        this.context = context;
    }

    private Context context;

    @Override
    public void onOrientationChanged(int orientation) {
        if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0)
                == 1) {
            long now = System.currentTimeMillis();
            // The very first event only records the time, so the earliest report comes from an
            // event more than 2000 ms later.
            if (lastRotation == -1) {
                lastRotation = now;
                return;
            }

            if (now - lastRotation > ROTATION_DELAY) {
                lastRotation = now;

                // An unknown orientation of -1, given when the device lies flat, normalizes to 0
                // and so maps to PORTRAIT.
                int orientationInDegrees = normalizeOrientation(orientation);
                if (savedOrientation != orientationInDegrees) {
                    Log.i(TAG, "orientation: " + orientationInDegrees);
                    savedOrientation = orientationInDegrees;
                }

                ScreenOrientation screenOrientation;

                //landscape 270
                if (savedOrientation == 270) {
                    screenOrientation = ScreenOrientation.LANDSCAPE;
                } else if (savedOrientation == 180) {
                    screenOrientation = ScreenOrientation.REVERSED_PORTRAIT;
                } else if (savedOrientation == 90) {
                    screenOrientation = ScreenOrientation.REVERSED_LANDSCAPE;
                } else {
                    screenOrientation = ScreenOrientation.PORTRAIT;
                }

                // The listener fires only on a change, and only while canDetectOrientation reports
                // a usable sensor.
                if (screenOrientation != this.screenOrientation) {
                    this.screenOrientation = screenOrientation;

                    if (listener != null && canDetectOrientation()) {
                        listener.onOrientationChange(this.screenOrientation);
                    }
                }
            }
        }

    }

    public void setListener(OrientationListener listener) {
        this.listener = listener;
    }

    public ScreenOrientation getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * Rounds to the nearest quarter turn, with each 45-degree boundary going to the lower side: 45
     * gives 0, 46 gives 90 and 316 gives 0; the first test also takes every negative value and any
     * value above 315.
     */
    private static int normalizeOrientation(int orientation) {
        if (orientation > 315 || orientation <= 45) {
            return 0;
        }
        if (orientation > 45 && orientation <= 135) {
            return 90;
        }
        if (orientation > 135 && orientation <= 225) {
            return 180;
        }
        if (orientation > 225 && orientation <= 315) {
            return 270;
        }

        throw new RuntimeException(
                "The physics as we know them are no more. Watch out for anomalies.");
    }

    /**
     * Maps Surface rotation constants to degrees; any other value gives 0.
     */
    private static int getRotationInDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
