/*
 * Plays a playlist of clip maps, each with matchId, vbegin and vend plus an optional analysis or
 * markers list. requestVideoData first asks "v2/videos/limit" about the clip. A statusCode of 0
 * starts playback on the shared player and one overlay, while any other code goes to the limit
 * handler. When a clip completes, the next one is requested. After the last clip, -1 is reported.
 * The current field makes late answers for a clip that is no longer wanted be ignored.
 */
package com.elvinor.wyvideoplayer;

import android.app.Activity;
import android.widget.ImageView;

import com.elvinor.scar.Constants;
import com.elvinor.wybase.api.Wy;
import com.elvinor.wyvideoplayer.interfaces.VideoLimitEvents;
import com.elvinor.wyvideoplayer.interfaces.VideoPlayerEventHandler;
import com.elvinor.wyvideoplayer.model.CircleInfo;
import com.elvinor.wyvideoplayer.videoControls.CircleManager;
import com.elvinor.wyvideoplayer.videoControls.HUDManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Plays a playlist's clips one after another over the anchor, each once the server allows it:
 * each clip's address is built from its match and its time span, its drawings and spotlights are
 * shown over it, and the player's events go on to the screen.
 */
public class VideoURLManager implements VideoPlayerEventHandler {
    private final ArrayList<HashMap<String, Object>> playlist;
    private final ImageView anchor;
    private final boolean[] options;
    private VideoPlayerEventHandler forward;
    private VideoLimitEvents limitEvents;
    private HUDManager hudManager;
    private CircleManager circleManager;
    /**
     * Index of the clip that was requested or is playing, or -1 when none is.
     */
    private int current = -1;

    public VideoURLManager(ArrayList<HashMap<String, Object>> playlist, ImageView anchor, boolean a, boolean b, boolean c, boolean d) {
        this.playlist = playlist;
        this.anchor = anchor;
        this.options = new boolean[]{a, b, c, d};
    }

    public void setForwardVideoPlayerEventHandler(VideoPlayerEventHandler forward) {
        this.forward = forward;
    }

    public void setVideoLimitEventHandler(VideoLimitEvents limitEvents) {
        this.limitEvents = limitEvents;
    }

    /** The address of a clip: its match's stream, from vbegin to vend seconds. */
    public String urlOf(int index) {
        HashMap<String, Object> item = playlist.get(index);
        // The format receives matchId, vbegin and vend, in that order.
        return String.format(Constants.PLAYLIST_TITLE_URL, item.get("matchId"), item.get("vbegin"), item.get("vend"));
    }

    /** Asks the server whether the user may play the clip; past the user's limit, the limit event gets its answer. */
    public void requestVideoData(int index) {
        // The previous clip's overlays are dropped before the request, so they don't keep drawing
        // while the answer is pending.
        releaseOverlays();
        current = index;
        HashMap<String, Object> item = playlist.get(index);
        Map<String, Object> clip = new HashMap<>();
        clip.put("matchId", item.get("matchId"));
        clip.put("vbegin", item.get("vbegin"));
        clip.put("vend", item.get("vend"));
        Wy.instance().restGet("v2/videos/limit", clip, (body, json) -> {
            // A tap on another clip changes current while this request is still out, so the late
            // answer is dropped instead of starting the wrong clip.
            if (current != index) {
                return;
            }
            // A reply without statusCode reads as 0 through optInt and plays.
            if (((JSONObject) json).optInt("statusCode") != 0) {
                if (limitEvents != null) {
                    limitEvents.onCheckVideoLimit((JSONObject) json);
                }
                return;
            }
            play(index, item);
        }, e -> {
            if (current == index) {
                // A failed request is reported at position 0, since no playback has started.
                onVideoError(e, 0);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void play(int index, HashMap<String, Object> item) {
        // Returning true from the error listener marks the error as handled, so MediaPlayer does
        // not go on to call the completion listener and skip to the next clip.
        ElviNorVideoPlayer.getInstance().play(urlOf(index), anchor, mp -> onCompleted(), (mp, what, extra) -> {
            onVideoError(new Exception("media error " + what + "/" + extra), ElviNorVideoPlayer.getInstance().getCurrentSeek());
            return true;
        });
        Activity activity = (Activity) anchor.getContext();
        // Analysis takes precedence over markers, so at most one overlay runs per clip.
        if (item.get("analysis") != null) {
            hudManager = new HUDManager(activity);
            hudManager.startHUDTask((ArrayList<HashMap<String, Object>>) item.get("analysis"), anchor.getHeight(), anchor);
        } else if (item.get("markers") != null) {
            ArrayList<CircleInfo> circles = new ArrayList<>();
            for (HashMap<String, Object> marker : (ArrayList<HashMap<String, Object>>) item.get("markers")) {
                // Joining each value with "" lets Float.parseFloat accept both strings and
                // numbers. sec is converted from seconds to milliseconds, so 2.5 becomes 2500.
                circles.add(new CircleInfo(Float.parseFloat("" + marker.get("x")), Float.parseFloat("" + marker.get("y")),
                        (long) (Float.parseFloat("" + marker.get("sec")) * 1000)));
            }
            circleManager = new CircleManager(activity);
            circleManager.startCircleTask(circles, anchor.getHeight(), anchor);
        }
        onVideoChanged(index);
    }

    private void onCompleted() {
        // With 3 clips and current at 2, 3 is not less than 3, so the playlist ends and -1 is
        // reported.
        if (current + 1 < playlist.size()) {
            requestVideoData(current + 1);
        } else {
            releaseOverlays();
            current = -1;
            onVideoChanged(-1);
        }
    }

    public int getCurrentVideo() {
        return current;
    }

    private void releaseOverlays() {
        if (hudManager != null) {
            hudManager.release();
            hudManager = null;
        }
        if (circleManager != null) {
            circleManager.release();
            circleManager = null;
        }
    }

    /**
     * Resetting current also makes any answer still pending for this playlist be ignored.
     */
    public void releaseMe() {
        releaseOverlays();
        ElviNorVideoPlayer.getInstance().stopMe();
        current = -1;
    }

    @Override
    public void onVideoChanged(int popIndex) {
        if (forward != null) {
            forward.onVideoChanged(popIndex);
        }
    }

    @Override
    public void onVideoError(Exception exceptionThrown, long position) {
        if (forward != null) {
            forward.onVideoError(exceptionThrown, position);
        }
    }
}
