/*
 * Describes a layout module: an id, type and variant strings, a grid of child modules, and its
 * TitleData. Fields are final and set once, and the getters return the stored objects.
 */
package com.elvinor.reports;

import java.util.ArrayList;

public final class Module {

    final long mId;

    final String mType;

    final String mVariant;

    /**
     * The outer list holds inner lists of ChildModule. Both levels are stored by reference, so
     * edits made by the caller or through getChildren change this module's children.
     */
    final ArrayList<ArrayList<ChildModule>> mChildren;

    final TitleData mData;

    public Module(long mId, String mType, String mVariant, ArrayList<ArrayList<ChildModule>> mChildren, TitleData mData) {
        this.mId = mId;
        this.mType = mType;
        this.mVariant = mVariant;
        this.mChildren = mChildren;
        this.mData = mData;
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

    public ArrayList<ArrayList<ChildModule>> getChildren() {
        return mChildren;
    }

    public TitleData getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "Module{" +
                "mId=" + mId + "," +
                "mType=" + mType + "," +
                "mVariant=" + mVariant + "," +
                "mChildren=" + mChildren + "," +
                "mData=" + mData +
        "}";
    }

}
