/*
 * Keeps one JSON object with a "templates" array and a "settings" object: init fills it from
 * templates.json in the report engine's path, and load replaces it from two REST answers on a
 * background thread. The cache field is volatile and is swapped for a whole new object, never
 * edited in place, so the readers (recommendations, get, getId, ratingType, unitOfMeasure) see
 * either the old object or the new one. When ReportHandlerImpl gives no path, nothing is read from
 * or written to disk. clear only resets the memory copy.
 */
package com.elvinor.reports;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The report templates and the scouting settings (rating scale, recommendations): fetched from the
 * server on a worker, cached in memory and in the engine's folder, so that reports can be made
 * offline from them.
 */
final class TemplateMgrImpl extends TemplateMgr {
    static final TemplateMgrImpl INSTANCE = new TemplateMgrImpl();
    /**
     * Starts as the empty shape, so readers find an empty templates array and settings object
     * before anything is loaded.
     */
    private volatile JsonObject cache = empty();

    private static JsonObject empty() {
        JsonObject json = new JsonObject();
        json.add("templates", new com.google.gson.JsonArray());
        json.add("settings", new JsonObject());
        return json;
    }

    /**
     * Null while the report engine has no path; init and load both check for it.
     */
    private static File file() {
        String path = ReportHandlerImpl.INSTANCE.path();
        return path == null ? null : new File(path, "templates.json");
    }

    @Override
    public void init(String token) {
        File file = file();
        try {
            // A file that cannot be read or parsed, or whose top level is not an object, falls
            // back to the empty shape.
            cache = file != null && file.exists()
                    ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                    : empty();
        } catch (Exception e) {
            cache = empty();
        }
        // Runs even after a good read, so the disk copy serves at once and the server answer
        // replaces it later.
        refresh();
    }

    @Override
    public void refresh() {
        // A separate thread because each RestNativeImpl call blocks up to its timeout and returns
        // null at once on the main thread unless the transport allows it.
        new Thread(this::load).start();
    }

    /** Fetches templates and settings; the cache changes only when both came. */
    boolean load() {
        // The two requests run one after the other, so a load can take up to twice the call
        // timeout.
        String templates = RestNativeImpl.INSTANCE.get("v2/scoutingarea/templates");
        String settings = RestNativeImpl.INSTANCE.get("v2/scoutingarea/settings");
        if (templates == null || settings == null) {
            return false;
        }
        JsonObject json = new JsonObject();
        // Only the "elements" member of the templates answer is kept, so the cache holds the array
        // itself under "templates".
        json.add("templates", JsonParser.parseString(templates).getAsJsonObject().get("elements"));
        json.add("settings", JsonParser.parseString(settings));
        // Swapped before the disk write, so readers get the new data even when the write fails.
        cache = json;
        File file = file();
        try {
            if (file != null) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // kept in memory only
        }
        return true;
    }

    @Override
    public ArrayList<String> recommendations() {
        ArrayList<String> list = new ArrayList<>();
        JsonObject settings = cache.getAsJsonObject("settings");
        if (settings.has("recommendations")) {
            settings.getAsJsonArray("recommendations").forEach(r -> list.add(r.getAsString()));
        }
        return list;
    }

    /** The templates of a report type (RPT_PLAYER gives TPL_TYPE_PLAYER ones). */
    @Override
    public ArrayList<Template> get(String reportType) {
        ArrayList<Template> list = new ArrayList<>();
        // substring(4) drops the four characters of "RPT_"; a type without that prefix is compared
        // as given.
        String type = reportType.startsWith("RPT_") ? "TPL_TYPE_" + reportType.substring(4) : reportType;
        cache.getAsJsonArray("templates").forEach(t -> {
            if (type.equals(t.getAsJsonObject().get("type").getAsString())) {
                list.add(ReportHandlerImpl.GSON.fromJson(t, Template.class));
            }
        });
        return list;
    }

    JsonObject templateJson(long id) {
        // Linear scan; the first template with a matching id is returned.
        for (com.google.gson.JsonElement t : cache.getAsJsonArray("templates")) {
            if (t.getAsJsonObject().get("id").getAsLong() == id) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    @Override
    public Template getId(long id) {
        JsonObject json = templateJson(id);
        return json == null ? null : ReportHandlerImpl.GSON.fromJson(json, Template.class);
    }

    @Override
    public ArrayList<String> schema(String schema) {
        return new ArrayList<>();
    }

    @Override
    public int ratingType() {
        JsonObject settings = cache.getAsJsonObject("settings");
        // ScarRateControl.initRate treats 4 as the five-star scale.
        return settings.has("ratingType") ? settings.get("ratingType").getAsInt() : 4;
    }

    @Override
    public int unitOfMeasure() {
        JsonObject settings = cache.getAsJsonObject("settings");
        return settings.has("unitOfMeasure") ? settings.get("unitOfMeasure").getAsInt() : 0;
    }

    @Override
    public void clear() {
        // Only the memory copy is reset; templates.json stays on disk and is read again by the
        // next init.
        cache = empty();
    }
}
