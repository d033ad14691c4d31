/*
 * Immutable pair of shirt and number strings, stored as given without parsing.
 */
package com.elvinor.reports;

public final class ColorData {
    final String mShirt;
    final String mNumber;

    public ColorData(
        final String pShirt,
        final String pNumber
    ) {
        mShirt = pShirt;
        mNumber = pNumber;
    }

    public String getShirt() {
        return mShirt;
    }

    public String getNumber() {
        return mNumber;
    }

    @Override
    public String toString() {
        return "ColorData{"
+"mShirt="
+mShirt
+",mNumber="
+mNumber+"}";
    }
}
