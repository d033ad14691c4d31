/*
 * Immutable pairing of a Pitch with a team id. The constructor stores both as given, so the Pitch
 * reference is shared with whoever passed it.
 */
package com.elvinor.reports;

public final class RosterData {
    /*package*/ final Pitch mPitch;
    /*package*/ final long mTeamId;

    public RosterData(
            Pitch pitch,
            long teamId) {
        this.mPitch = pitch;
        this.mTeamId = teamId;
    }

    public Pitch getPitch() {
        return this.mPitch;
    }

    public long getTeamId() {
        return this.mTeamId;
    }

    @Override
    public String toString() {
        return "RosterData{"
            + "mPitch=" + this.mPitch + ","
            + "mTeamId=" + this.mTeamId +
        "}";
    }
}
