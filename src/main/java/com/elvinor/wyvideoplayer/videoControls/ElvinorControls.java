/*
 * A horizontal, centred bar on a translucent black background holding three text buttons, exposed
 * as public fields so callers attach their own listeners. hideForDrawing takes the bar out of
 * layout entirely (GONE, not INVISIBLE) and showFromDrawing brings it back.
 */
package com.elvinor.wyvideoplayer.videoControls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

/** The player's buttons over the video: play or pause, full screen, draw on the frame. */
public class ElvinorControls extends LinearLayout {
    public final Button playPause;
    public final Button fullScreen;
    public final Button draw;

    public ElvinorControls(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.argb(120, 0, 0, 0));
        // Creation order sets the buttons' left-to-right order.
        playPause = add("Pause");
        fullScreen = add("Full screen");
        draw = add("Draw");
    }

    private Button add(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        addView(button);
        return button;
    }

    public void hideForDrawing() {
        setVisibility(GONE);
    }

    public void showFromDrawing() {
        setVisibility(VISIBLE);
    }
}
