/*
 * Pairs a list of position strings with a player id. When ModuleFactory.pes builds it, the id is 0
 * and only the positions come from the caller.
 */
package com.elvinor.reports;

import java.util.ArrayList;

public final class PlayerEntitySummaryData {

    final ArrayList<String> mPositions;

    final long mPlayerId;

    public PlayerEntitySummaryData(ArrayList<String> mPositions, long mPlayerId) {
        this.mPositions = mPositions;
        this.mPlayerId = mPlayerId;
    }

    public ArrayList<String> getPositions() {
        return mPositions;
    }

    public long getPlayerId() {
        return mPlayerId;
    }

    @Override
    public String toString() {
        return "PlayerEntitySummaryData{" +
                "mPositions=" + mPositions + "," +
                "mPlayerId=" + mPlayerId +
        "}";
    }

}
