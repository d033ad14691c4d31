/*
 * Wraps a single match id, set in the constructor and exposed by getMatchId and toString.
 */
package com.elvinor.reports;

public final class MatchData {

    final long mMatchId;

    public MatchData(long mMatchId) {
        this.mMatchId = mMatchId;
    }

    public long getMatchId() {
        return mMatchId;
    }

    @Override
    public String toString() {
        return "MatchData{" +
                "mMatchId=" + mMatchId +
        "}";
    }

}
