/*
 * Represents a whole report: id, version, content as ReportData, a Structure and a Visibility,
 * offline and synched flags, a placeholder and name, match placeholders, a template id, a source
 * string and an editable flag. Every field is final and set once by the constructor. The getters
 * return the stored objects, and toString prints them all in declaration order.
 */
package com.elvinor.reports;

import java.util.ArrayList;

public final class Report {

    /**
     * Report type enumeration
     */
    public static final String TEAM = "RPT_TEAM_ASSESSMENT";

    /**
     * Like TEAM, these are public String constants. TEAM's value differs from its name, so compare
     * against the constant rather than a literal.
     */
    public static final String MATCH = "RPT_MATCH";

    public static final String PLAYER = "RPT_PLAYER";

    final long mId;

    final int mVersion;

    final ReportData mData;

    final Structure mStructure;

    final Visibility mVisibility;

    final boolean mOffline;

    final String mPlaceholder;

    final boolean mSynched;

    final String mName;

    /**
     * Stored by reference, so the caller and getMatchPlaceholders share one mutable list.
     */
    final ArrayList<String> mMatchPlaceholders;

    final long mTemplateId;

    final String mSource;

    final boolean mIsEditable;

    /**
     * There are thirteen positional arguments, and same-typed neighbours such as mOffline and
     * mSynched (booleans) or mPlaceholder and mName (Strings) can be swapped without a compile
     * error.
     */
    public Report(long mId, int mVersion, ReportData mData, Structure mStructure, Visibility mVisibility, boolean mOffline, String mPlaceholder, boolean mSynched, String mName, ArrayList<String> mMatchPlaceholders, long mTemplateId, String mSource, boolean mIsEditable) {
        this.mId = mId;
        this.mVersion = mVersion;
        this.mData = mData;
        this.mStructure = mStructure;
        this.mVisibility = mVisibility;
        this.mOffline = mOffline;
        this.mPlaceholder = mPlaceholder;
        this.mSynched = mSynched;
        this.mName = mName;
        this.mMatchPlaceholders = mMatchPlaceholders;
        this.mTemplateId = mTemplateId;
        this.mSource = mSource;
        this.mIsEditable = mIsEditable;
    }

    public long getId() {
        return mId;
    }

    public int getVersion() {
        return mVersion;
    }

    public ReportData getData() {
        return mData;
    }

    public Structure getStructure() {
        return mStructure;
    }

    public Visibility getVisibility() {
        return mVisibility;
    }

    public boolean getOffline() {
        return mOffline;
    }

    public String getPlaceholder() {
        return mPlaceholder;
    }

    public boolean getSynched() {
        return mSynched;
    }

    public String getName() {
        return mName;
    }

    public ArrayList<String> getMatchPlaceholders() {
        return mMatchPlaceholders;
    }

    public long getTemplateId() {
        return mTemplateId;
    }

    public String getSource() {
        return mSource;
    }

    public boolean getIsEditable() {
        return mIsEditable;
    }

    /**
     * Embeds mData's toString, which includes every module and entity, so the output can be large.
     */
    @Override
    public String toString() {
        return "Report{" +
                "mId=" + mId + "," +
                "mVersion=" + mVersion + "," +
                "mData=" + mData + "," +
                "mStructure=" + mStructure + "," +
                "mVisibility=" + mVisibility + "," +
                "mOffline=" + mOffline + "," +
                "mPlaceholder=" + mPlaceholder + "," +
                "mSynched=" + mSynched + "," +
                "mName=" + mName + "," +
                "mMatchPlaceholders=" + mMatchPlaceholders + "," +
                "mTemplateId=" + mTemplateId + "," +
                "mSource=" + mSource + "," +
                "mIsEditable=" + mIsEditable +
        "}";
    }

}
