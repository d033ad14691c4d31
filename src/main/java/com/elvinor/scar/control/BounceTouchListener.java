/*
 * Drags a view downward when its content is at the top, following half the finger's travel,
 * optionally capped, and animates it back to 0 on release, reporting every translation to the
 * listener. downY, taken at the press, and the pulling flag are its only state; pulling decides
 * whether the release is consumed.
 */
package com.elvinor.scar.control;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pulling the view down past its top moves it with the finger (at half the distance) and reports
 * the translation; letting go brings it back. A scrolled view passes its touches on.
 */
public class BounceTouchListener implements View.OnTouchListener {
    public interface OnTranslateListener {
        void onTranslate(float translation);
    }

    private final View view;
    private final OnTranslateListener listener;
    private int maxAbsTranslation = -1;
    private float downY;
    private boolean pulling;

    private BounceTouchListener(View view, OnTranslateListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public static BounceTouchListener create(View view, OnTranslateListener listener) {
        return new BounceTouchListener(view, listener);
    }

    /** The largest translation, in pixels; negative for none. */
    public void setMaxAbsTranslation(int maxAbsTranslation) {
        this.maxAbsTranslation = maxAbsTranslation;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The raw screen coordinate keeps the reference steady while the view itself
                // moves.
                downY = event.getRawY();
                pulling = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Example: a finger 80 px below the press gives a translation of 40.
                float translation = (event.getRawY() - downY) / 2;
                // While the view can still scroll up, or the drag goes upward, the touch is passed
                // on so the view scrolls normally.
                if (view.canScrollVertically(-1) || translation <= 0) {
                    return false;
                }
                if (maxAbsTranslation >= 0) {
                    // Example: a cap of 30 turns a translation of 40 into 30.
                    translation = Math.min(translation, maxAbsTranslation);
                }
                pulling = true;
                view.setTranslationY(translation);
                listener.onTranslate(translation);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    // The listener gets the shrinking translation on each animation frame until it
                    // reaches 0.
                    view.animate().translationY(0).setUpdateListener(a -> listener.onTranslate(view.getTranslationY())).start();
                    pulling = false;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
