/*
 * Wraps the account JSON exactly as the server sent it and reads each field on demand. optString
 * turns a missing key into "", except for thumb, which is null when missing. getGroups parses the
 * "groups" array into a GroupInfo tree on every call, and getSubgroups searches that tree.
 */
package com.elvinor.wybase.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The signed-in user and the organisation (group) and group (subgroup) the session works in. */
public class Account {
    private final JSONObject json;

    public Account(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public String getGroupId() { return json.optString("groupId"); }
    public String getGroupName() { return json.optString("groupName"); }
    public String getSubGroupId() { return json.optString("subGroupId"); }
    public String getSubGroupName() { return json.optString("subGroupName"); }
    public String getFirstName() { return json.optString("firstName"); }
    public String getLastName() { return json.optString("lastName"); }
    public String getFullname() { return json.optString("fullname"); }
    public String getEMail() { return json.optString("email"); }
    public String getThumb() { return json.optString("thumb", null); }

    /**
     * Changes the wrapped JSON in place, so the Account returned by AppConfig.getAccount shows the
     * new thumb at once. It is only persisted once AppConfig.setAccount is called.
     */
    public void setThumb(String thumb) {
        try {
            json.put("thumb", thumb);
        } catch (JSONException e) {
            // Rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a fresh list on each call, so changing the returned list never alters the account
     * JSON.
     */
    public ArrayList<GroupInfo> getGroups() {
        return GroupInfo.list(json.optJSONArray("groups"));
    }

    /** The subgroups of one organisation, null for one the account isn't in. */
    public ArrayList<GroupInfo> getSubgroups(long groupId) {
        for (GroupInfo group : getGroups()) {
            // Ids are compared as strings: groupId 42 matches id "42", but it would not match
            // "042".
            if (group.id.equals(String.valueOf(groupId))) {
                return group.subgroups;
            }
        }
        return null;
    }
}
