/*
 * Holds a reference to a report as a type string and a numeric id. Both are fixed in the
 * constructor, read back through the getters and printed by toString.
 */
package com.elvinor.reports;

public final class LinkedReport {

    final String mType;

    final long mId;

    public LinkedReport(String mType, long mId) {
        this.mType = mType;
        this.mId = mId;
    }

    public String getType() {
        return mType;
    }

    public long getId() {
        return mId;
    }

    @Override
    public String toString() {
        return "LinkedReport{" +
                "mType=" + mType + "," +
                "mId=" + mId +
        "}";
    }

}
