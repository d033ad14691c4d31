/*
 * Immutable wrapper around a single team id, with a getter and a toString that prints it.
 */
package com.elvinor.reports;

public final class TeamEntitySummaryData {
    /*package*/ final long mTeamId;

    public TeamEntitySummaryData(
            long teamId) {
        this.mTeamId = teamId;
    }

    public long getTeamId() {
        return this.mTeamId;
    }

    @Override
    public String toString() {
        return "TeamEntitySummaryData{"
            + "mTeamId=" + this.mTeamId +
        "}";
    }
}
