/*
 * Singleton that owns one black FrameLayout holding a video view and a controls bar. firstInit
 * must come first, because it sets the activity and the orientation manager. rebuildPlayer then
 * creates fresh views. play slots the frame in right after the anchor view and hides the anchor.
 * Full screen moves the frame into the window's decor view, and leaving full screen moves it back
 * beside the anchor. Landscape orientation reports enter full screen and other reports leave it.
 */
package com.elvinor.wyvideoplayer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.elvinor.wyvideoplayer.drawing.DrawingFragment;
import com.elvinor.wyvideoplayer.interfaces.VideoPlayerBehaviourHandler;
import com.elvinor.wyvideoplayer.utils.OrientationManager;
import com.elvinor.wyvideoplayer.utils.WyVideoUtils;
import com.elvinor.wyvideoplayer.videoControls.ElvinorControls;
import com.elvinor.wyvideoplayer.widget.ElvinorVideoView;

/**
 * The one video player of the app: plays a clip over an anchor view, in its place or full screen
 * (also when the phone turns to landscape), and hands the frame to the drawing screen.
 */
public class ElviNorVideoPlayer implements ElvinorVideoView.ChangeScreenModeListener, OrientationManager.OrientationListener {
    /**
     * The shared instance keeps the activity passed to firstInit, and a later call to firstInit
     * replaces it.
     */
    private static ElviNorVideoPlayer instance;
    private AppCompatActivity activity;
    private ElvinorVideoView videoView;
    private ElvinorControls controls;
    private FrameLayout frame;
    private VideoPlayerBehaviourHandler behaviourHandler;
    private OrientationManager orientationManager;
    /**
     * The last orientation the OrientationManager reported. It stays portrait until the first
     * report arrives.
     */
    private OrientationManager.ScreenOrientation orientation = OrientationManager.ScreenOrientation.PORTRAIT;
    /**
     * Remembered so that leaveFullscreen can put the frame back in the anchor's slot.
     */
    private View anchor;
    private boolean fullScreen;
    private int behaviour;

    public static synchronized ElviNorVideoPlayer getInstance() {
        if (instance == null) {
            instance = new ElviNorVideoPlayer();
        }
        return instance;
    }

    /**
     * Must be called before rebuildPlayer, which needs the activity and enables
     * orientationManager.
     */
    public void firstInit(AppCompatActivity activity) {
        this.activity = activity;
        orientationManager = new OrientationManager(activity, android.hardware.SensorManager.SENSOR_DELAY_NORMAL, this);
    }

    public void loadBehaviour(int behaviour) {
        this.behaviour = behaviour;
    }

    public void setVideoPlayerBehaviourHandler(VideoPlayerBehaviourHandler handler) {
        behaviourHandler = handler;
    }

    /** A new video view and controls, for a new playlist. */
    public void rebuildPlayer() {
        // Stops the old playback and detaches the old frame before new views are built, so the old
        // views leave the layout.
        stopMe();
        controls = new ElvinorControls(activity);
        videoView = new ElvinorVideoView(activity, this, controls);
        frame = new FrameLayout(activity);
        frame.setBackgroundColor(0xFF000000);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT: the video fills the frame while the controls
        // bar hugs the bottom edge.
        frame.addView(videoView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        frame.addView(controls, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        controls.playPause.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
                controls.playPause.setText("Play");
            } else {
                resumeMe();
            }
        });
        controls.fullScreen.setOnClickListener(v -> {
            if (fullScreen) {
                leaveFullscreen();
            } else {
                enterFullscreen();
            }
        });
        controls.draw.setOnClickListener(v -> {
            // Pauses without changing the play button's label before the drawing fragment takes
            // the current frame.
            pauseNoVideoControls();
            activity.getSupportFragmentManager().beginTransaction().add(DrawingFragment.newInstance(videoView), "drawing").commit();
        });
        // Orientation listening starts with each new player and is turned off again in stopMe.
        orientationManager.enable();
    }

    public ElvinorVideoView getVideoView() {
        return videoView;
    }

    /** Plays the url in the anchor's place; the listeners hear its end and its failure. */
    public void play(String url, View anchor, MediaPlayer.OnCompletionListener onCompletion, MediaPlayer.OnErrorListener onError) {
        // The frame is attached only when it has no parent. For the next clip of a playlist it
        // stays where it is, full screen included, and only the source changes.
        if (frame.getParent() == null) {
            this.anchor = anchor;
            ViewGroup parent = (ViewGroup) anchor.getParent();
            // Inserting right after the anchor with the anchor's own layout params lets the frame
            // take the anchor's exact slot once the anchor is GONE.
            parent.addView(frame, parent.indexOfChild(anchor) + 1, anchor.getLayoutParams());
            anchor.setVisibility(View.GONE);
        }
        videoView.setOnCompletionListener(onCompletion);
        videoView.setOnErrorListener(onError);
        videoView.setVideoURI(Uri.parse(url));
        resumeMe();
    }

    public boolean amIReallyFullScreenNow() {
        return fullScreen;
    }

    public void enterFullscreen() {
        if (frame == null || fullScreen) {
            return;
        }
        fullScreen = true;
        // The decor view gets full-size params. leaveFullscreen restores the anchor's params when
        // it reinserts the frame.
        frame.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        ((ViewGroup) frame.getParent()).removeView(frame);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(frame);
        controls.fullScreen.setText("Exit full screen");
        if (behaviourHandler != null) {
            behaviourHandler.onEnterFullScreen();
        }
    }

    public void leaveFullscreen() {
        if (!fullScreen) {
            return;
        }
        fullScreen = false;
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(frame);
        ViewGroup parent = (ViewGroup) anchor.getParent();
        // Same placement as in play, right after the still-hidden anchor.
        parent.addView(frame, parent.indexOfChild(anchor) + 1, anchor.getLayoutParams());
        controls.fullScreen.setText("Full screen");
        if (behaviourHandler != null) {
            behaviourHandler.onExitFullScreen();
        }
    }

    public void stopMe() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // Detaches the frame from whichever parent holds it, the anchor's parent or the decor
        // view.
        if (frame != null && frame.getParent() != null) {
            ((ViewGroup) frame.getParent()).removeView(frame);
        }
        if (orientationManager != null) {
            orientationManager.disable();
        }
        // Reset so that the next enterFullscreen is not skipped by its guard.
        fullScreen = false;
    }

    public int getCurrentSeek() {
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    /** True on a screen longer than 16:9, where a full-screen clip has black bars. */
    public boolean isBlackBarsFullScreen() {
        // Compares height/width with 16/9 by cross-multiplying integers. For example, 2340×1080
        // gives 21060 > 17280, which is true, while 1920×1080 gives 17280 = 17280, which is false.
        return WyVideoUtils.getScreenHeight(activity) * 9 > WyVideoUtils.getScreenWidth(activity) * 16;
    }

    public void pauseNoVideoControls() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void resumeMe() {
        if (videoView != null) {
            videoView.start();
            // The label changes only when a video view exists to start.
            controls.playPause.setText("Pause");
        }
    }

    @Override
    public void setOrientationManagerEnabled(boolean enabled) {
        if (enabled) {
            orientationManager.enable();
        } else {
            orientationManager.disable();
        }
    }

    @Override
    public OrientationManager.ScreenOrientation getScreenOrientation() {
        return orientation;
    }

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
        // Stored before acting, so getScreenOrientation already returns the new value during the
        // full-screen callbacks.
        orientation = screenOrientation;
        boolean landscape = screenOrientation == OrientationManager.ScreenOrientation.LANDSCAPE
                || screenOrientation == OrientationManager.ScreenOrientation.REVERSED_LANDSCAPE;
        // Both landscape directions enter full screen, and any other reported orientation leaves
        // it.
        if (landscape) {
            enterFullscreen();
        } else {
            leaveFullscreen();
        }
    }
}
