/*
 * Holds a player entry inside a report module: player id, positions, a rating wrapped in
 * NumericData, a recommendation, a report id and type, and a comment as TextData. Fields are final
 * and set once in the constructor.
 */
package com.elvinor.reports;

import java.util.ArrayList;

public final class PlayerData {

    final long mPlayerId;

    final ArrayList<String> mPositions;

    /**
     * The wrapper may hold null content, as when ModuleFactory.player receives a null rating.
     */
    final NumericData mRating;

    final String mRecommendation;

    /**
     * When built by ModuleFactory.player, mReportId is 0 and mReportType is null, so a zero id
     * here can mean that no report was given.
     */
    final long mReportId;

    final String mReportType;

    final TextData mComment;

    public PlayerData(long mPlayerId, ArrayList<String> mPositions, NumericData mRating, String mRecommendation, long mReportId, String mReportType, TextData mComment) {
        this.mPlayerId = mPlayerId;
        // The positions list is stored by reference and shared with whoever passed it in.
        this.mPositions = mPositions;
        this.mRating = mRating;
        this.mRecommendation = mRecommendation;
        this.mReportId = mReportId;
        this.mReportType = mReportType;
        this.mComment = mComment;
    }

    public long getPlayerId() {
        return mPlayerId;
    }

    public ArrayList<String> getPositions() {
        return mPositions;
    }

    public NumericData getRating() {
        return mRating;
    }

    public String getRecommendation() {
        return mRecommendation;
    }

    public long getReportId() {
        return mReportId;
    }

    public String getReportType() {
        return mReportType;
    }

    public TextData getComment() {
        return mComment;
    }

    @Override
    public String toString() {
        return "PlayerData{" +
                "mPlayerId=" + mPlayerId + "," +
                "mPositions=" + mPositions + "," +
                "mRating=" + mRating + "," +
                "mRecommendation=" + mRecommendation + "," +
                "mReportId=" + mReportId + "," +
                "mReportType=" + mReportType + "," +
                "mComment=" + mComment +
        "}";
    }

}
