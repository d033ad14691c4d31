/*
 * Pairs a sub-module type string with its TitleData; both fields are final, set once in the
 * constructor without checks, and returned unchanged by the getters.
 */
package com.elvinor.reports;

public final class TemplateSubModule {

    /*package*/ final String mType;

    /*package*/ final TitleData mData;

    public TemplateSubModule(
            String type,
            TitleData data) {
        this.mType = type;
        this.mData = data;
    }

    public String getType() {
        return mType;
    }

    public TitleData getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "TemplateSubModule{" +
                "mType=" + mType +
                "," + "mData=" + mData +
                "}";
    }

}
