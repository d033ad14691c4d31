/*
 * Wraps one optional Long. A NumericData object can exist with null content, as when a factory
 * receives a null rating.
 */
package com.elvinor.reports;

public final class NumericData {

    final Long mContent;

    public NumericData(Long mContent) {
        this.mContent = mContent;
    }

    public Long getContent() {
        return mContent;
    }

    @Override
    public String toString() {
        return "NumericData{" +
                "mContent=" + mContent +
        "}";
    }

}
