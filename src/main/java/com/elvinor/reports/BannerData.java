/*
 * Immutable wrapper around one team id.
 */
package com.elvinor.reports;

public final class BannerData {
    final long mTeamId;

    public BannerData(
        final long pTeamId
    ) {
        mTeamId = pTeamId;
    }

    public long getTeamId() {
        return mTeamId;
    }

    @Override
    public String toString() {
        return "BannerData{"
+"mTeamId="
+mTeamId+"}";
    }
}
