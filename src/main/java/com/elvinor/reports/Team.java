/*
 * Record of a team: a numeric id, image and thumbnail id strings, short and long names, a coach
 * and a TeamColors pair. All values are set in the constructor and returned exactly as stored.
 */
package com.elvinor.reports;

public final class Team {
    /*package*/ final long mId;
    /*package*/ final String mImage;
    /*package*/ final String mThumbId;
    /*package*/ final String mName;
    /*package*/ final String mCoach;
    /*package*/ final TeamColors mColors;
    /*package*/ final String mLongName;

    /**
     * Several String parameters sit side by side, so only position separates image, thumbId, name
     * and coach, and a reordered call still compiles. longName comes last, after colors.
     */
    public Team(
            long id,
            String image,
            String thumbId,
            String name,
            String coach,
            TeamColors colors,
            String longName) {
        this.mId = id;
        this.mImage = image;
        this.mThumbId = thumbId;
        this.mName = name;
        this.mCoach = coach;
        this.mColors = colors;
        this.mLongName = longName;
    }

    public long getId() {
        return this.mId;
    }

    public String getImage() {
        return this.mImage;
    }

    public String getThumbId() {
        return this.mThumbId;
    }

    public String getName() {
        return this.mName;
    }

    public String getCoach() {
        return this.mCoach;
    }

    public TeamColors getColors() {
        return this.mColors;
    }

    public String getLongName() {
        return this.mLongName;
    }

    @Override
    public String toString() {
        // The colors field prints through TeamColors.toString, which shows both the home and the
        // away entry.
        return "Team{"
            + "mId=" + this.mId + ","
            + "mImage=" + this.mImage + ","
            + "mThumbId=" + this.mThumbId + ","
            + "mName=" + this.mName + ","
            + "mCoach=" + this.mCoach + ","
            + "mColors=" + this.mColors + ","
            + "mLongName=" + this.mLongName +
        "}";
    }
}
