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
    final List<JSONObject> notifications = new ArrayList<>();
    final Map<String, JSONObject> shares = new ConcurrentHashMap<>();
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
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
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
            default:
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
