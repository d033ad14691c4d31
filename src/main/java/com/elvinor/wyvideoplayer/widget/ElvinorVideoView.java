/*
 * Extends VideoView so the player can reach its rotation listener and control bar and grab the
 * frame now on screen. setVideoURI remembers the URI before handing it to VideoView. getBitmap
 * later opens that same URI in its own MediaMetadataRetriever to pull the frame at the current
 * playback position, releasing the retriever whatever happens.
 */
package com.elvinor.wyvideoplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.VideoView;

import com.elvinor.wyvideoplayer.utils.OrientationManager;
import com.elvinor.wyvideoplayer.videoControls.ElvinorControls;

import java.util.HashMap;

/** The video surface: Android's VideoView, with its controls and the frame now shown. */
public class ElvinorVideoView extends VideoView {
    /** Who follows the screen's rotation for the player. */
    public interface ChangeScreenModeListener {
        void setOrientationManagerEnabled(boolean enabled);

        OrientationManager.ScreenOrientation getScreenOrientation();
    }

    private final ChangeScreenModeListener changeScreenModeListener;
    private final ElvinorControls controls;
    private Uri uri;

    public ElvinorVideoView(Context context, ChangeScreenModeListener listener, ElvinorControls controls) {
        super(context);
        this.changeScreenModeListener = listener;
        this.controls = controls;
    }

    @Override
    public void setVideoURI(Uri uri) {
        // Kept so getBitmap can reopen the same source; until a URI has been set, getBitmap
        // returns null.
        this.uri = uri;
        super.setVideoURI(uri);
    }

    public ChangeScreenModeListener getChangeScreenModeListener() {
        return changeScreenModeListener;
    }

    public ElvinorControls getElvinorControls() {
        return controls;
    }

    /** The frame at the current position, or null when it can't be had. */
    public Bitmap getBitmap() {
        if (uri == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.toString(), new HashMap<>());
            // getCurrentPosition is in milliseconds and getFrameAtTime takes microseconds, so 2500
            // ms becomes 2,500,000 µs; with no option given the retriever picks a sync frame near
            // that time.
            return retriever.getFrameAtTime(getCurrentPosition() * 1000L);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing held
            }
        }
    }
}
