/*
 * Animates a view's alpha over the given duration, from 0 to 1 when show is true and from 1 to 0
 * otherwise. A view being shown is made visible as soon as the animation is built, before it
 * starts.
 */
package com.elvinor.wyvideoplayer.videoControls;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Fades a bar in (shown at once) or out (hidden at the end). */
public class BottomViewHideShowFadeAnimation extends Animation {
    private final View view;
    private final boolean show;

    public BottomViewHideShowFadeAnimation(View view, boolean show, int durationMs) {
        this.view = view;
        this.show = show;
        setDuration(durationMs);
        if (show) {
            view.setVisibility(View.VISIBLE);
        }
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view's own alpha is set back to 1 before the final visibility, so a
                // faded-out view ends INVISIBLE but opaque for its next show.
                view.setAlpha(1f);
                view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.setAlpha(show ? interpolatedTime : 1 - interpolatedTime);
    }
}
