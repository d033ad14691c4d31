/*
 * Wraps a single content string, stored as given (null included) and returned unchanged by
 * getContent.
 */
package com.elvinor.reports;

public final class TextData {

    /*package*/ final String mContent;

    public TextData(
            String content) {
        this.mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public String toString() {
        return "TextData{" +
                "mContent=" + mContent +
                "}";
    }

}
