/*
 * Holds one template module: type and variant strings, TitleData for its content, and a list of
 * TemplateSubModule children. Fields are final and set once. The children list is stored and
 * returned as the same reference, so changes made through the caller or the getter affect this
 * module. toString prints the children through ArrayList.toString.
 */
package com.elvinor.reports;

public final class TemplateModule {

    /*package*/ final String mType;

    /*package*/ final String mVariant;

    /*package*/ final TitleData mData;

    /*package*/ final java.util.ArrayList<TemplateSubModule> mChildren;

    public TemplateModule(
            String type,
            String variant,
            TitleData data,
            java.util.ArrayList<TemplateSubModule> children) {
        this.mType = type;
        this.mVariant = variant;
        this.mData = data;
        this.mChildren = children;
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

    public java.util.ArrayList<TemplateSubModule> getChildren() {
        return mChildren;
    }

    @Override
    public String toString() {
        return "TemplateModule{" +
                "mType=" + mType +
                "," + "mVariant=" + mVariant +
                "," + "mData=" + mData +
                "," + "mChildren=" + mChildren +
                "}";
    }

}
