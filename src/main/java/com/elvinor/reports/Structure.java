/*
 * Holds an ordered list of Module objects plus header and footer flags. Nothing here checks that
 * the flags agree with the list's contents.
 */
package com.elvinor.reports;

import java.util.ArrayList;

public final class Structure {
    /*package*/ final ArrayList<Module> mModules;
    /*package*/ final boolean mHasHeader;
    /*package*/ final boolean mHasFooter;

    public Structure(
            ArrayList<Module> modules,
            boolean hasHeader,
            boolean hasFooter) {
        this.mModules = modules;
        this.mHasHeader = hasHeader;
        this.mHasFooter = hasFooter;
    }

    /**
     * Returns the stored list itself, so adding or removing modules through it changes this
     * Structure even though the field is final.
     */
    public ArrayList<Module> getModules() {
        return this.mModules;
    }

    public boolean getHasHeader() {
        return this.mHasHeader;
    }

    public boolean getHasFooter() {
        return this.mHasFooter;
    }

    @Override
    public String toString() {
        return "Structure{"
            + "mModules=" + this.mModules + ","
            + "mHasHeader=" + this.mHasHeader + ","
            + "mHasFooter=" + this.mHasFooter +
        "}";
    }
}
