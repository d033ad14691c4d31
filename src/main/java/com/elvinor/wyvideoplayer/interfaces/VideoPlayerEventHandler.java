package com.elvinor.wyvideoplayer.interfaces;

public interface VideoPlayerEventHandler {
    /** The clip now playing, -1 when the playlist has ended. */
    void onVideoChanged(int popIndex);

    void onVideoError(Exception exceptionThrown, long position);
}
