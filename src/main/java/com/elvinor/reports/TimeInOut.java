/*
 * Holds a moment as a period number and a minute, each a short set once in the constructor with no
 * range check, so negative or out-of-range values are kept as given.
 */
package com.elvinor.reports;

public final class TimeInOut {

    /*package*/ final short mPeriod;

    /*package*/ final short mMinute;

    public TimeInOut(
            short period,
            short minute) {
        this.mPeriod = period;
        this.mMinute = minute;
    }

    public short getPeriod() {
        return mPeriod;
    }

    public short getMinute() {
        return mMinute;
    }

    @Override
    public String toString() {
        return "TimeInOut{" +
                "mPeriod=" + mPeriod +
                "," + "mMinute=" + mMinute +
                "}";
    }

}
