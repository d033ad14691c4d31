/*
 * Application subclass that keeps a static reference to itself and builds the AppConfig from the
 * private "wybase" preferences in onCreate. Until onCreate has run, both getInstance and getConfig
 * return null.
 */
package com.elvinor.wybase.config;

import android.app.Application;
import android.content.Context;

/** The Application class: holds the library's configuration and signed-in state. */
public class ElvinorApplication extends Application {
    private static ElvinorApplication instance;
    private AppConfig config;

    public static ElvinorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        config = new AppConfig(getSharedPreferences("wybase", Context.MODE_PRIVATE));
    }

    public AppConfig getConfig() {
        return config;
    }

    public boolean isLoggedIn() {
        // A session whose OAuth token is missing also counts as signed out, because optString
        // returns "" for a missing key.
        return config.getSession() != null && !config.getSession().getOauthToken().isEmpty();
    }
}
