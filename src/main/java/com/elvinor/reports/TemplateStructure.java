/*
 * Holds a template's layout: a main entity string, flags for whether a header and a footer are
 * present, and the ordered list of TemplateModule entries. The module list reference is kept as
 * received and returned unchanged by getModules, so it is shared rather than copied. toString
 * prints every module in turn, and with it each module's children.
 */
package com.elvinor.reports;

public final class TemplateStructure {

    /*package*/ final String mMainEntity;

    /*package*/ final boolean mHasHeader;

    /*package*/ final boolean mHasFooter;

    /*package*/ final java.util.ArrayList<TemplateModule> mModules;

    public TemplateStructure(
            String mainEntity,
            boolean hasHeader,
            boolean hasFooter,
            java.util.ArrayList<TemplateModule> modules) {
        this.mMainEntity = mainEntity;
        this.mHasHeader = hasHeader;
        this.mHasFooter = hasFooter;
        this.mModules = modules;
    }

    public String getMainEntity() {
        return mMainEntity;
    }

    public boolean getHasHeader() {
        return mHasHeader;
    }

    public boolean getHasFooter() {
        return mHasFooter;
    }

    public java.util.ArrayList<TemplateModule> getModules() {
        return mModules;
    }

    @Override
    public String toString() {
        return "TemplateStructure{" +
                "mMainEntity=" + mMainEntity +
                "," + "mHasHeader=" + mHasHeader +
                "," + "mHasFooter=" + mHasFooter +
                "," + "mModules=" + mModules +
                "}";
    }

}
