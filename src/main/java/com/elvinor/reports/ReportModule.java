/*
 * Describes one module of a report: its id, a type string, a variant string, a visibility flag and
 * a BaseData payload, together with a set of named string constants for module types.
 * ReportHandler.updateModule takes one of these as its data argument.
 */
package com.elvinor.reports;

public final class ReportModule {
    /*package*/ final long mId;
    /*package*/ final String mType;
    /*package*/ final String mVariant;
    /*package*/ final boolean mVisible;
    /*package*/ final BaseData mData;

    /**
     * Stores the arguments as given. The type is not checked against the constants below, so any
     * string, including null, is accepted.
     */
    public ReportModule(
            long id,
            String type,
            String variant,
            boolean visible,
            BaseData data) {
        this.mId = id;
        this.mType = type;
        this.mVariant = variant;
        this.mVisible = visible;
        this.mData = data;
    }

    public long getId() {
        return this.mId;
    }

    /**
     * Plain string constants; this class never ties mType to them. Comparing a module's type to
     * one of them needs equals, because the stored string may be a different instance with the
     * same text.
     */
    public static final String COMMENT = "comment";
    public static final String COMMENT_TAGS = "commentTags";
    public static final String CHAPTER = "chapter";
    public static final String DIAGRAM = "diagram";
    public static final String DIAGRAM_LIST = "diagramList";
    public static final String HEADER = "header";
    public static final String FOOTER = "footer";
    public static final String MARKET = "market";
    public static final String MATCHES = "matches";
    public static final String MATCH_FIELD = "matchField";
    public static final String MATCH_INTRO_LIST = "matchIntroList";
    public static final String MATCH_SUMMARY = "matchEntitySummary";
    public static final String MATCH_TEAMSHEET = "matchTeamsheet";
    public static final String OPINIONS = "opinions";
    public static final String PAGE_BREAK = "pageBreak";
    public static final String PARAGRAPH = "paragraph";
    public static final String PLAYER = "player";
    public static final String PLAYER_LIST = "playerList";
    public static final String PLAYER_SUMMARY = "playerEntitySummary";
    public static final String PROSCONS = "prosCons";
    public static final String TEAM_BANNER = "teamBanner";
    public static final String TEAM_ROSTER = "teamRoster";
    public static final String TEAM_SUMMARY = "teamEntitySummary";
    public static final String TITLE = "title";

    public String getType() {
        return this.mType;
    }

    public String getVariant() {
        return this.mVariant;
    }

    public boolean getVisible() {
        return this.mVisible;
    }

    public BaseData getData() {
        return this.mData;
    }

    @Override
    public String toString() {
        // mData prints through its own toString, so a large payload makes the whole string large.
        return "ReportModule{"
            + "mId=" + this.mId + ","
            + "mType=" + this.mType + ","
            + "mVariant=" + this.mVariant + ","
            + "mVisible=" + this.mVisible + ","
            + "mData=" + this.mData +
        "}";
    }
}
