/*
 * Immutable pair of a TextData comment and a list of tag strings.
 */
package com.elvinor.reports;

import java.util.ArrayList;

public final class CommentTagsData {
    final TextData mComment;
    final ArrayList<String> mTags;

    public CommentTagsData(
        final TextData pComment,
        final ArrayList<String> pTags
    ) {
        mComment = pComment;
        // Stores the caller's list itself, so changes to it after construction, or through
        // getTags, show up in this object.
        mTags = pTags;
    }

    public TextData getComment() {
        return mComment;
    }

    public ArrayList<String> getTags() {
        return mTags;
    }

    @Override
    public String toString() {
        return "CommentTagsData{"
+"mComment="
+mComment
+",mTags="
+mTags+"}";
    }
}
