package com.elvinor.wyvideoplayer.model;

/** A spotlight on the clip: where (percent of the width and height) and when it shows. */
public class CircleInfo {
    public final float posX;
    public final float posY;
    private final long startSecInMillis;
    private boolean showed;

    public CircleInfo(float posX, float posY, long startSecInMillis) {
        this.posX = posX;
        this.posY = posY;
        this.startSecInMillis = startSecInMillis;
    }

    public long getStartSecInMillis() {
        return startSecInMillis;
    }

    public boolean hasShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }
}
