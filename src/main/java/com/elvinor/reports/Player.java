/*
 * Holds a player's profile: identity and name strings, positions, physical data stored as shorts,
 * team and competition references, birth and passport data, career statistics and a hasReport
 * flag. Every field is final and is assigned once by the eighteen-argument constructor. The
 * getters return the stored values and objects, and toString prints every field in declaration
 * order.
 */
package com.elvinor.reports;

import java.util.ArrayList;

public final class Player {

    /**
     * Public position codes whose values match their names. Nothing in this class checks mRole or
     * mPositions against them.
     */
    public static final String GKP = "GKP";

    public static final String DEF= "DEF";

    public static final String MID = "MID";

    public static final String ATT= "ATT";

    final long mId;

    final String mRole;

    /**
     * Stored as passed, so the list is shared with the caller and getPositions hands out that same
     * list.
     */
    final ArrayList<String> mPositions;

    final String mShirt;

    final String mShortName;

    final String mFullName;

    /**
     * mAge, mFoot, mHeight and mWeight are shorts (range -32768 to 32767), so passing an int value
     * needs an explicit cast.
     */
    final short mAge;

    final String mImage;

    final String mThumbId;

    final long mTeamId;

    final short mFoot;

    final String mCompetition;

    final short mHeight;

    final short mWeight;

    final BirthData mBirth;

    final AreaData mPassport;

    final Career mCareerStats;

    final boolean mHasReport;

    /**
     * Arguments are positional, and several neighbours share a type. mHeight and mWeight sit side
     * by side as shorts, and mShortName, mFullName, mImage and mThumbId are all Strings, so a swap
     * compiles without error.
     */
    public Player(long mId, String mRole, ArrayList<String> mPositions, String mShirt, String mShortName, String mFullName, short mAge, String mImage, String mThumbId, long mTeamId, short mFoot, String mCompetition, short mHeight, short mWeight, BirthData mBirth, AreaData mPassport, Career mCareerStats, boolean mHasReport) {
        this.mId = mId;
        this.mRole = mRole;
        this.mPositions = mPositions;
        this.mShirt = mShirt;
        this.mShortName = mShortName;
        this.mFullName = mFullName;
        this.mAge = mAge;
        this.mImage = mImage;
        this.mThumbId = mThumbId;
        this.mTeamId = mTeamId;
        this.mFoot = mFoot;
        this.mCompetition = mCompetition;
        this.mHeight = mHeight;
        this.mWeight = mWeight;
        this.mBirth = mBirth;
        this.mPassport = mPassport;
        this.mCareerStats = mCareerStats;
        this.mHasReport = mHasReport;
    }

    public long getId() {
        return mId;
    }

    public String getRole() {
        return mRole;
    }

    public ArrayList<String> getPositions() {
        return mPositions;
    }

    public String getShirt() {
        return mShirt;
    }

    public String getShortName() {
        return mShortName;
    }

    public String getFullName() {
        return mFullName;
    }

    public short getAge() {
        return mAge;
    }

    public String getImage() {
        return mImage;
    }

    public String getThumbId() {
        return mThumbId;
    }

    public long getTeamId() {
        return mTeamId;
    }

    public short getFoot() {
        return mFoot;
    }

    public String getCompetition() {
        return mCompetition;
    }

    public short getHeight() {
        return mHeight;
    }

    public short getWeight() {
        return mWeight;
    }

    public BirthData getBirth() {
        return mBirth;
    }

    public AreaData getPassport() {
        return mPassport;
    }

    public Career getCareerStats() {
        return mCareerStats;
    }

    public boolean getHasReport() {
        return mHasReport;
    }

    @Override
    public String toString() {
        // Nested objects such as mBirth, mPassport and mCareerStats are printed through their own
        // toString, and null fields appear as the text null.
        return "Player{" +
                "mId=" + mId + "," +
                "mRole=" + mRole + "," +
                "mPositions=" + mPositions + "," +
                "mShirt=" + mShirt + "," +
                "mShortName=" + mShortName + "," +
                "mFullName=" + mFullName + "," +
                "mAge=" + mAge + "," +
                "mImage=" + mImage + "," +
                "mThumbId=" + mThumbId + "," +
                "mTeamId=" + mTeamId + "," +
                "mFoot=" + mFoot + "," +
                "mCompetition=" + mCompetition + "," +
                "mHeight=" + mHeight + "," +
                "mWeight=" + mWeight + "," +
                "mBirth=" + mBirth + "," +
                "mPassport=" + mPassport + "," +
                "mCareerStats=" + mCareerStats + "," +
                "mHasReport=" + mHasReport +
        "}";
    }

}
