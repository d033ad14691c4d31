/*
 * Describes one match: its id, competition, season, game week, referee, a date string and a map of
 * TeamsheetEntry values keyed by Long. Fields are final and set once in the constructor, and the
 * getters hand back the stored objects.
 */
package com.elvinor.reports;

import java.util.HashMap;

public final class Match {

    final long mId;

    final String mCompetition;

    final String mSeason;

    final int mGameWeek;

    final String mReferee;

    final String mDate;

    /**
     * The map is stored as passed, so the caller and this object share it, and any later change to
     * it shows through getTeams.
     */
    final HashMap<Long,TeamsheetEntry> mTeams;

    public Match(long mId, String mCompetition, String mSeason, int mGameWeek, String mReferee, String mDate, HashMap<Long,TeamsheetEntry> mTeams) {
        this.mId = mId;
        this.mCompetition = mCompetition;
        this.mSeason = mSeason;
        this.mGameWeek = mGameWeek;
        this.mReferee = mReferee;
        this.mDate = mDate;
        this.mTeams = mTeams;
    }

    public long getId() {
        return mId;
    }

    public String getCompetition() {
        return mCompetition;
    }

    public String getSeason() {
        return mSeason;
    }

    public int getGameWeek() {
        return mGameWeek;
    }

    public String getReferee() {
        return mReferee;
    }

    public String getDate() {
        return mDate;
    }

    public HashMap<Long,TeamsheetEntry> getTeams() {
        return mTeams;
    }

    /**
     * Prints mTeams through HashMap.toString, whose entry order is not fixed, so two matches
     * holding the same teams may print differently.
     */
    @Override
    public String toString() {
        return "Match{" +
                "mId=" + mId + "," +
                "mCompetition=" + mCompetition + "," +
                "mSeason=" + mSeason + "," +
                "mGameWeek=" + mGameWeek + "," +
                "mReferee=" + mReferee + "," +
                "mDate=" + mDate + "," +
                "mTeams=" + mTeams +
        "}";
    }

}
