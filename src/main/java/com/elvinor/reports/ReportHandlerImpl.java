/*
 * Keeps every known report as a mutable Gson tree in one in-memory map, beside a set of ids whose
 * edits the server has not yet received; both are guarded by the instance lock. Every change goes
 * through put, whether it comes from a server answer or a local edit. put stamps and flags the
 * tree, then mirrors it to disk through save, and init reloads those files. Network calls run
 * outside the lock on deep copies, and their answers are put back under it. Local edits change the
 * stored tree in place, then recompute refreshes calculated chapter and opinion ratings before
 * saving.
 */
package com.elvinor.reports;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The report engine. Reports travel as JSON (the records' fields without their "m"): loaded from
 * and saved to the server through RestNativeImpl, kept in a local store under AppData's path (one
 * file a report), where edits stay until sync sends them. Reports made offline get negative ids
 * and live only here until they are linked to a player, team or match. Failures answer null or
 * false, never an exception; edits are local, so the main thread may make them.
 */
final class ReportHandlerImpl extends ReportHandler {
    static final ReportHandlerImpl INSTANCE = new ReportHandlerImpl();
    /**
     * Maps a Java field to its JSON key by dropping a leading m before a capital and lowering that
     * capital: mId becomes id and mRatingCalculated becomes ratingCalculated, while names like mx
     * or data pass unchanged.
     */
    private static final FieldNamingStrategy NAMES = f -> f.getName().matches("m[A-Z].*")
            ? Character.toLowerCase(f.getName().charAt(1)) + f.getName().substring(2) : f.getName();
    /**
     * Reads and writes report records with those keys; as Gson does by default, null fields are
     * left out of the JSON it writes.
     */
    static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(NAMES).create();
    /**
     * Same naming, but null fields are written as JSON null, so the tree built from a card in
     * updateModule carries every field, cleared ones included.
     */
    private static final Gson WITH_NULLS = new GsonBuilder().setFieldNamingStrategy(NAMES).serializeNulls().create();
    /**
     * Base path of report requests; an id, and then /pdf for the document, is appended to it.
     */
    private static final String URN = "v2/scoutingarea/reports";
    /**
     * Module type to the key under a module's data that holds its content. Most keys are the same
     * word, but opinions uses opinion, prosCons procons and playerEntitySummary pes. A type
     * missing here, such as playerList or teamBanner, has no content slot, and slot returns null
     * for it.
     */
    private static final Map<String, String> SLOTS = Map.of("paragraph", "paragraph", "chapter", "chapter",
            "player", "player", "market", "market", "opinions", "opinion", "prosCons", "procons", "comment", "comment",
            "commentTags", "commentTags", "diagram", "diagram", "playerEntitySummary", "pes");
    /** What each ModuleFactory call sets; the rest of a module stays as stored. */
    private static final Map<String, String[]> EDITED = Map.of("paragraph", new String[]{"comment", "rating"},
            "chapter", new String[]{"comment", "rating", "ratingCalculated"},
            "player", new String[]{"comment", "recommendation", "positions", "rating"},
            "market", new String[]{"agent", "salary", "estimatedValue", "contractExpiration"},
            "opinions", new String[]{"recommendation", "rating", "ratingCalculated"},
            "prosCons", new String[]{"pros", "cons"}, "comment", new String[]{"comment"},
            "commentTags", new String[]{"comment", "tags"}, "diagram", new String[]{"title", "comment"},
            "playerEntitySummary", new String[]{"positions"});

    /**
     * Set by init and null until then; path and folder then answer null, and save returns without
     * writing.
     */
    private AppData app;
    /**
     * Written by online and read without the lock, hence volatile. While it is false, no request
     * is made and reads come from the store.
     */
    private volatile boolean online = true;
    /**
     * Report id to its whole JSON tree, with offline reports under negative ids. Methods that
     * change a tree do so in place while holding the lock.
     */
    private final Map<Long, JsonObject> store = new HashMap<>();
    /**
     * Ids with local edits the server has not accepted yet. put adds or removes an id on each
     * store write, and save keeps the flag on disk beside the report.
     */
    private final Set<Long> modified = new HashSet<>();

    /**
     * The app's storage path, or null before init.
     */
    String path() {
        return app == null ? null : app.getPath();
    }

    /**
     * Current time in UTC as yyyy-MM-dd HH:mm:ss, used for creation and update dates. A new
     * formatter is made per call because SimpleDateFormat holds mutable state and is not meant to
     * be shared between threads.
     */
    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    // ---- the store

    private File folder() {
        // Report files live in a reports folder under the app path, one per report, named by id
        // with a .json suffix.
        return app == null ? null : new File(app.getPath(), "reports");
    }

    /**
     * Replaces memory with what the folder holds. Each file is an object with a modified flag and
     * the report tree, as save writes it. A file that can't be read or parsed, or that lacks those
     * keys, is deleted rather than kept. A missing folder gives a null listing and so an empty
     * store.
     */
    @Override
    public synchronized void init(AppData reportData) {
        app = reportData;
        store.clear();
        modified.clear();
        File[] files = folder().listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                JsonObject saved = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject report = saved.getAsJsonObject("report");
                store.put(report.get("id").getAsLong(), report);
                if (saved.get("modified").getAsBoolean()) {
                    modified.add(report.get("id").getAsLong());
                }
            } catch (Exception e) {
                file.delete();
            }
        }
    }

    /** Keeps the report's state on disk: offline and edited reports survive a restart. */
    private synchronized void save(long id) {
        File folder = folder();
        if (folder == null) {
            return;
        }
        File file = new File(folder, id + ".json");
        JsonObject report = store.get(id);
        // A report the server already has, with no pending edits, is not cached on disk, so its
        // file is removed. The same happens once a report leaves the store, which drop and
        // invalidate rely on.
        if (report == null || !modified.contains(id) && !isOffline(report)) {
            file.delete();
            return;
        }
        JsonObject saved = new JsonObject();
        saved.addProperty("modified", modified.contains(id));
        saved.add("report", report);
        try {
            folder.mkdirs();
            Files.write(file.toPath(), saved.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // kept in memory
        }
    }

    /**
     * Expects the offline key on every stored tree; instantiate writes false and createOffline
     * sets it to true.
     */
    private static boolean isOffline(JsonObject report) {
        return report.get("offline").getAsBoolean();
    }

    /**
     * Central write path. It stores the given tree itself, so later in-place changes made under
     * the lock still reach the store. An edit stamps data.updateDate and flags the id, while a
     * server answer or a sync clears the flag. The tree is then saved, and a new Report is built
     * from it.
     */
    private synchronized Report put(JsonObject report, boolean edited) {
        long id = report.get("id").getAsLong();
        store.put(id, report);
        if (edited) {
            report.getAsJsonObject("data").addProperty("updateDate", now());
            modified.add(id);
        } else {
            modified.remove(id);
        }
        save(id);
        return GSON.fromJson(report, Report.class);
    }

    /**
     * Deep copy handed to callers that work outside the lock, so a network round trip neither sees
     * nor causes concurrent changes to the stored tree.
     */
    private synchronized JsonObject copy(long id) {
        JsonObject report = store.get(id);
        return report == null ? null : report.deepCopy();
    }

    /**
     * Null, malformed text or JSON that is not an object all come back as null, which callers read
     * as a failed request.
     */
    private static JsonObject parse(String json) {
        try {
            return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- making reports

    private static JsonObject data(String type, long entity) {
        // Empty content for a new module, under the key SLOTS names: text fields start as an empty
        // content object, ratings as an object without content, and lists empty. An unknown type
        // gets an empty data object. Only chapters start with a calculated rating, and entity
        // fills playerId for player and playerEntitySummary.
        JsonObject data = new JsonObject();
        JsonObject slot = new JsonObject();
        JsonObject text = new JsonObject();
        text.addProperty("content", "");
        switch (type) {
            case "paragraph":
            case "chapter":
                slot.add("comment", text);
                slot.addProperty("ratingCalculated", type.equals("chapter"));
                slot.add("rating", new JsonObject());
                slot.add("attachedVideos", new JsonArray());
                break;
            case "opinions":
                slot.addProperty("recommendation", "");
                slot.add("rating", new JsonObject());
                slot.addProperty("ratingCalculated", false);
                break;
            case "prosCons":
                slot.add("pros", new JsonObject());
                slot.add("cons", new JsonObject());
                break;
            case "market":
                slot.add("agent", text);
                slot.add("estimatedValue", new JsonObject());
                // A copy, since agent already holds text; sharing one object would make an edit to
                // either field show in both.
                slot.add("contractExpiration", text.deepCopy());
                slot.add("salary", new JsonObject());
                slot.addProperty("currency", "EUR");
                break;
            case "comment":
                slot.add("comment", text);
                break;
            case "commentTags":
                slot.add("comment", text);
                slot.add("tags", new JsonArray());
                break;
            case "playerEntitySummary":
                slot.add("positions", new JsonArray());
                slot.addProperty("playerId", entity);
                break;
            case "player":
                slot.addProperty("playerId", entity);
                slot.add("positions", new JsonArray());
                slot.add("rating", new JsonObject());
                slot.addProperty("recommendation", "");
                // A reportId of 0 means no child report yet; createLinked sets it, and hasChildren
                // looks for values above 0.
                slot.addProperty("reportId", 0);
                slot.addProperty("reportType", "");
                slot.add("comment", text);
                break;
            default:
                return data;
        }
        data.add(SLOTS.get(type), slot);
        return data;
    }

    /**
     * A layout node for structure.modules: id, type and variant, with the title under data. The
     * content lives apart, in a module with the same id.
     */
    private static JsonObject node(long id, String type, String variant, JsonElement title) {
        JsonObject node = new JsonObject();
        node.addProperty("id", id);
        node.addProperty("type", type);
        node.addProperty("variant", variant);
        JsonObject data = new JsonObject();
        data.add("title", title);
        node.add("data", data);
        return node;
    }

    /**
     * Content entry stored in data.modules under its id as a string key; it is visible by default
     * and has no variant.
     */
    private static JsonObject module(long id, String type, JsonObject data) {
        JsonObject module = new JsonObject();
        module.addProperty("id", id);
        module.addProperty("type", type);
        module.addProperty("variant", "");
        module.addProperty("visible", true);
        module.add("data", data);
        return module;
    }

    /** A new report from a template: every module and child gets an id and its empty content. */
    private JsonObject instantiate(JsonObject template, String type) {
        JsonArray structureModules = new JsonArray();
        JsonObject modules = new JsonObject();
        // Ids count from 1 in template order, a module and then its children. Modules A with
        // children x and y, then B, give A 1, x 2, y 3 and B 4. The same id keys the layout node
        // and its content.
        long next = 1;
        for (JsonElement element : template.getAsJsonObject("structure").getAsJsonArray("modules")) {
            JsonObject tm = element.getAsJsonObject();
            String moduleType = tm.get("type").getAsString();
            JsonObject module = node(next, moduleType, tm.get("variant").getAsString(), tm.getAsJsonObject("data").get("title"));
            modules.add(String.valueOf(next), module(next, moduleType, data(moduleType, 0)));
            next++;
            JsonArray children = new JsonArray();
            if (tm.has("children")) {
                for (JsonElement c : tm.getAsJsonArray("children")) {
                    String childType = c.getAsJsonObject().get("type").getAsString();
                    children.add(node(next, childType, "", c.getAsJsonObject().getAsJsonObject("data").get("title")));
                    modules.add(String.valueOf(next), module(next, childType, data(childType, 0)));
                    next++;
                }
            }
            JsonArray columns = new JsonArray();
            // All children go in one column; a module without children gets an empty column list
            // rather than an empty column.
            if (children.size() > 0) {
                columns.add(children);
            }
            module.add("children", columns);
            structureModules.add(module);
        }
        JsonObject structure = new JsonObject();
        structure.add("modules", structureModules);
        structure.addProperty("hasHeader", template.getAsJsonObject("structure").get("hasHeader").getAsBoolean());
        structure.addProperty("hasFooter", template.getAsJsonObject("structure").get("hasFooter").getAsBoolean());
        JsonObject settings = new JsonObject();
        settings.addProperty("ratingType", TemplateMgr.instance().ratingType());
        settings.addProperty("unitOfMeasure", TemplateMgr.instance().unitOfMeasure());
        JsonObject linked = new JsonObject();
        linked.addProperty("type", "");
        linked.addProperty("id", 0);
        JsonObject entities = new JsonObject();
        for (String map : new String[]{"authors", "matches", "players", "teams"}) {
            entities.add(map, new JsonObject());
        }
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.addProperty("creationDate", now());
        data.addProperty("updateDate", now());
        // A null entity id makes localReports skip the player and team lookup for this report.
        data.add("entityId", JsonNull.INSTANCE);
        // Reads from app, so init must have run.
        data.addProperty("authorId", app.getUserId());
        data.add("settings", settings);
        data.add("linkedReport", linked);
        data.add("modules", modules);
        data.add("entities", entities);
        data.add("attachedVideos", new JsonArray());
        JsonObject report = new JsonObject();
        // createOffline overwrites id and offline before the tree is stored.
        report.addProperty("id", 0);
        report.addProperty("version", 0);
        report.add("data", data);
        report.add("structure", structure);
        report.add("visibility", GSON.toJsonTree(visibilityOf(Visibility.ONLY_ME)));
        report.addProperty("offline", false);
        report.addProperty("synched", false);
        report.addProperty("name", "");
        report.add("matchPlaceholders", new JsonArray());
        report.addProperty("templateId", template.get("id").getAsLong());
        report.addProperty("source", "mobile");
        report.addProperty("isEditable", true);
        return report;
    }

    /** Asks the server for a report, then keeps it; body holds type, templateId, entityId, matches. */
    private Report post(JsonObject body) {
        if (!online) {
            return null;
        }
        // A server answer is stored as clean, replacing any local tree with that id and clearing
        // its edited flag. A missing or unparsable answer gives null.
        JsonObject report = parse(RestNativeImpl.INSTANCE.post(URN, body.toString()));
        return report == null ? null : put(report, false);
    }

    private static JsonObject request(String type, long templateId, long entityId, List<Long> matches) {
        // A null match list is sent as an empty array.
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("templateId", templateId);
        body.addProperty("entityId", entityId);
        body.add("matches", GSON.toJsonTree(matches == null ? new ArrayList<Long>() : matches));
        return body;
    }

    /** (type, templateId, entityId, the ids of the chosen matches) */
    @Override
    public Report create(String type, long templateId, long entityId, ArrayList<Long> matches) {
        return post(request(type, templateId, entityId, matches));
    }

    /** (type, templateId, the name typed for the player, team or match, match names): made here. */
    @Override
    public Report createOffline(String type, long templateId, String placeholder, ArrayList<String> matchPlaceholders) {
        // Needs both the template's JSON and init; without either, no report is made.
        JsonObject template = TemplateMgrImpl.INSTANCE.templateJson(templateId);
        if (template == null || app == null) {
            return null;
        }
        JsonObject report = instantiate(template, type);
        synchronized (this) {
            // The new id is one below the lowest stored id and never above -1. With stored ids 5,
            // -1 and -3, it walks -1, -2, -4 and picks -4.
            long id = -1;
            for (long known : store.keySet()) {
                id = Math.min(id, known - 1);
            }
            report.addProperty("id", id);
        }
        report.addProperty("offline", true);
        // The typed name doubles as the display name until linkReport replaces this report with
        // the server's.
        report.addProperty("placeholder", placeholder);
        report.addProperty("name", placeholder);
        report.add("matchPlaceholders", GSON.toJsonTree(matchPlaceholders));
        // Stored unflagged; its offline flag alone keeps it on disk and in localReports.
        return put(report, false);
    }

    /** (the parent match or team report, the player, templateId): the player's report, linked to it. */
    @Override
    public Report createLinked(long parentId, long playerId, long templateId) {
        // Reads the parent from a copy so the request below runs without the lock.
        JsonObject parent = copy(parentId);
        if (parent == null) {
            return null;
        }
        JsonObject parentData = parent.getAsJsonObject("data");
        List<Long> matches = new ArrayList<>();
        // A match parent sends its own match as the only match of the player report; other parents
        // send none.
        if (Report.MATCH.equals(parentData.get("type").getAsString())) {
            matches.add(parentData.get("entityId").getAsLong());
        }
        JsonObject body = request(Report.PLAYER, templateId, playerId, matches);
        JsonObject linked = new JsonObject();
        linked.addProperty("type", parentData.get("type").getAsString());
        linked.addProperty("id", parentId);
        body.add("linkedReport", linked);
        Report child = post(body);
        if (child == null) {
            return null;
        }
        synchronized (this) {
            // Rereads the stored parent, since it may have changed while the request ran. Every
            // player module for this player is marked with the new child report, and the parent
            // then counts as edited and awaits sync.
            JsonObject current = store.get(parentId);
            for (Map.Entry<String, JsonElement> m : current.getAsJsonObject("data").getAsJsonObject("modules").entrySet()) {
                JsonObject slot = slot(m.getValue().getAsJsonObject());
                if (slot != null && "player".equals(m.getValue().getAsJsonObject().get("type").getAsString())
                        && slot.get("playerId").getAsLong() == playerId) {
                    slot.addProperty("reportId", child.getId());
                    slot.addProperty("reportType", Report.PLAYER);
                }
            }
            put(current, true);
        }
        return child;
    }

    // ---- reading

    @Override
    public Report load(long id) {
        // The local tree wins when the report was made offline, has unsent edits, or the network
        // is off. Then only the store is read, and an unknown id gives null.
        JsonObject local = copy(id);
        if (local != null && (isOffline(local) || modified(id)) || !online) {
            return local == null ? null : GSON.fromJson(local, Report.class);
        }
        // A failed fetch falls back to the stored tree, if there is one.
        JsonObject report = parse(RestNativeImpl.INSTANCE.get(URN + "/" + id));
        if (report == null) {
            return local == null ? null : GSON.fromJson(local, Report.class);
        }
        synchronized (this) {
            // Checked again under the lock, so an edit made during the fetch is kept rather than
            // overwritten by the server's tree.
            if (modified.contains(id)) {
                return GSON.fromJson(store.get(id), Report.class);
            }
            return put(report, false);
        }
    }

    /**
     * Reads the store only, never the network; an unknown id gives null.
     */
    @Override
    public synchronized Report get(long id) {
        JsonObject report = store.get(id);
        return report == null ? null : GSON.fromJson(report, Report.class);
    }

    @Override
    public synchronized boolean modified(long reportId) {
        return modified.contains(reportId);
    }

    /**
     * An unknown id counts as not editable.
     */
    @Override
    public synchronized boolean editable(long reportId) {
        JsonObject report = store.get(reportId);
        return report != null && report.get("isEditable").getAsBoolean();
    }

    @Override
    public synchronized ArrayList<Long> locallyEdited() {
        // A snapshot, so the caller can iterate while edits continue.
        return new ArrayList<>(modified);
    }

    @Override
    public void online(boolean state) {
        online = state;
    }

    // ---- local edits

    private static JsonObject slot(JsonObject module) {
        // Content object of a module, found under the key SLOTS gives for its type. It is null
        // when the type has no key or the data lacks it. The returned object is the stored one, so
        // writes to it change the report.
        String name = SLOTS.get(module.get("type").getAsString());
        JsonObject data = module.getAsJsonObject("data");
        return name == null || data == null || !data.has(name) ? null : data.getAsJsonObject(name);
    }

    private static JsonObject modules(JsonObject report) {
        return report.getAsJsonObject("data").getAsJsonObject("modules");
    }

    /** Merges what a card changed into its stored module. */
    @Override
    public synchronized Report updateModule(long reportId, ReportModule data) {
        // Finds the stored module by the card's id. Only fields listed in EDITED for its type are
        // copied, so attachedVideos, playerId, reportId and the like keep their stored values.
        // Null comes back when the report or module is unknown, the type has no slot, or the
        // card's data has no object under that slot key.
        JsonObject report = store.get(reportId);
        JsonObject stored = report == null ? null : modules(report).getAsJsonObject(String.valueOf(data.getId()));
        if (stored == null) {
            return null;
        }
        String type = stored.get("type").getAsString();
        JsonObject target = slot(stored);
        JsonElement sent = target == null ? null : WITH_NULLS.toJsonTree(data).getAsJsonObject().getAsJsonObject("data").get(SLOTS.get(type));
        if (sent == null || !sent.isJsonObject()) {
            return null;
        }
        // EDITED and SLOTS share the same keys, so a type with a slot always has a field list
        // here.
        for (String field : EDITED.get(type)) {
            target.add(field, sent.getAsJsonObject().get(field));
        }
        // Ratings are recomputed before saving, since paragraph and chapter ratings feed
        // calculated chapters and opinions.
        recompute(report);
        return put(report, true);
    }

    /**
     * Hiding a module takes it out of the averages, hence the recompute.
     */
    @Override
    public synchronized Report showModule(long reportId, long moduleId, boolean visible) {
        JsonObject report = store.get(reportId);
        JsonObject module = report == null ? null : modules(report).getAsJsonObject(String.valueOf(moduleId));
        if (module == null) {
            return null;
        }
        module.addProperty("visible", visible);
        recompute(report);
        return put(report, true);
    }

    /**
     * Only slots that carry ratingCalculated qualify: paragraph, chapter and opinions as data
     * builds them; other types give null. Turning the flag on for a chapter or opinions makes
     * recompute overwrite that rating at once.
     */
    @Override
    public synchronized Report setRatingCalculated(long reportId, long moduleId, boolean calculated) {
        JsonObject report = store.get(reportId);
        JsonObject module = report == null ? null : modules(report).getAsJsonObject(String.valueOf(moduleId));
        JsonObject slot = module == null ? null : slot(module);
        if (slot == null || !slot.has("ratingCalculated")) {
            return null;
        }
        slot.addProperty("ratingCalculated", calculated);
        recompute(report);
        return put(report, true);
    }

    /**
     * The rating's content as a number, or null when the rating object has no content or holds
     * JSON null; a rating object must be present in the slot.
     */
    private static Long rating(JsonObject slot) {
        JsonElement content = slot.getAsJsonObject("rating").get("content");
        return content == null || content.isJsonNull() ? null : content.getAsLong();
    }

    /**
     * Sets the rounded mean as the slot's new rating object. For example, 3 and 4 give 3.5,
     * rounded to 4, and 1, 2 and 2 give 1.67, rounded to 2. An empty list leaves a rating with no
     * content, read as unrated.
     */
    private static void average(JsonObject slot, List<Long> ratings) {
        JsonObject rating = new JsonObject();
        if (!ratings.isEmpty()) {
            long sum = 0;
            for (long r : ratings) {
                sum += r;
            }
            rating.addProperty("content", Math.round((double) sum / ratings.size()));
        }
        slot.add("rating", rating);
    }

    /** A calculated chapter rates the mean of its visible rated paragraphs; calculated opinions, of the visible chapters. */
    private static void recompute(JsonObject report) {
        JsonObject modules = modules(report);
        List<Long> chapters = new ArrayList<>();
        // Only top-level layout nodes are scanned for chapters; a chapter's paragraphs are the
        // nodes in each of its columns.
        for (JsonElement element : report.getAsJsonObject("structure").getAsJsonArray("modules")) {
            JsonObject node = element.getAsJsonObject();
            JsonObject module = modules.getAsJsonObject(node.get("id").getAsString());
            if (module == null || !"chapter".equals(node.get("type").getAsString())) {
                continue;
            }
            JsonObject chapter = slot(module);
            if (chapter.get("ratingCalculated").getAsBoolean()) {
                List<Long> paragraphs = new ArrayList<>();
                for (JsonElement column : node.getAsJsonArray("children")) {
                    for (JsonElement child : column.getAsJsonArray()) {
                        JsonObject paragraph = modules.getAsJsonObject(child.getAsJsonObject().get("id").getAsString());
                        if (paragraph != null && paragraph.get("visible").getAsBoolean() && slot(paragraph) != null && rating(slot(paragraph)) != null) {
                            paragraphs.add(rating(slot(paragraph)));
                        }
                    }
                }
                average(chapter, paragraphs);
            }
            // Both calculated and hand-set chapter ratings count here, if the chapter is visible.
            // Say A is calculated from visible paragraphs 4 and 2, with a hidden 5 left out, so it
            // gets 3, and B is set to 5 by hand. Calculated opinions then get 4, the mean of the
            // chapters rather than of the paragraphs.
            if (module.get("visible").getAsBoolean() && rating(chapter) != null) {
                chapters.add(rating(chapter));
            }
        }
        // Runs after all chapters, so opinions use the updated ratings; every calculated opinions
        // module gets the same mean.
        for (Map.Entry<String, JsonElement> m : modules.entrySet()) {
            JsonObject module = m.getValue().getAsJsonObject();
            if ("opinions".equals(module.get("type").getAsString()) && slot(module).get("ratingCalculated").getAsBoolean()) {
                average(slot(module), chapters);
            }
        }
    }

    /** (reportId, the ids of the players ticked): the report's player list follows them. */
    @Override
    public synchronized Report updateMatchPlayerReports(long reportId, ArrayList<Long> playerIds) {
        JsonObject report = store.get(reportId);
        JsonObject list = null;
        long next = 1;
        // When several top-level playerList nodes exist, the last one is used; none, or an unknown
        // report, gives null.
        for (JsonElement e : report == null ? new JsonArray() : report.getAsJsonObject("structure").getAsJsonArray("modules")) {
            if ("playerList".equals(e.getAsJsonObject().get("type").getAsString())) {
                list = e.getAsJsonObject();
            }
        }
        if (list == null) {
            return null;
        }
        JsonObject modules = modules(report);
        // New ids start above the highest key, counted before any removal, so the ids of removed
        // modules are not reused: keys 1 to 12 give 13.
        for (String key : modules.keySet()) {
            next = Math.max(next, Long.parseLong(key) + 1);
        }
        // Player nodes that are still ticked keep their node, id and content. Everything else in
        // the list, team banners included, is dropped from the modules and rebuilt below.
        Map<Long, JsonObject> kept = new HashMap<>();
        for (JsonElement column : list.getAsJsonArray("children")) {
            for (JsonElement child : column.getAsJsonArray()) {
                String id = child.getAsJsonObject().get("id").getAsString();
                JsonObject module = modules.getAsJsonObject(id);
                if ("player".equals(module.get("type").getAsString()) && playerIds.contains(slot(module).get("playerId").getAsLong())) {
                    kept.put(slot(module).get("playerId").getAsLong(), child.getAsJsonObject());
                } else {
                    modules.remove(id);
                }
            }
        }
        // Team reports group players into one column per team, in order of first appearance, each
        // headed by a new teamBanner. Other reports put every player in one column with no banner,
        // and a player missing from the entities lands under team 0. Ticked players 7, 9 and 8,
        // with 7 and 8 in team 3 and 9 in team 5, give columns [banner 3, 7, 8] and [banner 5, 9].
        boolean byTeam = Report.TEAM.equals(report.getAsJsonObject("data").get("type").getAsString());
        JsonObject players = report.getAsJsonObject("data").getAsJsonObject("entities").getAsJsonObject("players");
        Map<Long, JsonArray> columns = new java.util.LinkedHashMap<>();
        for (long playerId : playerIds) {
            JsonObject player = players.getAsJsonObject(String.valueOf(playerId));
            long team = byTeam && player != null ? player.get("teamId").getAsLong() : 0;
            JsonArray column = columns.get(team);
            if (column == null) {
                column = new JsonArray();
                columns.put(team, column);
                if (byTeam) {
                    JsonObject banner = new JsonObject();
                    banner.addProperty("teamId", team);
                    JsonObject data = new JsonObject();
                    data.add("banner", banner);
                    column.add(node(next, "teamBanner", "", new com.google.gson.JsonPrimitive("")));
                    modules.add(String.valueOf(next), module(next, "teamBanner", data));
                    next++;
                }
            }
            JsonObject child = kept.get(playerId);
            // A newly ticked player gets a fresh node and empty player content naming that player.
            if (child == null) {
                child = node(next, "player", "", new com.google.gson.JsonPrimitive(""));
                modules.add(String.valueOf(next), module(next, "player", data("player", playerId)));
                next++;
            }
            column.add(child);
        }
        JsonArray children = new JsonArray();
        columns.values().forEach(children::add);
        list.add("children", children);
        return put(report, true);
    }

    private Visibility visibilityOf(String label) {
        // Permission maps are keyed by group, subgroup or user id as text, and the label picks
        // which map gets one entry and which rights. Any label other than the three shared ones,
        // ONLY_ME included, grants the current user view and edit. Ids come from app, so init must
        // have run.
        HashMap<String, ArrayList<String>> group = new HashMap<>();
        HashMap<String, ArrayList<String>> subgroup = new HashMap<>();
        HashMap<String, ArrayList<String>> person = new HashMap<>();
        switch (label) {
            case Visibility.MY_GROUP:
                subgroup.put(String.valueOf(app.getSubgroupId()), new ArrayList<>(List.of("U_VIEW", "U_EDIT")));
                break;
            case Visibility.MY_ADMINS:
                subgroup.put(String.valueOf(app.getSubgroupId()), new ArrayList<>(List.of("A_VIEW")));
                break;
            case Visibility.MY_ORGANIZATION_ADMINS:
                group.put(String.valueOf(app.getGroupId()), new ArrayList<>(List.of("A_VIEW")));
                break;
            default:
                person.put(String.valueOf(app.getUserId()), new ArrayList<>(List.of("U_VIEW", "U_EDIT")));
        }
        return new Visibility(group, subgroup, person, label);
    }

    /** Who sees the report: me, grp (my group), adm (my managers), org_adm (my organisation). */
    @Override
    public synchronized Report visibility(long id, String label) {
        // Changes only the local tree; the new visibility reaches the server with the next sync.
        JsonObject report = store.get(id);
        if (report == null) {
            return null;
        }
        report.add("visibility", GSON.toJsonTree(visibilityOf(label)));
        return put(report, true);
    }

    // ---- server round trips

    @Override
    public boolean sync(long reportId) {
        // Works on a copy so the PUT runs without the lock. It answers true when there is nothing
        // to send, and false only for an unknown id or a failed PUT.
        JsonObject report = copy(reportId);
        if (report == null || !modified(reportId)) {
            return report != null;
        }
        // An offline report has no server copy to update. Sync just clears its edited flag, and
        // the offline flag keeps it on disk until linkReport.
        if (isOffline(report)) {
            put(report, false);
            return true;
        }
        if (!online) {
            // kept on the phone, still modified: a sync once online sends it
            return true;
        }
        // A failed request leaves the edits stored and flagged for a later try; on success, the
        // server's answer is stored as clean.
        JsonObject saved = parse(RestNativeImpl.INSTANCE.put(URN + "/" + reportId, report.toString()));
        if (saved == null) {
            return false;
        }
        put(saved, false);
        return true;
    }

    /** Drops the local edits of a report from the server; the next load fetches it again. */
    @Override
    public synchronized boolean invalidate(long reportId) {
        // Refused for offline reports, which exist nowhere else, and for reports without edits;
        // removing the id from the set both tests and clears the flag.
        JsonObject report = store.get(reportId);
        if (report == null || isOffline(report) || !modified.remove(reportId)) {
            return false;
        }
        store.remove(reportId);
        // With the entry gone, save deletes its file.
        save(reportId);
        return true;
    }

    @Override
    public boolean remove(long id) {
        // Offline reports are dropped with no request. Any other id, unknown ones included, must
        // first be deleted on the server, which needs the network and a non-null answer.
        JsonObject report = copy(id);
        if (report == null || !isOffline(report)) {
            if (!online || RestNativeImpl.INSTANCE.del(URN + "/" + id) == null) {
                return false;
            }
        }
        drop(id);
        return true;
    }

    /**
     * Forgets the report in memory and, through save, on disk.
     */
    private synchronized void drop(long id) {
        store.remove(id);
        modified.remove(id);
        save(id);
    }

    /** (an offline report, the player, team or match it is about, the ids of its matches) */
    @Override
    public Report linkReport(long offlineId, long entityId, ArrayList<Long> matches) {
        // Only offline reports qualify. The server gets the local layout, module content and
        // visibility along with the entity and matches. On success, its report is stored under the
        // server id and the negative-id copy is dropped; on failure, the offline copy stays.
        JsonObject offline = copy(offlineId);
        if (offline == null || !isOffline(offline)) {
            return null;
        }
        JsonObject body = request(offline.getAsJsonObject("data").get("type").getAsString(),
                offline.get("templateId").getAsLong(), entityId, matches);
        body.add("structure", offline.get("structure"));
        body.add("modules", offline.getAsJsonObject("data").get("modules"));
        body.add("visibility", offline.get("visibility"));
        Report linked = post(body);
        if (linked != null) {
            drop(offlineId);
        }
        return linked;
    }

    /**
     * No document without the network.
     */
    @Override
    public byte[] reportPdf(long reportId) {
        return online ? RestNativeImpl.INSTANCE.getData(URN + "/" + reportId + "/pdf") : null;
    }

    // ---- local queries

    @Override
    public synchronized boolean hasAttachments(long reportId) {
        // True when the report itself or any module slot has at least one attached video; false
        // for an unknown id.
        JsonObject report = store.get(reportId);
        if (report == null) {
            return false;
        }
        if (report.getAsJsonObject("data").getAsJsonArray("attachedVideos").size() > 0) {
            return true;
        }
        for (Map.Entry<String, JsonElement> m : modules(report).entrySet()) {
            JsonObject slot = slot(m.getValue().getAsJsonObject());
            if (slot != null && slot.has("attachedVideos") && slot.getAsJsonArray("attachedVideos").size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A player slot's reportId above 0 marks a linked child report, as createLinked sets it, while
     * new slots hold 0. An unknown id gives false.
     */
    @Override
    public synchronized boolean hasChildren(long reportId) {
        JsonObject report = store.get(reportId);
        for (Map.Entry<String, JsonElement> m : report == null ? new JsonObject().entrySet() : modules(report).entrySet()) {
            JsonObject slot = slot(m.getValue().getAsJsonObject());
            if (slot != null && slot.has("reportId") && slot.get("reportId").getAsLong() > 0) {
                return true;
            }
        }
        return false;
    }

    /** The reports made offline and those with local edits. */
    @Override
    public synchronized ArrayList<ReportEntry> localReports(boolean editable) {
        // With editable true, non-editable reports are left out as well.
        ArrayList<ReportEntry> entries = new ArrayList<>();
        for (Map.Entry<Long, JsonObject> e : store.entrySet()) {
            Report r = GSON.fromJson(e.getValue(), Report.class);
            if (!r.getOffline() && !modified.contains(e.getKey()) || editable && !r.getIsEditable()) {
                continue;
            }
            ReportData data = r.getData();
            // An author missing from the entities, as in a report made offline, falls back to the
            // report's author id with the current user's name.
            Author author = data.getEntities().getAuthors().get(data.getAuthorId());
            Player player = data.getEntityId() == null ? null : data.getEntities().getPlayers().get(data.getEntityId());
            Team team = data.getEntityId() == null ? null : data.getEntities().getTeams().get(data.getEntityId());
            LinkedReport linked = data.getLinkedReport();
            // Team and player items appear only for reports of that type whose entity is known,
            // and a linked entry only when the linked id is not 0, the value instantiate writes.
            entries.add(new ReportEntry(r.getId(), author != null ? author : new Author(data.getAuthorId(), app.getUserName()),
                    data.getType(), data.getUpdateDate(), data.getCreationDate(), r.getVisibility(),
                    Report.TEAM.equals(data.getType()) && team != null ? new ItemEntry(team.getId(), team.getName()) : null,
                    Report.PLAYER.equals(data.getType()) && player != null ? new ItemEntry(player.getId(), player.getFullName()) : null,
                    null, linked != null && linked.getId() != 0 ? new LinkedEntry(linked.getId(), linked.getType()) : null,
                    r.getOffline(), r.getPlaceholder(), r.getIsEditable()));
        }
        return entries;
    }

    /**
     * Wipes local files and memory alike, unsent edits and offline reports included; nothing is
     * sent to the server.
     */
    @Override
    public synchronized void clear() {
        File[] files = folder() == null ? null : folder().listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        store.clear();
        modified.clear();
    }

    // ---- playlists

    /** The clips as the playlist screen reads them; no clips give an empty answer, which the app shows as an error. */
    private String playlist(JsonObject report, JsonArray videos) {
        JsonArray clips = new JsonArray();
        JsonObject entities = report.getAsJsonObject("data").getAsJsonObject("entities");
        // Each video becomes one clip carrying its label, start and end offsets and version.
        for (JsonElement element : videos) {
            JsonObject video = element.getAsJsonObject();
            JsonObject clip = new JsonObject();
            clip.addProperty("name", video.get("label").getAsString());
            clip.addProperty("start_offset", video.get("start").getAsInt());
            clip.addProperty("end_offset", video.get("end").getAsInt());
            clip.addProperty("version", video.get("version").getAsInt());
            // Each drawing is kept as the JSON text of one overlay entry (svgsource, stops, position, duration).
            if (video.has("drawings") && video.getAsJsonArray("drawings").size() > 0) {
                JsonArray analysis = new JsonArray();
                for (JsonElement drawing : video.getAsJsonArray("drawings")) {
                    analysis.add(JsonParser.parseString(drawing.getAsString()));
                }
                clip.add("analysis", analysis);
            }
            // Type 1 marks a title clip, which carries no match or player.
            if (video.get("type").getAsInt() == 1) {
                clip.addProperty("is_title", true);
            } else {
                // Match details come from the report's entities; an unknown match still sends its
                // id alone.
                JsonObject match = entities.getAsJsonObject("matches").getAsJsonObject(video.get("matchId").getAsString());
                JsonObject info = new JsonObject();
                info.addProperty("id", video.get("matchId").getAsString());
                if (match != null) {
                    info.addProperty("date", match.get("date").getAsString());
                    // Each side writes its team and score under a for home and b for any other
                    // side type. Team 12 at home with score 2 and team 15 away with score 1 give
                    // team_a named as team 12, score_a 2, and team_b and score_b 1. A team absent
                    // from the entities gets an empty name.
                    for (Map.Entry<String, JsonElement> side : match.getAsJsonObject("teams").entrySet()) {
                        String key = "home".equals(side.getValue().getAsJsonObject().get("type").getAsString()) ? "a" : "b";
                        JsonObject team = entities.getAsJsonObject("teams").getAsJsonObject(side.getKey());
                        JsonObject name = new JsonObject();
                        name.addProperty("name", team == null ? "" : team.get("name").getAsString());
                        info.add("team_" + key, name);
                        info.addProperty("score_" + key, side.getValue().getAsJsonObject().get("score").getAsString());
                    }
                }
                clip.add("match", info);
                JsonObject player = entities.getAsJsonObject("players").getAsJsonObject(String.valueOf(video.get("playerId").getAsString()));
                // The player is named only when found in the entities.
                if (player != null) {
                    JsonObject name = new JsonObject();
                    name.addProperty("name", player.get("fullName").getAsString());
                    clip.add("player", name);
                }
            }
            clips.add(clip);
        }
        return clips.size() == 0 ? "" : clips.toString();
    }

    /**
     * Empty text for an unknown report or module, or for a slot without an attachedVideos list,
     * which data builds only for paragraphs and chapters.
     */
    @Override
    public synchronized String modulePlaylist(long reportId, long moduleId) {
        JsonObject report = store.get(reportId);
        JsonObject module = report == null ? null : modules(report).getAsJsonObject(String.valueOf(moduleId));
        JsonObject slot = module == null ? null : slot(module);
        return slot == null || !slot.has("attachedVideos") ? "" : playlist(report, slot.getAsJsonArray("attachedVideos"));
    }

    /**
     * Plays the videos attached to the report itself; an unknown report gives empty text.
     */
    @Override
    public synchronized String rootPlaylist(long reportId) {
        JsonObject report = store.get(reportId);
        return report == null ? "" : playlist(report, report.getAsJsonObject("data").getAsJsonArray("attachedVideos"));
    }
}
