package com.elvinor.reports;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The engine's side of the REST bridge: each request gets an id, goes out through the registered
 * RestIntf and is waited for until add or addData brings its answer. A request is never waited
 * for on the main thread unless the transport allows it: it fails at once there.
 */
final class RestNativeImpl extends RestNative {
    static final RestNativeImpl INSTANCE = new RestNativeImpl();
    private static final long TIMEOUT_SECONDS = 30;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, CompletableFuture<Object>> waiting = new ConcurrentHashMap<>();
    private volatile RestIntf rest;

    interface Request {
        void send(RestIntf rest, int id);
    }

    @Override
    public void add(int id, boolean success, String data) {
        CompletableFuture<Object> answer = waiting.remove(id);
        if (answer != null) {
            answer.complete(success ? data : null);
        }
    }

    @Override
    public void addData(int id, boolean success, byte[] data) {
        CompletableFuture<Object> answer = waiting.remove(id);
        if (answer != null) {
            answer.complete(success ? data : null);
        }
    }

    @Override
    public void set(RestIntf restIntf) {
        rest = restIntf;
    }

    RestIntf rest() {
        return rest;
    }

    /** The answer (a String, or bytes for getData), or null on failure. */
    Object call(Request request) {
        RestIntf transport = rest;
        if (transport == null || Looper.getMainLooper().isCurrentThread() && !transport.mainThreadCallable()) {
            return null;
        }
        int id = ids.incrementAndGet();
        CompletableFuture<Object> answer = new CompletableFuture<>();
        waiting.put(id, answer);
        request.send(transport, id);
        try {
            return answer.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            waiting.remove(id);
            return null;
        }
    }

    String get(String urn) {
        return (String) call((r, id) -> r.get(id, urn, new HashMap<>()));
    }

    byte[] getData(String urn) {
        Object answer = call((r, id) -> r.getData(id, urn, new HashMap<>()));
        return answer instanceof byte[] ? (byte[]) answer : null;
    }

    String post(String urn, String body) {
        return (String) call((r, id) -> r.post(id, urn, body));
    }

    String put(String urn, String body) {
        return (String) call((r, id) -> r.put(id, urn, body));
    }

    String del(String urn) {
        return (String) call((r, id) -> r.del(id, urn, new HashMap<>()));
    }
}
