/*
 * Holds a recommendation string, a rating wrapped in NumericData, and a ratingCalculated flag.
 * Fields are final and set once in the constructor, and toString prints all three.
 */
package com.elvinor.reports;

public final class OpinionData {

    final String mRecommendation;

    /**
     * The wrapper itself may be non-null while its content is null, so check
     * getRating().getContent() before unboxing.
     */
    final NumericData mRating;

    final boolean mRatingCalculated;

    public OpinionData(String mRecommendation, NumericData mRating, boolean mRatingCalculated) {
        this.mRecommendation = mRecommendation;
        this.mRating = mRating;
        this.mRatingCalculated = mRatingCalculated;
    }

    public String getRecommendation() {
        return mRecommendation;
    }

    public NumericData getRating() {
        return mRating;
    }

    public boolean getRatingCalculated() {
        return mRatingCalculated;
    }

    @Override
    public String toString() {
        return "OpinionData{" +
                "mRecommendation=" + mRecommendation + "," +
                "mRating=" + mRating + "," +
                "mRatingCalculated=" + mRatingCalculated +
        "}";
    }

}
