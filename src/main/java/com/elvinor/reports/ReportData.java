/*
 * Carries a report's content: type string, creation and update date strings, an optional entity
 * id, the author id, settings, an optional linked report, modules keyed by Long, entities and
 * attached videos. Fields are final and set once in the constructor. The getters return the stored
 * objects unchanged, including the mutable map and list.
 */
package com.elvinor.reports;

import java.util.ArrayList;
import java.util.HashMap;

public final class ReportData {

    final String mType;

    final String mCreationDate;

    final String mUpdateDate;

    /**
     * A boxed Long, so it may be null, unlike the primitive mAuthorId. Assigning getEntityId() to
     * a long unboxes it and throws NullPointerException when the value is null.
     */
    final Long mEntityId;

    final long mAuthorId;

    final Settings mSettings;

    final LinkedReport mLinkedReport;

    /**
     * HashMap iteration order is not defined, so code walking getModules() or reading toString
     * output must not assume any module order.
     */
    final HashMap<Long, ReportModule> mModules;

    final Entities mEntities;

    /**
     * Stored as passed, with no null check, so callers of getAttachedVideos should allow for null.
     */
    final ArrayList<VideoData> mAttachedVideos;

    public ReportData(String mType, String mCreationDate, String mUpdateDate, Long mEntityId, long mAuthorId, Settings mSettings, LinkedReport mLinkedReport, HashMap<Long, ReportModule> mModules, Entities mEntities, ArrayList<VideoData> mAttachedVideos) {
        this.mType = mType;
        this.mCreationDate = mCreationDate;
        this.mUpdateDate = mUpdateDate;
        this.mEntityId = mEntityId;
        this.mAuthorId = mAuthorId;
        this.mSettings = mSettings;
        this.mLinkedReport = mLinkedReport;
        this.mModules = mModules;
        this.mEntities = mEntities;
        this.mAttachedVideos = mAttachedVideos;
    }

    public String getType() {
        return mType;
    }

    public String getCreationDate() {
        return mCreationDate;
    }

    public String getUpdateDate() {
        return mUpdateDate;
    }

    public Long getEntityId() {
        return mEntityId;
    }

    public long getAuthorId() {
        return mAuthorId;
    }

    public Settings getSettings() {
        return mSettings;
    }

    public LinkedReport getLinkedReport() {
        return mLinkedReport;
    }

    public HashMap<Long, ReportModule> getModules() {
        return mModules;
    }

    public Entities getEntities() {
        return mEntities;
    }

    public ArrayList<VideoData> getAttachedVideos() {
        return mAttachedVideos;
    }

    /**
     * Nested values print through their own toString, so this includes every module's full content
     * and can be long.
     */
    @Override
    public String toString() {
        return "ReportData{" +
                "mType=" + mType + "," +
                "mCreationDate=" + mCreationDate + "," +
                "mUpdateDate=" + mUpdateDate + "," +
                "mEntityId=" + mEntityId + "," +
                "mAuthorId=" + mAuthorId + "," +
                "mSettings=" + mSettings + "," +
                "mLinkedReport=" + mLinkedReport + "," +
                "mModules=" + mModules + "," +
                "mEntities=" + mEntities + "," +
                "mAttachedVideos=" + mAttachedVideos +
        "}";
    }

}
