/*
 * Keeps the server address, the signed-in session, the account and the analytics object in memory
 * and mirrors each to SharedPreferences as a JSON string, so they survive a restart. The
 * constructor reads every stored value back once. Each setter updates its field first and then
 * writes the preference with apply(), which saves to disk asynchronously. signIn replaces session,
 * account and analytics together from one server reply. signOut clears those three but leaves the
 * stored username, password and app id in place.
 */
package com.elvinor.wybase.config;

import android.content.SharedPreferences;

import com.elvinor.wybase.model.Account;
import com.elvinor.wybase.model.Session;

import org.json.JSONException;
import org.json.JSONObject;

/** The library's settings and the signed-in state, kept in SharedPreferences across restarts. */
public class AppConfig {
    private final SharedPreferences prefs;
    private String base;
    private Session session;
    private Account account;
    private JSONObject analytics;

    public AppConfig(SharedPreferences prefs) {
        this.prefs = prefs;
        base = prefs.getString("base", "");
        session = (Session) read("session");
        account = (Account) read("account");
        analytics = (JSONObject) read("analytics");
    }

    /**
     * The key decides the type that is returned: "session" gives a Session, "account" gives an
     * Account, and any other key gives the bare JSONObject. A missing or unparsable value yields
     * null, so a corrupt entry reads the same as being signed out.
     */
    private Object read(String key) {
        String value = prefs.getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            return key.equals("session") ? new Session(json) : key.equals("account") ? new Account(json) : json;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The server's address, ending in "/": a request goes to base + urn. */
    public String getBase() { return base; }

    public void setBase(String base) {
        this.base = base;
        prefs.edit().putString("base", base).apply();
    }

    public Session getSession() { return session; }
    public Account getAccount() { return account; }
    public JSONObject getAnalytics() { return analytics; }
    public String getCredentialsUsername() { return prefs.getString("username", null); }
    public String getCredentialsPassword() { return prefs.getString("password", null); }
    public String getAppId() { return prefs.getString("appId", null); }

    public void setAppIdAndName(String appId, String appName) {
        prefs.edit().putString("appId", appId).putString("appName", appName).apply();
    }

    /** Keeps the session, account and analytics of a sign-in answer, and the credentials if given. */
    public void signIn(JSONObject reply, String username, String password) {
        session = new Session(reply.optJSONObject("session"));
        account = new Account(reply.optJSONObject("account"));
        analytics = reply.optJSONObject("analytics");
        SharedPreferences.Editor edit = prefs.edit().putString("session", session.toJson().toString())
                .putString("account", account.toJson().toString())
                .putString("analytics", analytics == null ? null : analytics.toString());
        // The password is stored only together with a non-null username. A null username keeps the
        // credentials remembered from an earlier sign-in.
        if (username != null) {
            edit.putString("username", username).putString("password", password);
        }
        edit.apply();
    }

    public void setSession(Session session) {
        this.session = session;
        prefs.edit().putString("session", session.toJson().toString()).apply();
    }

    public void setAccount(Account account) {
        this.account = account;
        prefs.edit().putString("account", account.toJson().toString()).apply();
    }

    /** Drops the session and account; remembered credentials stay. */
    public void signOut() {
        session = null;
        account = null;
        analytics = null;
        prefs.edit().remove("session").remove("account").remove("analytics").apply();
    }
}
