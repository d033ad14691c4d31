/*
 * Describes a pitch image: an id, SVG text, a path and a URL string, a CropState and an int
 * version. Fields are final and set in the constructor, and the getters return them unchanged.
 */
package com.elvinor.reports;

public final class Pitch {

    final long mId;

    final String mSvg;

    final String mPath;

    final String mUrl;

    final CropState mCropState;

    final int mVersion;

    public Pitch(long mId, String mSvg, String mPath, String mUrl, CropState mCropState, int mVersion) {
        this.mId = mId;
        this.mSvg = mSvg;
        this.mPath = mPath;
        this.mUrl = mUrl;
        this.mCropState = mCropState;
        this.mVersion = mVersion;
    }

    public long getId() {
        return mId;
    }

    public String getSvg() {
        return mSvg;
    }

    public String getPath() {
        return mPath;
    }

    public String getUrl() {
        return mUrl;
    }

    public CropState getCropState() {
        return mCropState;
    }

    public int getVersion() {
        return mVersion;
    }

    /**
     * Prints mSvg in full, so the output grows with the length of the SVG text.
     */
    @Override
    public String toString() {
        return "Pitch{" +
                "mId=" + mId + "," +
                "mSvg=" + mSvg + "," +
                "mPath=" + mPath + "," +
                "mUrl=" + mUrl + "," +
                "mCropState=" + mCropState + "," +
                "mVersion=" + mVersion +
        "}";
    }
}
