/*
 * Immutable pair of an entity id and an entity type string, set once in the constructor and
 * returned by getters. The type string is stored without validation.
 */
package com.elvinor.reports;

public final class ReportTitleData {
    /*package*/ final long mEntityId;
    /*package*/ final String mEntityType;

    public ReportTitleData(
            long entityId,
            String entityType) {
        this.mEntityId = entityId;
        this.mEntityType = entityType;
    }

    public long getEntityId() {
        return this.mEntityId;
    }

    public String getEntityType() {
        return this.mEntityType;
    }

    @Override
    public String toString() {
        return "ReportTitleData{"
            + "mEntityId=" + this.mEntityId + ","
            + "mEntityType=" + this.mEntityType +
        "}";
    }
}
