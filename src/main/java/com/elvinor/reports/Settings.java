/*
 * Immutable pair of int settings, a rating type and a unit of measure, stored without validation.
 * Any int, including a negative one, is accepted and returned unchanged.
 */
package com.elvinor.reports;

public final class Settings {
    /*package*/ final int mRatingType;
    /*package*/ final int mUnitOfMeasure;

    public Settings(
            int ratingType,
            int unitOfMeasure) {
        this.mRatingType = ratingType;
        this.mUnitOfMeasure = unitOfMeasure;
    }

    public int getRatingType() {
        return this.mRatingType;
    }

    public int getUnitOfMeasure() {
        return this.mUnitOfMeasure;
    }

    @Override
    public String toString() {
        return "Settings{"
            + "mRatingType=" + this.mRatingType + ","
            + "mUnitOfMeasure=" + this.mUnitOfMeasure +
        "}";
    }
}
