/*
 * Immutable pair of defense and offense strings, stored as given.
 */
package com.elvinor.reports;

public final class CropState {
    final String mDefense;
    final String mOffense;

    public CropState(
        final String pDefense,
        final String pOffense
    ) {
        mDefense = pDefense;
        mOffense = pOffense;
    }

    public String getDefense() {
        return mDefense;
    }

    public String getOffense() {
        return mOffense;
    }

    @Override
    public String toString() {
        return "CropState{"
+"mDefense="
+mDefense
+",mOffense="
+mOffense+"}";
    }
}
