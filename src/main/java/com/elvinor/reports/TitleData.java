/*
 * Holds a single module title as passed, returned by getTitle and shown in toString.
 */
package com.elvinor.reports;

/**
 * The title of a module.
 */
public final class TitleData {
    final String mTitle;

    public TitleData(
        final String pTitle
    ) {
        mTitle = pTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return "TitleData{"
+"mTitle="
+mTitle+"}";
    }
}
