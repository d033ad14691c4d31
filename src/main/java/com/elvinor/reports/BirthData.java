/*
 * Immutable pair of a date kept as an unparsed String and the AreaData it belongs to.
 */
package com.elvinor.reports;

public final class BirthData {
    final String mDate;
    final AreaData mArea;

    public BirthData(
        final String pDate,
        final AreaData pArea
    ) {
        mDate = pDate;
        mArea = pArea;
    }

    public String getDate() {
        return mDate;
    }

    public AreaData getArea() {
        return mArea;
    }

    @Override
    public String toString() {
        return "BirthData{"
+"mDate="
+mDate
+",mArea="
+mArea+"}";
    }
}
