/*
 * Immutable description of a diagram: id, path, URL, SVG text, a green-field flag, title and
 * comment texts, a crop state, an orientation string and an int version. Every field is set once
 * in the constructor and returned unchanged by its getter.
 */
package com.elvinor.reports;

public final class DiagramData {
    final long mDiagramId;
    final String mPath;
    final String mUrl;
    final String mSvgData;
    final boolean mFieldIsGreen;
    final TextData mTitle;
    final TextData mComment;
    final CropState mCropState;
    final String mOrientation;
    final int mVersion;

    /**
     * Path, URL and SVG data are adjacent Strings, and title and comment are adjacent TextData, so
     * swapped arguments still compile.
     */
    public DiagramData(
        final long pDiagramId,
        final String pPath,
        final String pUrl,
        final String pSvgData,
        final boolean pFieldIsGreen,
        final TextData pTitle,
        final TextData pComment,
        final CropState pCropState,
        final String pOrientation,
        final int pVersion
    ) {
        mDiagramId = pDiagramId;
        mPath = pPath;
        mUrl = pUrl;
        mSvgData = pSvgData;
        mFieldIsGreen = pFieldIsGreen;
        mTitle = pTitle;
        mComment = pComment;
        mCropState = pCropState;
        mOrientation = pOrientation;
        mVersion = pVersion;
    }

    public long getDiagramId() {
        return mDiagramId;
    }

    public String getPath() {
        return mPath;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getSvgData() {
        return mSvgData;
    }

    public boolean getFieldIsGreen() {
        return mFieldIsGreen;
    }

    public TextData getTitle() {
        return mTitle;
    }

    public TextData getComment() {
        return mComment;
    }

    public CropState getCropState() {
        return mCropState;
    }

    public String getOrientation() {
        return mOrientation;
    }

    public int getVersion() {
        return mVersion;
    }

    @Override
    public String toString() {
        // The output includes the whole SVG string, so a logged diagram can be as long as its SVG
        // text.
        return "DiagramData{"
+"mDiagramId="
+mDiagramId
+",mPath="
+mPath
+",mUrl="
+mUrl
+",mSvgData="
+mSvgData
+",mFieldIsGreen="
+mFieldIsGreen
+",mTitle="
+mTitle
+",mComment="
+mComment
+",mCropState="
+mCropState
+",mOrientation="
+mOrientation
+",mVersion="
+mVersion+"}";
    }
}
