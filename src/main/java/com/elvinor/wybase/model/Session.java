/*
 * Read-only view over the session JSON that AppConfig keeps. Each getter reads its key on demand
 * with optString, so a missing token or id comes back as an empty string, never null.
 */
package com.elvinor.wybase.model;

import org.json.JSONObject;

/** The tokens of a signed-in session, and the user's ids. */
public class Session {
    private final JSONObject json;

    public Session(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public String getOauthToken() { return json.optString("oauthToken"); }
    public String getRefreshToken() { return json.optString("refreshToken"); }
    public String getUserId() { return json.optString("userId"); }
    public String getCerebrumId() { return json.optString("cerebrumId"); }
}
