/*
 * One shared instance holds a main-thread Handler, a cached thread pool, a cache of GET answers
 * and the forced-logout callback. Requests run on the pool, where send builds the URL from the
 * configured base, adds the session's bearer token and reads the reply. Every callback is posted
 * back through the handler. The cache is emptied on a successful sign-in, on every logout, on a
 * successful group change and on a forced logout.
 */
package com.elvinor.wybase.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.elvinor.wybase.config.AppConfig;
import com.elvinor.wybase.config.ElvinorApplication;
import com.elvinor.wybase.model.Account;
import com.elvinor.wybase.model.Restrictor;
import com.elvinor.wybase.model.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The REST client: each request runs on a worker and answers exactly once, on the main thread.
 * A request refused for its token refreshes the session once and is sent again; when the refresh
 * is refused too, the session ends, the forced-logout callback runs and the request fails.
 */
public final class Wy {
    private static Wy instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Threads are created as needed and reused, so concurrent requests do not queue behind one
     * another.
     */
    private final ExecutorService workers = Executors.newCachedThreadPool();
    /**
     * Keyed by base, urn, sorted params and the account's organisation and group. Each value is
     * {expiry time in millis, raw body}.
     */
    private final Map<String, Object[]> cache = new ConcurrentHashMap<>();
    /**
     * Run on the main thread when a refused refresh ends the session.
     */
    private CompleteCbk onForcedLogout;

    /**
     * Created lazily once; synchronized so that concurrent first calls still share a single
     * instance.
     */
    public static synchronized Wy instance() {
        if (instance == null) {
            instance = new Wy();
        }
        return instance;
    }

    private static AppConfig config() {
        return ElvinorApplication.getInstance().getConfig();
    }

    public void setAppIdAppNameAndLogout(String appId, String appName, CompleteCbk onForcedLogout) {
        config().setAppIdAndName(appId, appName);
        this.onForcedLogout = onForcedLogout;
    }

    public void loginByUser(String username, String password, CompleteCbk onResult, RestrictorCbk onRestricted,
                            boolean rememberCredentials) {
        Context context = ElvinorApplication.getInstance();
        JSONObject body = new JSONObject();
        try {
            // appId falls back to the package name when none was configured.
            body.put("username", username).put("password", password)
                    .put("appId", config().getAppId() == null ? context.getPackageName() : config().getAppId())
                    .put("appVersionCode", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            // A failure to build the body is thrown on the calling thread, before anything is
            // queued.
            throw new IllegalStateException(e);
        }
        workers.execute(() -> {
            try {
                // Sent without refresh, so a 401 here is a plain failure rather than a trigger for
                // a token refresh.
                JSONObject reply = (JSONObject) parse(send("POST", "v1/auth/login", null, body.toString(), false));
                main.post(() -> {
                    // A restricted sign-in stops here: signIn is skipped and onResult is not
                    // called.
                    if (reply.has("restriction")) {
                        onRestricted.op(new Restrictor(reply.optJSONObject("restriction")));
                        return;
                    }
                    cache.clear();
                    // The username is passed only when credentials are to be remembered; the
                    // password is always passed.
                    config().signIn(reply, rememberCredentials ? username : null, password);
                    onResult.op(true, null);
                });
            } catch (WyException e) {
                main.post(() -> onResult.op(false, e));
            }
        });
    }

    /** Ends the session on the server and here, whatever the server answers. */
    public void logout(CompleteCbk cbk) {
        workers.execute(() -> {
            WyException failure = null;
            try {
                send("POST", "v1/auth/logout", null, "{}", false);
            } catch (WyException e) {
                failure = e;
            }
            // Copied into an effectively final local so the lambda can capture it.
            WyException error = failure;
            main.post(() -> {
                cache.clear();
                config().signOut();
                // Success reflects only the server call; the local sign-out has already happened
                // either way.
                cbk.op(error == null, error);
            });
        });
    }

    /** Moves the session to another organisation and group; the account then reports them. */
    public void changeGroup(String groupId, String subGroupId, CompleteCbk cbk) {
        // JSONObject.quote escapes both ids, so ids containing quotes still give valid JSON.
        String body = "{\"groupId\":" + JSONObject.quote(groupId) + ",\"subGroupId\":" + JSONObject.quote(subGroupId) + "}";
        // Goes through text with refresh enabled, so a stale token is refreshed as for any other
        // request.
        restPut("v1/accounts/me/context", body, (data, json) -> {
            cache.clear();
            // The reply is read as a JSON object describing the account.
            config().setAccount(new Account((JSONObject) json));
            cbk.op(true, null);
        }, e -> cbk.op(false, e));
    }

    public void restGet(String urn, Map<String, ?> params, RestCbk ok, ErrCbk err) {
        restGet(urn, params, ok, err, 0);
    }

    /** A GET whose answer is kept for cacheSeconds (none for 0 or less). */
    public void restGet(String urn, Map<String, ?> params, RestCbk ok, ErrCbk err, int cacheSeconds) {
        Account account = config().getAccount();
        // TreeMap sorts params, so {b=2, a=1} and {a=1, b=2} give the same key. The group suffix
        // keeps answers for different organisations apart.
        String key = config().getBase() + urn + new TreeMap<String, Object>(params == null ? Map.of() : params)
                + (account == null ? "" : account.getGroupId() + "/" + account.getSubGroupId());
        Object[] kept = cache.get(key);
        // An entry past its expiry is ignored and later overwritten, not removed.
        if (kept != null && (long) kept[0] > System.currentTimeMillis()) {
            String body = (String) kept[1];
            // Even a cached answer is posted, so ok never runs inside the restGet call itself.
            main.post(() -> ok.op(body, parse(body)));
            return;
        }
        // The keeper runs only after a successful send and decode, so failed answers are never
        // cached.
        text("GET", urn, params, null, body -> {
            if (cacheSeconds > 0) {
                // 1000L keeps the product a long: cacheSeconds 60 stores the current time plus
                // 60000 ms.
                cache.put(key, new Object[]{System.currentTimeMillis() + cacheSeconds * 1000L, body});
            }
        }, ok, err);
    }

    public void restPost(String urn, String body, RestCbk ok, ErrCbk err) {
        text("POST", urn, null, body, null, ok, err);
    }

    public void restPut(String urn, String body, RestCbk ok, ErrCbk err) {
        text("PUT", urn, null, body, null, ok, err);
    }

    public void restDelete(String urn, Map<String, ?> params, RestCbk ok, ErrCbk err) {
        text("DELETE", urn, params, null, null, ok, err);
    }

    /** A binary GET; cacheSeconds is taken as for restGet, and callers pass -1 (no cache). */
    public void getData(String urn, Map<String, ?> params, DataCbk ok, ErrCbk err, int cacheSeconds) {
        // Same worker-then-main-thread pattern as text, but the raw bytes are handed over without
        // decoding or parsing.
        workers.execute(() -> {
            try {
                ByteArrayOutputStream out = send("GET", urn, params, null, true);
                main.post(() -> ok.op(out));
            } catch (WyException e) {
                main.post(() -> err.op(e));
            }
        });
    }

    /**
     * Lets restGet store a successful body on the worker before the callback is posted.
     */
    private interface Keeper {
        void keep(String body);
    }

    private void text(String method, String urn, Map<String, ?> params, String body, Keeper keeper,
                      RestCbk ok, ErrCbk err) {
        workers.execute(() -> {
            try {
                // Sent with refresh, so one 401 can lead to a session refresh and a retry inside
                // send.
                String reply = send(method, urn, params, body, true).toString("UTF-8");
                Object json = parse(reply);
                if (keeper != null) {
                    keeper.keep(reply);
                }
                main.post(() -> ok.op(reply, json));
            } catch (WyException | IOException e) {
                // A decoding IOException becomes a WyException with code -1, so err always
                // receives a WyException.
                WyException error = e instanceof WyException ? (WyException) e : new WyException(-1, e.getMessage());
                main.post(() -> err.op(error));
            }
        });
    }

    private static Object parse(String body) {
        try {
            String text = body.trim();
            // Trimmed text starting with '[' gives a JSONArray, empty text an empty JSONObject and
            // anything else a JSONObject. Malformed JSON also yields an empty JSONObject, so the
            // result is never null.
            return text.startsWith("[") ? new JSONArray(text) : text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static Object parse(ByteArrayOutputStream out) {
        return parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    /** Sends a request on this worker; with refresh set, a refused token is refreshed once. */
    private ByteArrayOutputStream send(String method, String urn, Map<String, ?> params, String body,
                                       boolean refresh) throws WyException {
        // Read once per call; the retry after a refresh calls send again and so picks up the
        // renewed session.
        Session session = config().getSession();
        try {
            StringBuilder url = new StringBuilder(config().getBase()).append(urn);
            char separator = '?';
            // Keys are appended as they are and values are URL-encoded: {q="a b"} gives "?q=a+b",
            // and each further param is joined with '&'.
            for (Map.Entry<String, ?> param : params == null ? Map.<String, Object>of().entrySet() : params.entrySet()) {
                url.append(separator).append(param.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                separator = '&';
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod(method);
            // 15 s to connect and 30 s to read, given in milliseconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (session != null) {
                connection.setRequestProperty("Authorization", "Bearer " + session.getOauthToken());
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // Statuses of 400 and above read the error stream, which can be null; the loop then
            // leaves reply empty.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            // Any 2xx counts as success, including 204 with an empty reply.
            if (status / 100 == 2) {
                return reply;
            }
            // Only a 401, on a request sent with refresh while a session exists, is retried. The
            // retry passes refresh false, so each request refreshes at most once.
            if (status == 401 && refresh && session != null) {
                if (refreshSession(session)) {
                    return send(method, urn, params, body, false);
                }
                // The forced logout is posted to the main thread, and this request still fails
                // with the 401 below.
                main.post(this::forceLogout);
            }
            // A body like {"error":{"code":..,"message":..}} gives that code, defaulting to the
            // status, and that message. Any other body gives the status and the raw text.
            JSONObject error = ((JSONObject) parse(reply)).optJSONObject("error");
            throw error == null ? new WyException(status, reply.toString("UTF-8"))
                    : new WyException(error.optInt("code", status), error.optString("message"));
        } catch (IOException e) {
            // Network and I/O failures carry code -1.
            throw new WyException(-1, e.toString());
        }
    }

    private boolean refreshSession(Session session) {
        try {
            String body = "{\"refreshToken\":" + JSONObject.quote(session.getRefreshToken()) + "}";
            // Sent without refresh, so a refused refresh token cannot recurse into another
            // refresh.
            JSONObject tokens = (JSONObject) parse(send("POST", "v1/auth/refresh", null, body, false));
            // A copy of the stored session in which only the three token fields are replaced from
            // the reply.
            JSONObject renewed = new JSONObject(session.toJson().toString());
            for (String key : new String[]{"oauthToken", "refreshToken", "expiresIn"}) {
                renewed.put(key, tokens.opt(key));
            }
            config().setSession(new Session(renewed));
            return true;
        } catch (WyException | JSONException e) {
            // Any failure returns false, which makes send force a logout.
            return false;
        }
    }

    private void forceLogout() {
        // Nothing happens without a session, so the callback runs only while a session is held.
        if (config().getSession() == null) {
            return;
        }
        cache.clear();
        config().signOut();
        if (onForcedLogout != null) {
            // The callback receives failure with a 401 exception.
            onForcedLogout.op(false, new WyException(401, "the session was refused"));
        }
    }
}
