/*
 * Immutable description of a goal: own-goal and penalty flags, plus minute and period stored as
 * short.
 */
package com.elvinor.reports;

public final class GoalData {
    final boolean mAutogoal;
    /**
     * As a short, minute holds values from -32768 to 32767, and an int argument such as 45 needs
     * an explicit cast at the constructor call.
     */
    final short mMinute;
    final boolean mPenalty;
    final short mPeriod;

    public GoalData(
        final boolean pAutogoal,
        final short pMinute,
        final boolean pPenalty,
        final short pPeriod
    ) {
        mAutogoal = pAutogoal;
        mMinute = pMinute;
        mPenalty = pPenalty;
        mPeriod = pPeriod;
    }

    public boolean getAutogoal() {
        return mAutogoal;
    }

    public short getMinute() {
        return mMinute;
    }

    public boolean getPenalty() {
        return mPenalty;
    }

    public short getPeriod() {
        return mPeriod;
    }

    @Override
    public String toString() {
        return "GoalData{"
+"mAutogoal="
+mAutogoal
+",mMinute="
+mMinute
+",mPenalty="
+mPenalty
+",mPeriod="
+mPeriod+"}";
    }
}
