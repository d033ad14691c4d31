package com.elvinor.wybase.api;

/** A request's answer: the raw body, and its JSON (a JSONObject or JSONArray, never null). */
public interface RestCbk {
    void op(String body, Object json);
}
