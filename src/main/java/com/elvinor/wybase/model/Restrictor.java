package com.elvinor.wybase.model;

import org.json.JSONObject;

/** The server's restriction on a sign-in (such as a seat limit reached). */
public class Restrictor {
    private final JSONObject json;

    public Restrictor(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return "Restrictor " + json;
    }
}
