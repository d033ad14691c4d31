/*
 * Immutable value holding a path, a user name, and user, group and subgroup ids, with a getter per
 * field and a toString that lists them all.
 */
package com.elvinor.reports;

public final class AppData {
    final String mPath;
    final String mUserName;
    final long mUserId;
    final long mGroupId;
    final long mSubgroupId;

    public AppData(
        final String pPath,
        final String pUserName,
        final long pUserId,
        final long pGroupId,
        final long pSubgroupId
    ) {
        mPath = pPath;
        mUserName = pUserName;
        mUserId = pUserId;
        mGroupId = pGroupId;
        mSubgroupId = pSubgroupId;
    }

    public String getPath() {
        return mPath;
    }

    public String getUserName() {
        return mUserName;
    }

    public long getUserId() {
        return mUserId;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public long getSubgroupId() {
        return mSubgroupId;
    }

    @Override
    public String toString() {
        // Null strings print as "null" and ids print in decimal.
        return "AppData{"
+"mPath="
+mPath
+",mUserName="
+mUserName
+",mUserId="
+mUserId
+",mGroupId="
+mGroupId
+",mSubgroupId="
+mSubgroupId+"}";
    }
}
