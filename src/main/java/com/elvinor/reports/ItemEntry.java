/*
 * Immutable pair of a numeric id and a name, both set once by the constructor, with read accessors
 * and a toString that prints the two fields inside braces.
 */
package com.elvinor.reports;

/**
 * An id with its name.
 */
public final class ItemEntry {
    final long mId;
    final String mName;

    public ItemEntry(
        final long pId,
        final String pName
    ) {
        mId = pId;
        mName = pName;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "ItemEntry{"
+"mId="
+mId
+",mName="
+mName+"}";
    }
}
