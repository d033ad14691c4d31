/*
 * Holds the home and away ColorData for a team, stored as given with no null checks. Team keeps
 * one of these in its colors field.
 */
package com.elvinor.reports;

public final class TeamColors {
    /*package*/ final ColorData mHome;
    /*package*/ final ColorData mAway;

    public TeamColors(
            ColorData home,
            ColorData away) {
        this.mHome = home;
        this.mAway = away;
    }

    public ColorData getHome() {
        return this.mHome;
    }

    public ColorData getAway() {
        return this.mAway;
    }

    @Override
    public String toString() {
        return "TeamColors{"
            + "mHome=" + this.mHome + ","
            + "mAway=" + this.mAway +
        "}";
    }
}
