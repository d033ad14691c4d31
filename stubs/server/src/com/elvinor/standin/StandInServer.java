/*
 * Stand-in for the app's REST server, which can't be had: a small working replacement on the
 * JDK's HTTP server. It loads stubs/server/seed.json (users, groups, teams, players, matches,
 * reports), keeps what it is sent in memory and computes every answer from that data.
 * Start: java -cp <test class path> com.elvinor.standin.StandInServer [port] (0: a free port).
 */
package com.elvinor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInServer {
    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A request the server refuses, with the code the app reads. */
    static class Refusal extends RuntimeException {
        final int status;
        final int code;

        Refusal(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** What a token opens: the user, and the organisation and group the session works in. */
    static class Context {
        JSONObject user;
        String group;
        String subgroup;
        String refresh;
    }

    public final JSONObject seed;
    public final Map<String, Context> tokens = new ConcurrentHashMap<>();
    final Map<String, Context> refreshTokens = new ConcurrentHashMap<>();
    public final List<JSONObject> notifications = new ArrayList<>();
    public final Map<String, JSONObject> shares = new ConcurrentHashMap<>();
    final Map<String, Integer> plays = new ConcurrentHashMap<>();
    final LocalDateTime started = LocalDateTime.now(ZoneOffset.UTC).withNano(0);
    HttpServer http;

    public StandInServer(JSONObject seed) {
        this.seed = seed;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server on " + server.base());
    }

    /** Starts on 127.0.0.1 with the seed file of stubs/server. */
    public static StandInServer start(int port) throws IOException, JSONException {
        Path seed = Paths.get("stubs/server/seed.json");
        StandInServer server = new StandInServer(new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        return server;
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            String path = exchange.getRequestURI().getRawPath().substring(1);
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("images/")) {
                body = image(path);
                type = "image/png";
            } else {
                Object reply = route(exchange.getRequestMethod(), path, query, text.isEmpty() ? new JSONObject() : new JSONObject(text),
                        exchange.getRequestHeaders().getFirst("Authorization"), host);
                if (reply instanceof byte[]) {
                    type = "application/pdf";
                    body = (byte[]) reply;
                } else {
                    body = reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Refusal r) {
            status = r.status;
            body = error(r.code, r.getMessage());
        } catch (Exception e) {
            status = 500;
            body = error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // keys come half escaped (advsearch[lt%7Cdata]): decode them too
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    Object route(String method, String path, Map<String, String> q, JSONObject body, String auth, String host) throws Exception {
        String[] p = path.replace(".json", "").split("/");
        switch (method + " " + path) {
            case "POST v1/auth/login": return login(body);
            case "POST v1/auth/refresh": return refresh(body);
            default:
        }
        Context ctx = tokens.get(auth == null ? "" : auth.replace("Bearer ", ""));
        if (ctx == null) {
            throw new Refusal(401, 401, "token expired");
        }
        switch (method + " " + String.join("/", p)) {
            case "POST v1/auth/logout":
                tokens.values().remove(ctx);
                refreshTokens.values().remove(ctx);
                return new JSONObject().put("success", true);
            case "GET v1/feeds/token_status":
                return new JSONObject().put("valid", true).put("userId", ctx.user.getString("id"));
            case "PUT v1/accounts/me/context": return context(ctx, body);
            case "GET v2/searches/persons": return searchPersons(q, host);
            case "GET v2/searches/teams": return searchTeams(q, host);
            case "GET v2/scoutingarea/reports": return page(reportItems(ctx, null, search(q), host), q);
            case "GET v2/scoutingarea/playerreports/reportsByPlayer": return page(byPlayer(ctx, search(q), host), q);
            case "GET v2/scoutingarea/playerreports/filters": return filters(ctx, host);
            case "POST v2/notifications/publish": return publish(ctx, body);
            case "POST v1/feeds/share": return share(body);
            case "GET v2/videos/limit": return videoLimit(ctx);
            case "GET v2/scoutingarea/templates": return new JSONObject().put("elements", seed.getJSONArray("templates"));
            case "GET v2/scoutingarea/settings":
                JSONObject config = seed.getJSONObject("config");
                return new JSONObject().put("ratingType", config.getInt("ratingType")).put("unitOfMeasure", config.getInt("unitOfMeasure"))
                        .put("recommendations", config.getJSONArray("recommendations"));
            case "POST v2/scoutingarea/reports": return create(ctx, body, host);
            default:
        }
        if (path.startsWith("v2/scoutingarea/reports/")) {
            long id = Long.parseLong(p[3]);
            JSONObject summary = find("reports", "id", String.valueOf(id));
            if (summary == null || !visible(ctx, summary)) {
                throw new Refusal(404, 404, "no such report");
            }
            if (p.length == 5 && p[4].equals("pdf") && method.equals("GET")) {
                return pdf(document(ctx, summary, host));
            }
            if (method.equals("GET")) {
                return document(ctx, summary, host);
            }
            if (!summary.getString("author").equals(ctx.user.getString("id"))) {
                throw new Refusal(403, 403, "not the author of this report");
            }
            if (method.equals("PUT")) {
                return save(ctx, body, summary);
            }
            if (method.equals("DELETE")) {
                JSONArray reports = seed.getJSONArray("reports");
                for (int i = reports.length() - 1; i >= 0; i--) {
                    if (reports.getJSONObject(i) == summary) {
                        reports.remove(i);
                    }
                }
                documents.remove(id);
                return new JSONObject().put("success", true);
            }
        }
        if (method.equals("GET") && p.length == 4 && (p[1].equals("teams") && p[2].equals("teamsmatches") || p[1].equals("persons") && p[2].equals("playersmatches"))) {
            return matchesOf(p[1].equals("teams"), Long.parseLong(p[3]), q, host);
        }
        if (method.equals("GET") && path.startsWith("v2/scoutingarea/playerreports/reportsByPlayer/")) {
            return page(reportItems(ctx, Long.parseLong(p[4]), search(q), host), q);
        }
        throw new Refusal(404, 404, "no such resource: " + method + " " + path);
    }

    // ---- sign-in

    JSONObject login(JSONObject body) throws Exception {
        JSONObject user = find("users", "username", body.optString("username"));
        if (user == null || !user.getString("password").equals(body.optString("password"))) {
            throw new Refusal(401, 54321, "invalid username or password");
        }
        String app = body.optString("appId");
        if (body.optInt("appVersionCode") < seed.getJSONObject("minVersion").optInt(app, 0)) {
            throw new Refusal(426, 99699, "app version too old");
        }
        if (!contains(user.getJSONArray("licences"), app)) {
            throw new Refusal(403, 12346, "no licence for " + app);
        }
        if (user.has("restriction")) {
            return new JSONObject().put("restriction", user.get("restriction"));
        }
        JSONObject membership = user.getJSONArray("memberships").getJSONObject(0);
        Context ctx = new Context();
        ctx.user = user;
        ctx.group = membership.getString("group");
        ctx.subgroup = membership.getJSONArray("subgroups").getString(0);
        JSONObject reply = new JSONObject().put("session", mint(ctx)).put("account", account(ctx))
                .put("analytics", new JSONObject().put("organization", ctx.group).put("role", "scout"));
        reply.getJSONObject("session").put("userId", user.getString("id")).put("cerebrumId", user.getString("personId"));
        return reply;
    }

    JSONObject mint(Context ctx) throws JSONException {
        String token = UUID.randomUUID().toString();
        ctx.refresh = UUID.randomUUID().toString();
        tokens.put(token, ctx);
        refreshTokens.put(ctx.refresh, ctx);
        return new JSONObject().put("oauthToken", token).put("refreshToken", ctx.refresh).put("expiresIn", 3600);
    }

    JSONObject refresh(JSONObject body) throws JSONException {
        Context ctx = refreshTokens.remove(body.optString("refreshToken"));
        if (ctx == null) {
            throw new Refusal(401, 40101, "refresh token refused");
        }
        tokens.values().remove(ctx);
        return mint(ctx);
    }

    /** Ends every session: tokens and refresh tokens are refused from now on. */
    public void revokeAll() {
        tokens.clear();
        refreshTokens.clear();
    }

    JSONObject account(Context ctx) throws Exception {
        JSONObject user = ctx.user;
        JSONArray groups = new JSONArray();
        for (int i = 0; i < user.getJSONArray("memberships").length(); i++) {
            JSONObject membership = user.getJSONArray("memberships").getJSONObject(i);
            JSONObject group = find("groups", "id", membership.getString("group"));
            JSONArray subgroups = new JSONArray();
            for (int j = 0; j < group.getJSONArray("subgroups").length(); j++) {
                JSONObject sub = group.getJSONArray("subgroups").getJSONObject(j);
                if (contains(membership.getJSONArray("subgroups"), sub.getString("id"))) {
                    subgroups.put(new JSONObject().put("id", sub.getString("id")).put("name", sub.getString("name")).put("thumb", jpeg(sub.getString("color"))));
                }
            }
            groups.put(new JSONObject().put("id", group.getString("id")).put("name", group.getString("name"))
                    .put("thumb", jpeg(group.getString("color"))).put("subgroups", subgroups));
        }
        JSONObject group = find("groups", "id", ctx.group);
        return new JSONObject().put("firstName", user.getString("firstName")).put("lastName", user.getString("lastName"))
                .put("fullname", user.getString("firstName") + " " + user.getString("lastName")).put("email", user.getString("username"))
                .put("thumb", "data:image/jpeg;base64," + jpeg(user.getString("color")))
                .put("groupId", ctx.group).put("groupName", group.getString("name"))
                .put("subGroupId", ctx.subgroup).put("subGroupName", find(group.getJSONArray("subgroups"), "id", ctx.subgroup).getString("name"))
                .put("groups", groups);
    }

    JSONObject context(Context ctx, JSONObject body) throws Exception {
        JSONArray memberships = ctx.user.getJSONArray("memberships");
        JSONObject membership = find(memberships, "group", body.optString("groupId"));
        if (membership == null || !contains(membership.getJSONArray("subgroups"), body.optString("subGroupId"))) {
            throw new Refusal(403, 403, "not a member of that group");
        }
        ctx.group = body.optString("groupId");
        ctx.subgroup = body.optString("subGroupId");
        return account(ctx);
    }

    // ---- searches and matches

    JSONObject searchPersons(Map<String, String> q, String host) throws Exception {
        JSONArray out = new JSONArray();
        String input = fold(q.getOrDefault("input", ""));
        for (JSONObject p : all("players")) {
            String names = fold(p.getString("firstName") + " " + p.getString("lastName") + " " + p.getString("shortName"));
            if (names.contains(input) && (!q.containsKey("gender") || p.getString("gender").equals(q.get("gender")))
                    && out.length() < Integer.parseInt(q.getOrDefault("count", "150"))) {
                out.put(person(p, host));
            }
        }
        return new JSONObject().put("elements", out);
    }

    JSONObject person(JSONObject p, String host) throws Exception {
        JSONObject area = find("areas", "id", p.getString("birthArea"));
        JSONObject team = find("teams", "id", p.getString("team"));
        return new JSONObject().put("id", p.getLong("id")).put("shortName", p.getString("shortName"))
                .put("firstName", p.getString("firstName")).put("lastName", p.getString("lastName"))
                .put("birthDate", p.getString("birthDate")).put("gender", p.getString("gender")).put("role", p.getString("role"))
                .put("positions", p.getString("positions")).put("thumb", new JSONObject().put("url", playerImage(p, host)))
                .put("team", team == null ? JSONObject.NULL : new JSONObject().put("id", team.getLong("id")).put("name", team.getString("name")))
                .put("birthArea", new JSONObject().put("id", area.getLong("id")).put("name", area.getString("name"))
                        .put("image", host + "images/areas/" + area.getLong("id") + ".png"));
    }

    static String playerImage(JSONObject p, String host) throws JSONException {
        return host + (p.getBoolean("photo") ? "images/players/" + p.getLong("id") + ".png" : "images/ndplayer.png");
    }

    JSONObject searchTeams(Map<String, String> q, String host) throws Exception {
        JSONArray out = new JSONArray();
        List<String> categories = List.of(q.getOrDefault("category", "default,youth").split(","));
        for (JSONObject t : all("teams")) {
            if (fold(t.getString("name")).contains(fold(q.getOrDefault("input", ""))) && categories.contains(t.getString("category"))) {
                out.put(new JSONObject().put("id", t.getLong("id")).put("name", t.getString("name")).put("category", t.getString("category"))
                        .put("thumb", new JSONObject().put("url", host + "images/teams/" + t.getLong("id") + ".png")));
            }
        }
        return new JSONObject().put("elements", out);
    }

    LocalDateTime matchDate(JSONObject m) throws JSONException {
        return started.toLocalDate().plusDays(m.getInt("days")).atTime(Integer.parseInt(m.getString("time").substring(0, 2)), 0);
    }

    JSONObject matchesOf(boolean ofTeam, long id, Map<String, String> q, String host) throws Exception {
        String before = q.get("advsearch[lt|data]");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : all("matches")) {
            boolean in = ofTeam ? m.getLong("teamA") == id || m.getLong("teamB") == id
                    : contains(m.optJSONArray("lineupA"), String.valueOf(id)) || contains(m.optJSONArray("lineupB"), String.valueOf(id));
            JSONObject json = match(m, host);
            if (in && (before == null || matchDate(m).toLocalDate().isBefore(LocalDate.parse(before)))
                    && fold(json.getString("label")).contains(fold(q.getOrDefault("search", "")))) {
                found.add(json);
            }
        }
        boolean asc = "asc".equals(q.getOrDefault("sort[datautc]", q.get("sort[data]")));
        found.sort(Comparator.comparing((JSONObject m) -> m.optString("dateUtc")));
        if (!asc) {
            java.util.Collections.reverse(found);
        }
        int count = Integer.parseInt(q.getOrDefault("count", "150"));
        return new JSONObject().put("elements", new JSONArray(found.subList(0, Math.min(count, found.size()))));
    }

    JSONObject match(JSONObject m, String host) throws Exception {
        JSONObject a = find("teams", "id", m.getString("teamA"));
        JSONObject b = find("teams", "id", m.getString("teamB"));
        JSONObject comp = find("competitions", "id", m.getString("competition"));
        boolean played = m.getString("status").equals("Played");
        String label = a.getString("name") + " - " + b.getString("name") + ", "
                + (played ? m.getInt("scoreA") + "-" + m.getInt("scoreB") : m.getString("time"));
        return new JSONObject().put("id", m.getLong("id")).put("label", label).put("dateUtc", matchDate(m).format(UTC))
                .put("status", m.getString("status")).put("competition", new JSONObject().put("id", comp.getLong("id")).put("name", comp.getString("name")))
                .put("teamA", new JSONObject().put("id", a.getLong("id")).put("name", a.getString("name")).put("image", host + "images/teams/" + a.getLong("id") + ".png"))
                .put("teamB", new JSONObject().put("id", b.getLong("id")).put("name", b.getString("name")).put("image", host + "images/teams/" + b.getLong("id") + ".png"))
                .put("scoreA", m.optInt("scoreA")).put("scoreB", m.optInt("scoreB"));
    }

    // ---- the scouting area

    static JSONObject search(Map<String, String> q) throws JSONException {
        String search = q.get("search");
        return search == null || search.isEmpty() ? new JSONObject() : new JSONObject(search);
    }

    /** Whether the caller sees a report: its own, or shared with its group or organisation. */
    boolean visible(Context ctx, JSONObject r) throws JSONException {
        String sharing = r.getString("sharing");
        return r.getString("author").equals(ctx.user.getString("id"))
                || sharing.equals("org_adm") && r.getString("group").equals(ctx.group)
                || (sharing.equals("grp") || sharing.equals("adm")) && r.getString("subgroup").equals(ctx.subgroup);
    }

    List<JSONObject> visibleReports(Context ctx) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : all("reports")) {
            if (visible(ctx, r)) {
                list.add(r);
            }
        }
        list.sort(Comparator.comparing((JSONObject r) -> updated(r)).reversed());
        return list;
    }

    String updated(JSONObject r) {
        return r.has("lastUpdateUTC") ? r.optString("lastUpdateUTC") : started.plusDays(r.optInt("days")).format(UTC);
    }

    static final Map<String, String> TYPES = Map.of("player", "RPT_PLAYER", "match", "RPT_MATCH", "team", "RPT_TEAM_ASSESSMENT");

    List<JSONObject> reportItems(Context ctx, Long playerId, JSONObject search, String host) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject r : visibleReports(ctx)) {
            JSONObject item = reportItem(ctx, r, host);
            String type = TYPES.get(search.optString("reportType"));
            String text = fold(search.optString("text"));
            if ((type == null || type.equals(r.getString("type"))) && (playerId == null || r.getString("type").equals("RPT_PLAYER") && r.getLong("entity") == playerId)
                    && (fold(item.getString("title") + " " + item.getJSONObject("author").getString("name")).contains(text))) {
                items.add(item);
            }
        }
        return items;
    }

    JSONObject reportItem(Context ctx, JSONObject r, String host) throws Exception {
        JSONObject author = find("users", "id", r.getString("author"));
        JSONObject item = new JSONObject().put("id", r.getLong("id")).put("type", r.getString("type"))
                .put("author", new JSONObject().put("id", author.getLong("id")).put("name", author.getString("firstName") + " " + author.getString("lastName")))
                .put("lastUpdateUTC", updated(r)).put("isEditable", r.getString("author").equals(ctx.user.getString("id")))
                .put("visibility", visibility(r));
        boolean children = false;
        for (JSONObject other : all("reports")) {
            children |= other.optLong("linkedReport") == r.getLong("id");
        }
        item.put("hasChildren", children);
        if (r.has("linkedReport")) {
            item.put("linkedReport", new JSONObject().put("id", r.getLong("linkedReport")).put("type", find("reports", "id", r.getString("linkedReport")).getString("type")));
        }
        JSONArray matches = new JSONArray();
        for (int i = 0; r.has("matches") && i < r.getJSONArray("matches").length(); i++) {
            matches.put(match(find("matches", "id", r.getJSONArray("matches").getString(i)), host));
        }
        item.put("matches", matches);
        String title;
        switch (r.getString("type")) {
            case "RPT_PLAYER":
                JSONObject p = find("players", "id", r.getString("entity"));
                item.put("player", player(p, host));
                title = p.getString("firstName") + " " + p.getString("lastName");
                break;
            case "RPT_MATCH":
                JSONObject m = match(find("matches", "id", r.getString("entity")), host);
                item.put("match", m);
                title = m.getString("label");
                break;
            default:
                JSONObject t = find("teams", "id", r.getString("entity"));
                item.put("team", new JSONObject().put("id", t.getLong("id")).put("name", t.getString("name")).put("image", host + "images/teams/" + t.getLong("id") + ".png"));
                title = t.getString("name");
        }
        return item.put("title", title);
    }

    /** The report's sharing as the visibility the app reads: group and subgroup permissions. */
    static JSONObject visibility(JSONObject r) throws JSONException {
        JSONObject group = new JSONObject();
        JSONObject subgroup = new JSONObject();
        switch (r.getString("sharing")) {
            case "grp": subgroup.put(r.getString("subgroup"), new JSONArray(List.of("U_VIEW", "U_EDIT"))); break;
            case "adm": subgroup.put(r.getString("subgroup"), new JSONArray(List.of("A_VIEW"))); break;
            case "org_adm": group.put(r.getString("group"), new JSONArray(List.of("A_VIEW"))); break;
            default:
        }
        return new JSONObject().put("group", group).put("subgroup", subgroup);
    }

    JSONObject player(JSONObject p, String host) throws Exception {
        JSONObject team = find("teams", "id", p.getString("team"));
        JSONObject area = find("areas", "id", p.getString("birthArea"));
        return new JSONObject().put("id", p.getLong("id")).put("firstName", p.getString("firstName")).put("lastName", p.getString("lastName"))
                .put("name", p.getString("firstName") + " " + p.getString("lastName")).put("thumb", new JSONObject().put("url", playerImage(p, host)))
                .put("age", age(p)).put("birthDate", p.getString("birthDate")).put("role", p.getString("role")).put("positions", p.getString("positions"))
                .put("playerBirthAreaThumb", host + "images/areas/" + area.getLong("id") + ".png")
                .put("team", new JSONObject().put("id", team.getLong("id")).put("name", team.getString("name")).put("image", host + "images/teams/" + team.getLong("id") + ".png"))
                .put("avgRating", 0).put("isPrivate", p.getBoolean("isPrivate"));
    }

    int age(JSONObject p) throws JSONException {
        return Period.between(LocalDate.parse(p.getString("birthDate")), started.toLocalDate()).getYears();
    }

    /** Visible player reports grouped by player, with their counts and average rating. */
    List<JSONObject> aggregate(Context ctx, String host) throws Exception {
        Map<Long, JSONObject> rows = new HashMap<>();
        Map<Long, Set<String>> authors = new HashMap<>();
        Map<Long, int[]> ratings = new HashMap<>();
        Map<Long, Set<String>> recommendations = new HashMap<>();
        for (JSONObject r : visibleReports(ctx)) {
            if (!r.getString("type").equals("RPT_PLAYER")) {
                continue;
            }
            long id = r.getLong("entity");
            JSONObject row = rows.get(id);
            if (row == null) {
                JSONObject player = player(find("players", "id", String.valueOf(id)), host);
                row = new JSONObject().put("numReports", 0).put("player", player).put("team", player.get("team"))
                        .put("lastUpdateUTC", updated(r)).put("isEditable", false);
                rows.put(id, row);
                authors.put(id, new HashSet<>());
                ratings.put(id, new int[2]);
                recommendations.put(id, new HashSet<>());
            }
            row.put("numReports", row.getInt("numReports") + 1);
            row.put("isEditable", row.getBoolean("isEditable") || r.getString("author").equals(ctx.user.getString("id")));
            authors.get(id).add(r.getString("author"));
            recommendations.get(id).add(r.optString("recommendation"));
            if (!r.isNull("rating") && r.has("rating")) {
                ratings.get(id)[0] += r.getInt("rating");
                ratings.get(id)[1]++;
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<Long, JSONObject> e : rows.entrySet()) {
            int[] rating = ratings.get(e.getKey());
            int avg = rating[1] == 0 ? 0 : rating[0] / rating[1];
            e.getValue().put("numAuthors", authors.get(e.getKey()).size()).put("avgRating", avg)
                    .put("recommendations", new JSONArray(recommendations.get(e.getKey())));
            e.getValue().getJSONObject("player").put("avgRating", avg);
            list.add(e.getValue());
        }
        list.sort(Comparator.comparing((JSONObject r) -> r.optString("lastUpdateUTC")).reversed());
        return list;
    }

    List<JSONObject> byPlayer(Context ctx, JSONObject s, String host) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : aggregate(ctx, host)) {
            JSONObject player = row.getJSONObject("player");
            Object rec = s.opt("recommendations");
            JSONArray positions = s.optJSONArray("positions");
            boolean positionOk = positions == null || positions.length() == 0;
            for (int i = 0; !positionOk && i < positions.length(); i++) {
                positionOk = List.of(player.getString("positions").split(",")).contains(positions.getString(i));
            }
            if (fold(player.getString("name")).contains(fold(s.optString("text"))) && positionOk
                    && (!s.has("playerId") || player.getLong("id") == s.getLong("playerId"))
                    && within(s, "ages", player.getInt("age")) && within(s, "numReports", row.getInt("numReports"))
                    && within(s, "numAuthors", row.getInt("numAuthors")) && within(s, "avgRatings", row.getInt("avgRating"))
                    && (!(rec instanceof String) || contains(row.getJSONArray("recommendations"), (String) rec))) {
                list.add(row);
            }
        }
        return list;
    }

    static boolean within(JSONObject search, String key, int value) {
        JSONObject range = search.optJSONObject(key);
        return range == null || value >= range.optInt("min", Integer.MIN_VALUE) && value <= range.optInt("max", Integer.MAX_VALUE);
    }

    JSONObject filters(Context ctx, String host) throws Exception {
        JSONObject out = new JSONObject();
        String[][] keys = {{"ages", "age"}, {"numReports", "numReports"}, {"numAuthors", "numAuthors"}, {"avgRatings", "avgRating"}};
        List<JSONObject> rows = aggregate(ctx, host);
        for (String[] key : keys) {
            int min = 0;
            int max = 0;
            for (int i = 0; i < rows.size(); i++) {
                int v = key[0].equals("ages") ? rows.get(i).getJSONObject("player").getInt("age") : rows.get(i).getInt(key[1]);
                min = i == 0 ? v : Math.min(min, v);
                max = i == 0 ? v : Math.max(max, v);
            }
            if (key[0].equals("avgRatings")) {
                // whole steps of the app's rating scale (ratingType 1: tenths, 2: twentieths, 4: stars), as its range bar counts them
                int step = new int[]{1, 10, 5, 1, 20}[seed.getJSONObject("config").getInt("ratingType")];
                min = min / step * step;
                max = (max + step - 1) / step * step;
            }
            out.put(key[0], new JSONObject().put("min", min).put("max", max));
        }
        JSONObject config = seed.getJSONObject("config");
        return out.put("recommendations", config.getJSONArray("recommendations")).put("labels", config.getJSONObject("labels"));
    }

    static JSONObject page(List<JSONObject> items, Map<String, String> q) throws JSONException {
        int limit = Integer.parseInt(q.getOrDefault("limit", "10"));
        int page = Integer.parseInt(q.getOrDefault("pag", "1"));
        int from = Math.min(items.size(), (page - 1) * limit);
        return new JSONObject().put("elements", new JSONArray(items.subList(from, Math.min(items.size(), from + limit))))
                .put("meta", new JSONObject().put("page_current", page).put("page_count", Math.max(1, (items.size() + limit - 1) / limit))
                        .put("total_items", items.size()));
    }

    JSONObject publish(Context ctx, JSONObject body) throws Exception {
        JSONObject payload = body.optJSONObject("payload");
        List<String> errors = new ArrayList<>();
        JSONObject report = payload == null ? null : find("reports", "id", payload.optString("contentId"));
        if (payload == null || !payload.optString("contentType").startsWith("notifications.scouting_area.contents.report_")) {
            errors.add("unknown content type");
        } else if (report == null || !visible(ctx, report)) {
            errors.add("no such report");
        } else {
            JSONObject data = payload.optJSONObject("contentData");
            if (data == null || !data.optString("userId").equals(ctx.user.getString("id")) || !data.optString("cerebrumGroupId").equals(ctx.group)
                    || !data.optString("subgroupId").equals(ctx.subgroup)) {
                errors.add("the sender does not match the session");
            }
        }
        if (!errors.isEmpty()) {
            return new JSONObject().put("published", false).put("errors", new JSONArray(errors));
        }
        synchronized (notifications) {
            notifications.add(payload);
            return new JSONObject().put("published", true).put("id", notifications.size());
        }
    }

    JSONObject share(JSONObject body) throws Exception {
        JSONObject player = find("players", "id", body.optString("itemId"));
        if (player == null || player.getBoolean("isPrivate")) {
            return new JSONObject().put("success", 0).put("error", "this profile can't be shared");
        }
        String hash = UUID.nameUUIDFromBytes(body.toString().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        shares.put(hash, body);
        return new JSONObject().put("success", 1).put("hash", hash);
    }

    /** Counts the user's clips against the seed's limit: statusCode 0 lets this one play, past the limit it is refused with the server's message. */
    JSONObject videoLimit(Context ctx) throws Exception {
        JSONObject limit = seed.getJSONObject("config").getJSONObject("videoLimit");
        int played = plays.getOrDefault(ctx.user.getString("id"), 0);
        if (played >= limit.getInt("plays")) {
            return new JSONObject().put("statusCode", 31).put("msg", "video limit exceeded").put("info", limit.getString("info"));
        }
        plays.put(ctx.user.getString("id"), played + 1);
        return new JSONObject().put("statusCode", 0).put("played", played + 1);
    }

    // ---- the report engine's documents (the records' fields, without their "m")

    public final Map<Long, JSONObject> documents = new ConcurrentHashMap<>();
    long nextReportId = 8001;

    static JSONObject text(String content) throws JSONException {
        return new JSONObject().put("content", content);
    }

    /** The empty content of a module of that type, about that entity. */
    static JSONObject moduleData(String type, long entity, JSONObject player) throws JSONException {
        JSONObject slot = new JSONObject();
        String name = type;
        switch (type) {
            case "paragraph":
            case "chapter":
                slot.put("comment", text("")).put("ratingCalculated", type.equals("chapter")).put("rating", new JSONObject()).put("attachedVideos", new JSONArray());
                break;
            case "opinions":
                name = "opinion";
                slot.put("recommendation", "").put("rating", new JSONObject()).put("ratingCalculated", false);
                break;
            case "prosCons":
                name = "procons";
                slot.put("pros", new JSONObject()).put("cons", new JSONObject());
                break;
            case "market":
                slot.put("agent", text("")).put("estimatedValue", new JSONObject()).put("contractExpiration", text("")).put("salary", new JSONObject()).put("currency", "EUR");
                break;
            case "comment":
                slot.put("comment", text(""));
                break;
            case "commentTags":
                slot.put("comment", text("")).put("tags", new JSONArray());
                break;
            case "player":
                slot.put("playerId", entity).put("positions", new JSONArray()).put("rating", new JSONObject()).put("recommendation", "")
                        .put("reportId", 0).put("reportType", "").put("comment", text(""));
                break;
            case "playerEntitySummary":
                name = "pes";
                slot.put("playerId", entity).put("positions", player == null ? new JSONArray() : new JSONArray(List.of(player.getString("positions").split(","))));
                break;
            case "teamEntitySummary":
                name = "tes";
                slot.put("teamId", entity);
                break;
            case "matchEntitySummary":
            case "matchTeamsheet":
                name = type.equals("matchTeamsheet") ? "teamsheet" : "mes";
                slot.put("matchId", entity);
                break;
            default:
                return new JSONObject();
        }
        return new JSONObject().put(name, slot);
    }

    JSONObject playerEntity(JSONObject p, String host) throws Exception {
        JSONObject area = find("areas", "id", p.getString("birthArea"));
        JSONObject areaJson = new JSONObject().put("image", host + "images/areas/" + area.getLong("id") + ".png").put("thumbId", "")
                .put("name", area.getString("name")).put("id", area.getLong("id"));
        return new JSONObject().put("id", p.getLong("id")).put("role", p.getString("role"))
                .put("positions", new JSONArray(List.of(p.getString("positions").split(",")))).put("shirt", String.valueOf(p.getInt("shirt")))
                .put("shortName", p.getString("shortName")).put("fullName", p.getString("firstName") + " " + p.getString("lastName"))
                .put("age", age(p)).put("image", playerImage(p, host)).put("thumbId", "").put("teamId", p.getLong("team"))
                .put("foot", List.of("right", "left", "both").indexOf(p.getString("foot")) + 1)
                .put("competition", find("competitions", "id", p.getLong("team") > 106 ? "3" : "1").getString("name"))
                .put("height", 180).put("weight", 75).put("birth", new JSONObject().put("date", p.getString("birthDate")).put("area", areaJson))
                .put("passport", areaJson).put("careerStats", new JSONObject().put("yellowCards", 0).put("redCards", 0)
                        .put("goalsScored", 0).put("minutesPlayed", 0).put("matchesPlayed", 0)).put("hasReport", true);
    }

    JSONObject teamEntity(JSONObject t, String host) throws Exception {
        JSONArray colors = t.getJSONArray("colors");
        return new JSONObject().put("id", t.getLong("id")).put("image", host + "images/teams/" + t.getLong("id") + ".png").put("thumbId", "")
                .put("name", t.getString("name")).put("coach", "Coach of " + t.getString("name")).put("longName", t.getString("name"))
                .put("colors", new JSONObject().put("home", new JSONObject().put("shirt", colors.getString(0)).put("number", colors.getString(1)))
                        .put("away", new JSONObject().put("shirt", colors.getString(1)).put("number", colors.getString(0))));
    }

    static JSONObject time(int period, int minute) throws JSONException {
        return new JSONObject().put("period", period).put("minute", minute);
    }

    /** A minute of the match as its period and the minute within it. */
    static JSONObject played(int minute) throws JSONException {
        return minute > 45 ? time(2, minute - 45) : time(1, minute);
    }

    JSONObject matchEntity(JSONObject m) throws Exception {
        JSONObject teams = new JSONObject();
        for (String side : new String[]{"A", "B"}) {
            JSONObject sheet = new JSONObject();
            JSONArray lineup = m.optJSONArray("lineup" + side);
            for (int i = 0; lineup != null && i < lineup.length(); i++) {
                JSONObject p = find("players", "id", lineup.getString(i));
                JSONArray goals = new JSONArray();
                JSONArray events = m.optJSONArray("events");
                for (int e = 0; events != null && e < events.length(); e++) {
                    if (events.getJSONObject(e).getLong("player") == p.getLong("id")) {
                        goals.put(new JSONObject().put("autogoal", false).put("minute", events.getJSONObject(e).getInt("minute")).put("penalty", false).put("period", 1));
                    }
                }
                JSONObject in = time(0, 0);
                JSONObject out = played(90);
                long substitute = 0;
                JSONArray subs = m.optJSONArray("substitutions");
                for (int e = 0; subs != null && e < subs.length(); e++) {
                    JSONObject sub = subs.getJSONObject(e);
                    if (sub.getLong("in") == p.getLong("id")) {
                        in = played(sub.getInt("minute"));
                    }
                    if (sub.getLong("out") == p.getLong("id")) {
                        out = played(sub.getInt("minute"));
                        substitute = sub.getLong("in");
                    }
                }
                sheet.put(p.getString("id"), new JSONObject().put("id", p.getLong("id")).put("position", p.getString("positions").split(",")[0])
                        .put("shirt", String.valueOf(p.getInt("shirt"))).put("substituteId", substitute).put("timeIn", in).put("timeOut", out)
                        .put("x", 10 + i * 20).put("y", side.equals("A") ? 25 : 75).put("yellowCards", new JSONArray()).put("redCards", new JSONArray())
                        .put("goals", goals).put("teamsheetPosition", i + 1).put("fake", false));
            }
            teams.put(m.getString("team" + side), new JSONObject().put("type", side.equals("A") ? "home" : "away").put("scheme", "4-4-2")
                    .put("score", m.optInt("score" + side)).put("scoreHT", 0).put("scoreET", 0).put("scoreP", 0)
                    .put("coach", "Coach of " + find("teams", "id", m.getString("team" + side)).getString("name")).put("teamsheet", sheet));
        }
        return new JSONObject().put("id", m.getLong("id")).put("competition", find("competitions", "id", m.getString("competition")).getString("name"))
                .put("season", "2026/2027").put("gameWeek", 1).put("referee", m.getString("referee")).put("date", matchDate(m).format(UTC)).put("teams", teams);
    }

    /** A module of a new document: its record in modules under that id, and its node in the structure (returned). */
    static JSONObject addModule(JSONObject modules, long id, String type, JSONObject nodeData, JSONObject data) throws JSONException {
        modules.put(String.valueOf(id), new JSONObject().put("id", id).put("type", type).put("variant", "").put("visible", true).put("data", data));
        return new JSONObject().put("id", id).put("type", type).put("variant", "").put("data", nodeData);
    }

    /** A new report document: the template's modules with fresh ids, the entities it is about. */
    JSONObject instantiate(Context ctx, JSONObject summary, JSONObject structureGiven, JSONObject modulesGiven, String host) throws Exception {
        String type = summary.getString("type");
        long entity = summary.getLong("entity");
        JSONObject player = type.equals("RPT_PLAYER") ? find("players", "id", String.valueOf(entity)) : null;
        JSONObject structure = structureGiven;
        JSONObject modules = modulesGiven;
        if (structure == null) {
            JSONObject template = find("templates", "id", summary.getString("template"));
            JSONArray nodes = new JSONArray();
            modules = new JSONObject();
            long next = 1;
            JSONArray tm = template.getJSONObject("structure").getJSONArray("modules");
            for (int i = 0; i < tm.length(); i++) {
                JSONObject t = tm.getJSONObject(i);
                JSONObject node = addModule(modules, next++, t.getString("type"), t.getJSONObject("data"), moduleData(t.getString("type"), entity, player));
                JSONArray column = new JSONArray();
                JSONArray children = t.optJSONArray("children");
                for (int r = 0; t.getString("type").equals("playerList") && r < seed.getJSONArray("reports").length(); r++) {
                    JSONObject child = seed.getJSONArray("reports").getJSONObject(r);
                    if (child.optLong("linkedReport") == summary.getLong("id")) {
                        JSONObject data = moduleData("player", child.getLong("entity"), null);
                        data.getJSONObject("player").put("reportId", child.getLong("id")).put("reportType", child.getString("type"));
                        column.put(addModule(modules, next++, "player", new JSONObject().put("title", ""), data));
                    }
                }
                JSONArray diagrams = t.getString("type").equals("diagramList") ? summary.optJSONArray("diagrams") : null;
                for (int d = 0; diagrams != null && d < diagrams.length(); d++) {
                    column.put(addModule(modules, next++, "diagram", new JSONObject().put("title", ""),
                            new JSONObject().put("diagram", new JSONObject(diagrams.getJSONObject(d).toString()))));
                }
                for (int c = 0; children != null && c < children.length(); c++) {
                    String childType = children.getJSONObject(c).getString("type");
                    column.put(addModule(modules, next++, childType, children.getJSONObject(c).getJSONObject("data"), moduleData(childType, entity, player)));
                }
                nodes.put(node.put("children", column.length() == 0 ? new JSONArray() : new JSONArray().put(column)));
            }
            structure = new JSONObject().put("modules", nodes).put("hasHeader", true).put("hasFooter", true);
        }
        JSONObject players = new JSONObject();
        JSONObject teams = new JSONObject();
        JSONObject matches = new JSONObject();
        Set<String> teamIds = new HashSet<>();
        JSONArray matchIds = summary.optJSONArray("matches");
        if (type.equals("RPT_MATCH")) {
            matchIds = new JSONArray().put(entity);
        }
        for (int i = 0; matchIds != null && i < matchIds.length(); i++) {
            JSONObject m = find("matches", "id", matchIds.getString(i));
            matches.put(m.getString("id"), matchEntity(m));
            teamIds.add(m.getString("teamA"));
            teamIds.add(m.getString("teamB"));
        }
        if (player != null) {
            teamIds.add(player.getString("team"));
        } else if (type.equals("RPT_TEAM_ASSESSMENT")) {
            teamIds.add(String.valueOf(entity));
        }
        for (JSONObject p : all("players")) {
            if (p.getLong("id") == entity && player != null || teamIds.contains(p.getString("team")) && player == null) {
                players.put(p.getString("id"), playerEntity(p, host));
            }
        }
        for (String id : teamIds) {
            teams.put(id, teamEntity(find("teams", "id", id), host));
        }
        JSONObject author = find("users", "id", summary.getString("author"));
        String name = player != null ? player.getString("firstName") + " " + player.getString("lastName")
                : type.equals("RPT_MATCH") ? match(find("matches", "id", String.valueOf(entity)), host).getString("label")
                : find("teams", "id", String.valueOf(entity)).getString("name");
        JSONObject linked = summary.has("linkedReport")
                ? new JSONObject().put("type", find("reports", "id", summary.getString("linkedReport")).getString("type")).put("id", summary.getLong("linkedReport"))
                : new JSONObject().put("type", "").put("id", 0);
        JSONObject v = visibility(summary);
        v.put("person", new JSONObject()).put("label", summary.getString("sharing"));
        JSONObject data = new JSONObject().put("type", type).put("creationDate", updated(summary)).put("updateDate", updated(summary))
                .put("entityId", entity).put("authorId", author.getLong("id"))
                .put("settings", new JSONObject().put("ratingType", seed.getJSONObject("config").getInt("ratingType")).put("unitOfMeasure", 0))
                .put("linkedReport", linked).put("modules", modules)
                .put("entities", new JSONObject().put("authors", new JSONObject().put(author.getString("id"),
                        new JSONObject().put("id", author.getLong("id")).put("name", author.getString("firstName") + " " + author.getString("lastName"))))
                        .put("matches", matches).put("players", players).put("teams", teams))
                .put("attachedVideos", summary.has("videos") ? summary.getJSONArray("videos") : new JSONArray());
        return new JSONObject().put("id", summary.getLong("id")).put("version", 1).put("data", data).put("structure", structure)
                .put("visibility", v).put("offline", false).put("synched", true).put("name", name).put("matchPlaceholders", new JSONArray())
                .put("templateId", summary.getLong("template")).put("source", "mobile").put("isEditable", summary.getString("author").equals(ctx.user.getString("id")));
    }

    /** A report's document; a seeded one gets its content from the seed (opinions: rating, recommendation). */
    JSONObject document(Context ctx, JSONObject summary, String host) throws Exception {
        long id = summary.getLong("id");
        JSONObject doc = documents.get(id);
        if (doc == null) {
            doc = instantiate(ctx, summary, null, null, host);
            for (String key : keys(doc.getJSONObject("data").getJSONObject("modules"))) {
                JSONObject opinion = doc.getJSONObject("data").getJSONObject("modules").getJSONObject(key).getJSONObject("data").optJSONObject("opinion");
                if (opinion != null) {
                    opinion.put("recommendation", summary.isNull("recommendation") ? "" : summary.getString("recommendation")).put("rating", summary.isNull("rating") ? new JSONObject() : text(null).put("content", summary.getLong("rating")));
                }
            }
            documents.put(id, doc);
        }
        doc.put("isEditable", summary.getString("author").equals(ctx.user.getString("id")));
        return doc;
    }

    JSONObject create(Context ctx, JSONObject body, String host) throws Exception {
        JSONObject summary = new JSONObject().put("id", nextReportId++).put("type", body.getString("type")).put("entity", body.getLong("entityId"))
                .put("author", ctx.user.getString("id")).put("group", ctx.group).put("subgroup", ctx.subgroup).put("sharing", "me")
                .put("rating", JSONObject.NULL).put("recommendation", "").put("lastUpdateUTC", LocalDateTime.now(ZoneOffset.UTC).format(UTC))
                .put("matches", body.optJSONArray("matches") == null ? new JSONArray() : body.getJSONArray("matches")).put("template", body.getLong("templateId"));
        JSONObject linked = body.optJSONObject("linkedReport");
        if (linked != null) {
            summary.put("linkedReport", linked.getLong("id"));
        }
        if (body.has("visibility")) {
            summary.put("sharing", body.getJSONObject("visibility").getString("label"));
        }
        JSONObject doc = instantiate(ctx, summary, body.optJSONObject("structure"), body.optJSONObject("modules"), host);
        seed.getJSONArray("reports").put(summary);
        documents.put(summary.getLong("id"), doc);
        summarize(doc, summary);
        return doc;
    }

    /** What the lists read of a document: its sharing, overall rating and recommendation. */
    static void summarize(JSONObject doc, JSONObject summary) throws JSONException {
        summary.put("sharing", doc.getJSONObject("visibility").getString("label"));
        JSONObject modules = doc.getJSONObject("data").getJSONObject("modules");
        for (String key : keys(modules)) {
            JSONObject opinion = modules.getJSONObject(key).getJSONObject("data").optJSONObject("opinion");
            if (opinion != null) {
                Object rating = opinion.getJSONObject("rating").opt("content");
                summary.put("rating", rating == null ? JSONObject.NULL : rating).put("recommendation", opinion.optString("recommendation"));
            }
        }
    }

    JSONObject save(Context ctx, JSONObject body, JSONObject summary) throws Exception {
        body.put("version", body.optInt("version") + 1).put("synched", true);
        body.getJSONObject("data").put("updateDate", LocalDateTime.now(ZoneOffset.UTC).format(UTC));
        summary.put("lastUpdateUTC", body.getJSONObject("data").getString("updateDate"));
        summarize(body, summary);
        documents.put(summary.getLong("id"), body);
        return body;
    }

    /** Lines on a page of the PDF, 18 points apart from 740 down to 50. */
    static final int PAGE_LINES = 39;

    /** A field's line, "label  value", when the scout entered a value. */
    static void entered(List<String> lines, String label, String value) {
        if (value != null && !value.isEmpty()) {
            lines.add(label + "  " + value);
        }
    }

    /** " 60/100" for a given rating, "" for none. */
    static String rating(JSONObject slot) throws JSONException {
        JSONObject rating = slot.optJSONObject("rating");
        return rating == null || rating.isNull("content") ? "" : "  " + rating.get("content") + "/100";
    }

    static String content(JSONObject slot, String key) {
        JSONObject text = slot.optJSONObject(key);
        return text == null || text.isNull("content") ? "" : text.optString("content");
    }

    /**
     * The report as a PDF: its name, then what the scout entered in each module under the title its card has on
     * the report screen: ratings where given, the recommendation, comments, pros and cons, tags, market and
     * diagrams, and each linked player's. Header modules add nothing; lines past a page go on to the next one.
     */
    static byte[] pdf(JSONObject doc) throws Exception {
        List<String> lines = new ArrayList<>();
        lines.add(doc.getString("name"));
        JSONObject modules = doc.getJSONObject("data").getJSONObject("modules");
        JSONObject players = doc.getJSONObject("data").getJSONObject("entities").optJSONObject("players");
        JSONArray top = doc.getJSONObject("structure").getJSONArray("modules");
        List<JSONObject> nodes = new ArrayList<>();
        for (int i = 0; i < top.length(); i++) {
            nodes.add(top.getJSONObject(i));
            JSONArray columns = top.getJSONObject(i).optJSONArray("children");
            for (int c = 0; columns != null && c < columns.length(); c++) {
                for (int r = 0; r < columns.getJSONArray(c).length(); r++) {
                    nodes.add(columns.getJSONArray(c).getJSONObject(r));
                }
            }
        }
        for (JSONObject node : nodes) {
            String title = node.getJSONObject("data").optString("title");
            JSONObject data = modules.getJSONObject(node.getString("id")).getJSONObject("data");
            for (String key : keys(data)) {
                JSONObject slot = data.getJSONObject(key);
                switch (key) {
                    case "chapter":
                    case "paragraph":
                        lines.add(title + rating(slot));
                        entered(lines, "Comment", content(slot, "comment"));
                        break;
                    case "opinion":
                        entered(lines, "Recommendation", slot.optString("recommendation"));
                        entered(lines, "Overall rating", rating(slot).trim());
                        break;
                    case "procons":
                        for (String side : new String[]{"pros", "cons"}) {
                            JSONObject items = slot.optJSONObject(side);
                            for (String item : items == null ? List.<String>of() : keys(items)) {
                                entered(lines, side.equals("pros") ? "Pros" : "Cons", content(items, item));
                            }
                        }
                        break;
                    case "comment":
                    case "commentTags":
                        entered(lines, "Comment", content(slot, "comment"));
                        List<String> tags = new ArrayList<>();
                        for (int t = 0; slot.has("tags") && t < slot.getJSONArray("tags").length(); t++) {
                            tags.add(slot.getJSONArray("tags").getString(t));
                        }
                        entered(lines, "Tags", String.join(", ", tags));
                        break;
                    case "market":
                        entered(lines, "Estimated value " + slot.optString("currency"), content(slot, "estimatedValue"));
                        entered(lines, "Agent", content(slot, "agent"));
                        entered(lines, "Contract expiration", content(slot, "contractExpiration"));
                        entered(lines, "Salary " + slot.optString("currency"), content(slot, "salary"));
                        break;
                    case "player":
                        JSONObject player = players == null ? null : players.optJSONObject(slot.optString("playerId"));
                        lines.add((player == null ? "" : player.optString("fullName")) + rating(slot));
                        entered(lines, "Recommendation", slot.optString("recommendation"));
                        entered(lines, "Comment", content(slot, "comment"));
                        break;
                    case "diagram":
                        entered(lines, content(slot, "title"), content(slot, "comment"));
                        break;
                    default:
                        break;
                }
            }
        }
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
            for (int first = 0; first < lines.size(); first += PAGE_LINES) {
                org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage();
                pdf.addPage(page);
                try (org.apache.pdfbox.pdmodel.PDPageContentStream out = new org.apache.pdfbox.pdmodel.PDPageContentStream(pdf, page)) {
                    out.beginText();
                    out.setFont(new org.apache.pdfbox.pdmodel.font.PDType1Font(org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName.HELVETICA), 12);
                    out.newLineAtOffset(50, 740);
                    for (String line : lines.subList(first, Math.min(lines.size(), first + PAGE_LINES))) {
                        out.showText(line.replaceAll("[^\\x20-\\x7E]", "?"));
                        out.newLineAtOffset(0, -18);
                    }
                    out.endText();
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            pdf.save(bytes);
            return bytes.toByteArray();
        }
    }

    // ---- images: one solid colour each, taken from the seed

    byte[] image(String path) throws Exception {
        String[] p = path.replace(".png", "").split("/");
        String color = "#9E9E9E";
        if (p.length == 3) {
            JSONObject item = find(p[1], "id", p[2]);
            if (item == null) {
                throw new Refusal(404, 404, "no such image");
            }
            color = p[1].equals("teams") ? item.getJSONArray("colors").getString(0)
                    : p[1].equals("areas") ? item.getString("color") : String.format(Locale.ROOT, "#%06X", (item.getLong("id") * 2654435761L) & 0xFFFFFF);
        }
        return picture(color, "png");
    }

    static byte[] picture(String color, String format) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    static String jpeg(String color) throws IOException {
        return Base64.getEncoder().encodeToString(picture(color, "jpg"));
    }

    // ---- seed look-ups

    List<JSONObject> all(String table) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = seed.getJSONArray(table);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    JSONObject find(String table, String key, String value) throws JSONException {
        return find(seed.getJSONArray(table), key, value);
    }

    static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
