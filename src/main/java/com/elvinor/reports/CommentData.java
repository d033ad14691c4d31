/*
 * Immutable wrapper around one TextData, exposed by a getter.
 */
package com.elvinor.reports;

public final class CommentData {
    final TextData mComment;

    public CommentData(
        final TextData pComment
    ) {
        mComment = pComment;
    }

    public TextData getComment() {
        return mComment;
    }

    @Override
    public String toString() {
        return "CommentData{"
+"mComment="
+mComment+"}";
    }
}
