/*
 * Immutable set of five int career counters: yellow cards, red cards, goals, minutes and matches
 * played. No value is checked, so negative numbers are stored as given.
 */
package com.elvinor.reports;

public final class Career {
    final int mYellowCards;
    final int mRedCards;
    final int mGoalsScored;
    final int mMinutesPlayed;
    final int mMatchesPlayed;

    /**
     * All five parameters are int, so arguments passed in the wrong order still compile and land
     * in the wrong counters.
     */
    public Career(
        final int pYellowCards,
        final int pRedCards,
        final int pGoalsScored,
        final int pMinutesPlayed,
        final int pMatchesPlayed
    ) {
        mYellowCards = pYellowCards;
        mRedCards = pRedCards;
        mGoalsScored = pGoalsScored;
        mMinutesPlayed = pMinutesPlayed;
        mMatchesPlayed = pMatchesPlayed;
    }

    public int getYellowCards() {
        return mYellowCards;
    }

    public int getRedCards() {
        return mRedCards;
    }

    public int getGoalsScored() {
        return mGoalsScored;
    }

    public int getMinutesPlayed() {
        return mMinutesPlayed;
    }

    public int getMatchesPlayed() {
        return mMatchesPlayed;
    }

    @Override
    public String toString() {
        return "Career{"
+"mYellowCards="
+mYellowCards
+",mRedCards="
+mRedCards
+",mGoalsScored="
+mGoalsScored
+",mMinutesPlayed="
+mMinutesPlayed
+",mMatchesPlayed="
+mMatchesPlayed+"}";
    }
}
