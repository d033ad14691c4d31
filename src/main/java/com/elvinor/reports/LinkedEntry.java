/*
 * Immutable pair of a numeric id and a type string, each returned by a getter.
 */
package com.elvinor.reports;

public final class LinkedEntry {
    final long mId;
    final String mType;

    public LinkedEntry(
        final long pId,
        final String pType
    ) {
        mId = pId;
        mType = pType;
    }

    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    @Override
    public String toString() {
        return "LinkedEntry{"
+"mId="
+mId
+",mType="
+mType+"}";
    }
}
