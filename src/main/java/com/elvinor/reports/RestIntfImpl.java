/*
 * Implements RestIntf by posting each request to the main thread and reporting its outcome to
 * RestNative.instance() under the caller's request id. Each request method returns at once, and
 * the id is the only link between a request and its later add or addData call. The accessors read
 * the application's current config on every call instead of caching it.
 */
package com.elvinor.reports;

import android.content.Context;
import android.os.Handler;

import com.elvinor.wybase.api.Wy;
import com.elvinor.wybase.config.ElvinorApplication;

import java.util.HashMap;

public class RestIntfImpl extends RestIntf {
    private Handler mainHandler;

    /**
     * Binds the handler to the context's main looper; a null context throws a NullPointerException
     * here.
     */
    public RestIntfImpl(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Copies the entries into a new map only to widen the value type to Object. It runs inside the
     * posted task, so a null map fails on the main thread, not in the caller.
     */
    private HashMap<String, Object> convertArgs(HashMap<String, String> parameters) {
        return new HashMap<>(parameters);
    }

    @Override
    public void get(int id, String urn, HashMap<String, String> parameters) {
        // errorInfo is never inspected. Every success callback reports success true with the
        // returned data, and every throwable reports false with an empty string.
        mainHandler.post(() -> Wy.instance().restGet(
            urn,
            convertArgs(parameters),
            (data, errorInfo) -> RestNative.instance().add(id, true, data),
            throwable -> RestNative.instance().add(id, false, "")
        ));
    }

    @Override
    public void getData(int id, String urn, HashMap<String, String> parameters) {
        // A successful fetch goes through addData with the stream's bytes, but a failure goes
        // through add with an empty string. A receiver must therefore watch both paths for the
        // same id.
        mainHandler.post(() -> Wy.instance().getData(
                urn,
                convertArgs(parameters),
                byteArrayOutputStream -> RestNative.instance().addData(id, true, byteArrayOutputStream.toByteArray()),
                throwable -> RestNative.instance().add(id, false, ""),
                -1
        ));
    }

    @Override
    public void put(int id, String urn, String data) {
        mainHandler.post(() -> Wy.instance().restPut(
            urn,
            data,
            (response, errorInfo) -> RestNative.instance().add(id, true, response),
            throwable -> RestNative.instance().add(id, false, "")
        ));
    }

    @Override
    public void post(int id, String urn, String data) {
        mainHandler.post(() -> Wy.instance().restPost(
            urn,
            data,
            (response, errorInfo) -> RestNative.instance().add(id, true, response),
            throwable -> RestNative.instance().add(id, false, "")
        ));
    }

    @Override
    public void del(int id, String urn, HashMap<String, String> parameters) {
        mainHandler.post(() -> Wy.instance().restDelete(
            urn,
            convertArgs(parameters),
            (data, errorInfo) -> RestNative.instance().add(id, true, data),
            throwable -> RestNative.instance().add(id, false, "")
        ));
    }

    @Override
    public String base() {
        return ElvinorApplication.getInstance().getConfig().getBase();
    }

    @Override
    public long group() {
        return Long.valueOf(ElvinorApplication.getInstance().getConfig().getAccount().getGroupId());
    }

    @Override
    public long subgroup() {
        return Long.valueOf(ElvinorApplication.getInstance().getConfig().getAccount().getSubGroupId());
    }

    @Override
    public String token() {
        return ElvinorApplication.getInstance().getConfig().getSession().getOauthToken();
    }

    @Override
    public boolean mainThreadCallable() {
        return false;
    }
}
