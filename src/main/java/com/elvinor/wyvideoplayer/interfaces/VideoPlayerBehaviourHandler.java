/*
 * Callbacks telling a listener the player entered or left full screen.
 */
package com.elvinor.wyvideoplayer.interfaces;

public interface VideoPlayerBehaviourHandler {
    void onEnterFullScreen();

    void onExitFullScreen();
}
