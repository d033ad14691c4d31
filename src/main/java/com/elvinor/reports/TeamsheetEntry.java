/*
 * Record of one side's teamsheet: a side type string, a scheme string, four short score values, a
 * coach name and a map of players keyed by long id. HOME and AWAY are string constants for the
 * type, but the constructor accepts any string.
 */
package com.elvinor.reports;

import java.util.HashMap;

public final class TeamsheetEntry {
    public static final String HOME = "home";
    public static final String AWAY = "away";
    /*package*/ final String mType;
    /*package*/ final String mScheme;
    /*package*/ final short mScore;
    /*package*/ final short mScoreHT;
    /*package*/ final short mScoreET;
    /*package*/ final short mScoreP;
    /*package*/ final String mCoach;
    /*package*/ final HashMap<Long, TeamsheetPlayer> mTeamsheet;

    /**
     * The score parameters are short, so int expressions need an explicit cast and the values must
     * lie between -32768 and 32767. For example, (short) 40000 wraps to -25536.
     */
    public TeamsheetEntry(
            String type,
            String scheme,
            short score,
            short scoreHT,
            short scoreET,
            short scoreP,
            String coach,
            HashMap<Long, TeamsheetPlayer> teamsheet) {
        this.mType = type;
        this.mScheme = scheme;
        this.mScore = score;
        this.mScoreHT = scoreHT;
        this.mScoreET = scoreET;
        this.mScoreP = scoreP;
        this.mCoach = coach;
        this.mTeamsheet = teamsheet;
    }

    public String getType() {
        return this.mType;
    }

    public String getScheme() {
        return this.mScheme;
    }

    public short getScore() {
        return this.mScore;
    }

    public short getScoreHT() {
        return this.mScoreHT;
    }

    public short getScoreET() {
        return this.mScoreET;
    }

    public short getScoreP() {
        return this.mScoreP;
    }

    public String getCoach() {
        return this.mCoach;
    }

    /**
     * Returns the stored map itself, so changes made through it show up in this entry. The keys
     * are boxed Long, so a lookup with an int literal boxes to Integer and finds nothing.
     */
    public HashMap<Long, TeamsheetPlayer> getTeamsheet() {
        return this.mTeamsheet;
    }

    @Override
    public String toString() {
        return "TeamsheetEntry{"
            + "mType=" + this.mType + ","
            + "mScheme=" + this.mScheme + ","
            + "mScore=" + this.mScore + ","
            + "mScoreHT=" + this.mScoreHT + ","
            + "mScoreET=" + this.mScoreET + ","
            + "mScoreP=" + this.mScoreP + ","
            + "mCoach=" + this.mCoach + ","
            + "mTeamsheet=" + this.mTeamsheet +
        "}";
    }
}
