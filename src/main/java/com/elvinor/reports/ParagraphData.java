/*
 * Holds a paragraph's text as TextData, a rating as NumericData, a ratingCalculated flag and a
 * list of attached videos. Fields are final and set once, and the getters return the stored
 * objects.
 */
package com.elvinor.reports;

import java.util.ArrayList;

public final class ParagraphData {

    final TextData mComment;

    final boolean mRatingCalculated;

    final NumericData mRating;

    /**
     * This field may be null, because ModuleFactory's paragraph and chapter pass null here, so
     * callers of getAttachedVideos must check before iterating.
     */
    final ArrayList<VideoData> mAttachedVideos;

    public ParagraphData(TextData mComment, boolean mRatingCalculated, NumericData mRating, ArrayList<VideoData> mAttachedVideos) {
        this.mComment = mComment;
        this.mRatingCalculated = mRatingCalculated;
        this.mRating = mRating;
        this.mAttachedVideos = mAttachedVideos;
    }

    public TextData getComment() {
        return mComment;
    }

    public boolean getRatingCalculated() {
        return mRatingCalculated;
    }

    public NumericData getRating() {
        return mRating;
    }

    public ArrayList<VideoData> getAttachedVideos() {
        return mAttachedVideos;
    }

    @Override
    public String toString() {
        return "ParagraphData{" +
                "mComment=" + mComment + "," +
                "mRatingCalculated=" + mRatingCalculated + "," +
                "mRating=" + mRating + "," +
                "mAttachedVideos=" + mAttachedVideos +
        "}";
    }

}
