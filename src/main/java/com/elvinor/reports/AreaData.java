/*
 * Immutable value for an area: image and thumb id strings, a name and a numeric id, each exposed
 * by a getter.
 */
package com.elvinor.reports;

public final class AreaData {
    final String mImage;
    final String mThumbId;
    final String mName;
    final long mId;

    public AreaData(
        final String pImage,
        final String pThumbId,
        final String pName,
        final long pId
    ) {
        mImage = pImage;
        mThumbId = pThumbId;
        mName = pName;
        mId = pId;
    }

    public String getImage() {
        return mImage;
    }

    public String getThumbId() {
        return mThumbId;
    }

    public String getName() {
        return mName;
    }

    public long getId() {
        return mId;
    }

    @Override
    public String toString() {
        // Every field appears in the output, even when it is null.
        return "AreaData{"
+"mImage="
+mImage
+",mThumbId="
+mThumbId
+",mName="
+mName
+",mId="
+mId+"}";
    }
}
