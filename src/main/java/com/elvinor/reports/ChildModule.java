/*
 * Immutable record of an id, type and variant strings, and a TitleData payload, each returned by a
 * getter.
 */
package com.elvinor.reports;

public final class ChildModule {
    final long mId;
    final String mType;
    final String mVariant;
    /**
     * The payload is always typed TitleData, whatever the type and variant strings say.
     */
    final TitleData mData;

    public ChildModule(
        final long pId,
        final String pType,
        final String pVariant,
        final TitleData pData
    ) {
        mId = pId;
        mType = pType;
        mVariant = pVariant;
        mData = pData;
    }

    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getVariant() {
        return mVariant;
    }

    public TitleData getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "ChildModule{"
+"mId="
+mId
+",mType="
+mType
+",mVariant="
+mVariant
+",mData="
+mData+"}";
    }
}
