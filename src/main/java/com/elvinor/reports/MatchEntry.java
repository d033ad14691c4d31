/*
 * Records one played match: its id, a date string, two scores and two teams as ItemEntry values.
 * Fields are final and set in the constructor, and toString lists them in declaration order.
 */
package com.elvinor.reports;

public final class MatchEntry {

    final long mId;

    final String mDate;

    /**
     * Scores are stored as short, which holds -32768 to 32767, so a caller passing an int value
     * must cast it explicitly.
     */
    final short mScoreA;

    final short mScoreB;

    final ItemEntry mTeamA;

    final ItemEntry mTeamB;

    public MatchEntry(long mId, String mDate, short mScoreA, short mScoreB, ItemEntry mTeamA, ItemEntry mTeamB) {
        this.mId = mId;
        this.mDate = mDate;
        this.mScoreA = mScoreA;
        this.mScoreB = mScoreB;
        this.mTeamA = mTeamA;
        this.mTeamB = mTeamB;
    }

    public long getId() {
        return mId;
    }

    public String getDate() {
        return mDate;
    }

    public short getScoreA() {
        return mScoreA;
    }

    public short getScoreB() {
        return mScoreB;
    }

    public ItemEntry getTeamA() {
        return mTeamA;
    }

    public ItemEntry getTeamB() {
        return mTeamB;
    }

    @Override
    public String toString() {
        return "MatchEntry{" +
                "mId=" + mId + "," +
                "mDate=" + mDate + "," +
                "mScoreA=" + mScoreA + "," +
                "mScoreB=" + mScoreB + "," +
                "mTeamA=" + mTeamA + "," +
                "mTeamB=" + mTeamB +
        "}";
    }

}
