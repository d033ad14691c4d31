/*
 * Holds one player's teamsheet entry as final fields that the constructor sets once and one getter
 * per field reads back. Times are TimeInOut values, cards are lists of TimeInOut and goals are a
 * list of GoalData. The constructor keeps the three list references it is given and does not copy
 * them. The object and its caller therefore share those lists, and changes made through either
 * side show in the getters and in toString.
 */
package com.elvinor.reports;

public final class TeamsheetPlayer {

    /*package*/ final long mId;

    /*package*/ final String mPosition;

    /*package*/ final String mShirt;

    /*package*/ final long mSubstituteId;

    /*package*/ final TimeInOut mTimeIn;

    /*package*/ final TimeInOut mTimeOut;

    /*package*/ final short mX;

    /*package*/ final short mY;

    /*package*/ final java.util.ArrayList<TimeInOut> mYellowCards;

    /*package*/ final java.util.ArrayList<TimeInOut> mRedCards;

    /*package*/ final java.util.ArrayList<GoalData> mGoals;

    /*package*/ final short mTeamsheetPosition;

    /*package*/ final boolean mFake;

    /**
     * No argument is checked: null strings, TimeInOut values or lists are stored as they are, and
     * they only cause trouble later when a caller dereferences what a getter returns.
     */
    public TeamsheetPlayer(
            long id,
            String position,
            String shirt,
            long substituteId,
            TimeInOut timeIn,
            TimeInOut timeOut,
            short x,
            short y,
            java.util.ArrayList<TimeInOut> yellowCards,
            java.util.ArrayList<TimeInOut> redCards,
            java.util.ArrayList<GoalData> goals,
            short teamsheetPosition,
            boolean fake) {
        this.mId = id;
        this.mPosition = position;
        this.mShirt = shirt;
        this.mSubstituteId = substituteId;
        this.mTimeIn = timeIn;
        this.mTimeOut = timeOut;
        this.mX = x;
        this.mY = y;
        this.mYellowCards = yellowCards;
        this.mRedCards = redCards;
        this.mGoals = goals;
        this.mTeamsheetPosition = teamsheetPosition;
        this.mFake = fake;
    }

    public long getId() {
        return mId;
    }

    public String getPosition() {
        return mPosition;
    }

    public String getShirt() {
        return mShirt;
    }

    public long getSubstituteId() {
        return mSubstituteId;
    }

    public TimeInOut getTimeIn() {
        return mTimeIn;
    }

    public TimeInOut getTimeOut() {
        return mTimeOut;
    }

    public short getX() {
        return mX;
    }

    public short getY() {
        return mY;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * player's data; getRedCards and getGoals behave the same way.
     */
    public java.util.ArrayList<TimeInOut> getYellowCards() {
        return mYellowCards;
    }

    public java.util.ArrayList<TimeInOut> getRedCards() {
        return mRedCards;
    }

    public java.util.ArrayList<GoalData> getGoals() {
        return mGoals;
    }

    public short getTeamsheetPosition() {
        return mTeamsheetPosition;
    }

    public boolean getFake() {
        return mFake;
    }

    /**
     * Uses plain string concatenation, so a null field prints as the word null and each list
     * prints through ArrayList.toString with its elements' own toString.
     */
    @Override
    public String toString() {
        return "TeamsheetPlayer{" +
                "mId=" + mId +
                "," + "mPosition=" + mPosition +
                "," + "mShirt=" + mShirt +
                "," + "mSubstituteId=" + mSubstituteId +
                "," + "mTimeIn=" + mTimeIn +
                "," + "mTimeOut=" + mTimeOut +
                "," + "mX=" + mX +
                "," + "mY=" + mY +
                "," + "mYellowCards=" + mYellowCards +
                "," + "mRedCards=" + mRedCards +
                "," + "mGoals=" + mGoals +
                "," + "mTeamsheetPosition=" + mTeamsheetPosition +
                "," + "mFake=" + mFake +
                "}";
    }

}
