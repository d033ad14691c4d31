/*
 * Holds one report listing as returned by ReportHandler.localReports: its id, author, type,
 * creation and last-update timestamps, visibility, the team, player and match it concerns, a
 * linked report, and offline, placeholder and editable flags. Values are set once in the
 * constructor. They are read back through getters or, from inside this package, straight from the
 * package-private final fields. Nothing here validates or derives them.
 */
package com.elvinor.reports;

public final class ReportEntry {
    /*package*/ final long mId;
    /*package*/ final Author mAuthor;
    /*package*/ final String mType;
    /*package*/ final String mLastUpdateUTC;
    /*package*/ final String mCreationUTC;
    /*package*/ final Visibility mVisibility;
    /*package*/ final ItemEntry mTeam;
    /*package*/ final ItemEntry mPlayer;
    /*package*/ final MatchEntry mMatch;
    /*package*/ final LinkedEntry mLinkedReport;
    /*package*/ final boolean mOffline;
    /*package*/ final String mPlaceholder;
    /*package*/ final boolean mIsEditable;

    /**
     * Assigns each argument as given, with no null checks. Object arguments are shared, not
     * copied, so a caller that later mutates a passed object changes what this entry returns.
     */
    public ReportEntry(
            long id,
            Author author,
            String type,
            String lastUpdateUTC,
            String creationUTC,
            Visibility visibility,
            ItemEntry team,
            ItemEntry player,
            MatchEntry match,
            LinkedEntry linkedReport,
            boolean offline,
            String placeholder,
            boolean isEditable) {
        this.mId = id;
        this.mAuthor = author;
        this.mType = type;
        this.mLastUpdateUTC = lastUpdateUTC;
        this.mCreationUTC = creationUTC;
        this.mVisibility = visibility;
        this.mTeam = team;
        this.mPlayer = player;
        this.mMatch = match;
        this.mLinkedReport = linkedReport;
        this.mOffline = offline;
        this.mPlaceholder = placeholder;
        this.mIsEditable = isEditable;
    }

    public long getId() {
        return this.mId;
    }

    public Author getAuthor() {
        return this.mAuthor;
    }

    public String getType() {
        return this.mType;
    }

    /**
     * Both timestamps stay as raw strings. Nothing here parses them or checks that the update is
     * not earlier than the creation, so any comparison of the two is left to callers.
     */
    public String getLastUpdateUTC() {
        return this.mLastUpdateUTC;
    }

    public String getCreationUTC() {
        return this.mCreationUTC;
    }

    public Visibility getVisibility() {
        return this.mVisibility;
    }

    public ItemEntry getTeam() {
        return this.mTeam;
    }

    public ItemEntry getPlayer() {
        return this.mPlayer;
    }

    public MatchEntry getMatch() {
        return this.mMatch;
    }

    public LinkedEntry getLinkedReport() {
        return this.mLinkedReport;
    }

    public boolean getOffline() {
        return this.mOffline;
    }

    public String getPlaceholder() {
        return this.mPlaceholder;
    }

    public boolean getIsEditable() {
        return this.mIsEditable;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as "null" and nested objects through their own
        // toString, so the shape of the output depends on those classes.
        return "ReportEntry{"
            + "mId=" + this.mId + ","
            + "mAuthor=" + this.mAuthor + ","
            + "mType=" + this.mType + ","
            + "mLastUpdateUTC=" + this.mLastUpdateUTC + ","
            + "mCreationUTC=" + this.mCreationUTC + ","
            + "mVisibility=" + this.mVisibility + ","
            + "mTeam=" + this.mTeam + ","
            + "mPlayer=" + this.mPlayer + ","
            + "mMatch=" + this.mMatch + ","
            + "mLinkedReport=" + this.mLinkedReport + ","
            + "mOffline=" + this.mOffline + ","
            + "mPlaceholder=" + this.mPlaceholder + ","
            + "mIsEditable=" + this.mIsEditable +
        "}";
    }
}
