/*
 * Holds video data: a label; team, player and match ids kept as strings; start and end ints;
 * version and type shorts; a privacy level int; and a list of drawing strings. Each field is
 * final, copied straight from the matching constructor argument, and returned unchanged by its
 * getter.
 */
package com.elvinor.reports;

public final class VideoData {

    /*package*/ final String mLabel;

    /*package*/ final String mTeamId;

    /*package*/ final String mPlayerId;

    /*package*/ final String mMatchId;

    /*package*/ final int mStart;

    /*package*/ final int mEnd;

    /*package*/ final short mVersion;

    /*package*/ final short mType;

    /*package*/ final int mPrivacyLevel;

    /*package*/ final java.util.ArrayList<String> mDrawings;

    /**
     * Nothing is validated here: start may be greater than end, any int privacy level is accepted,
     * and the drawings list is kept by reference, so the caller and this object share it.
     */
    public VideoData(
            String label,
            String teamId,
            String playerId,
            String matchId,
            int start,
            int end,
            short version,
            short type,
            int privacyLevel,
            java.util.ArrayList<String> drawings) {
        this.mLabel = label;
        this.mTeamId = teamId;
        this.mPlayerId = playerId;
        this.mMatchId = matchId;
        this.mStart = start;
        this.mEnd = end;
        this.mVersion = version;
        this.mType = type;
        this.mPrivacyLevel = privacyLevel;
        this.mDrawings = drawings;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getTeamId() {
        return mTeamId;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getMatchId() {
        return mMatchId;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public short getVersion() {
        return mVersion;
    }

    public short getType() {
        return mType;
    }

    public int getPrivacyLevel() {
        return mPrivacyLevel;
    }

    public java.util.ArrayList<String> getDrawings() {
        return mDrawings;
    }

    /**
     * Prints every field in declaration order; the drawings list appears through
     * ArrayList.toString, as its strings joined inside square brackets.
     */
    @Override
    public String toString() {
        return "VideoData{" +
                "mLabel=" + mLabel +
                "," + "mTeamId=" + mTeamId +
                "," + "mPlayerId=" + mPlayerId +
                "," + "mMatchId=" + mMatchId +
                "," + "mStart=" + mStart +
                "," + "mEnd=" + mEnd +
                "," + "mVersion=" + mVersion +
                "," + "mType=" + mType +
                "," + "mPrivacyLevel=" + mPrivacyLevel +
                "," + "mDrawings=" + mDrawings +
                "}";
    }

}
