// Stand-in for the operator's backend (see README): the catalogue read from data/*.json, and the
// entities, lists, schedules and pages composed from it for one subscriber and profile.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Catalog {
    static final long PROGRAM_BASE = 1_000_000L;
    static final List<String> SEARCH_KINDS = List.of("FILM", "SERIE", "EPISODE", "LINEAR", "CHANNEL", "PERSON", "RECORDING");

    final JsonObject settings;
    final JsonObject lists;
    final JsonObject filters;
    final JsonObject pages;
    final JsonObject menus;
    final JsonElement tutorial;
    final JsonArray accounts;
    private final long epoch;
    private final Map<Long, JsonObject> vod = new LinkedHashMap<>();
    private final List<JsonObject> films = new ArrayList<>();
    private final List<JsonObject> series = new ArrayList<>();
    private final List<JsonObject> episodes = new ArrayList<>();
    private final Map<Long, JsonObject> channels = new LinkedHashMap<>();
    private final Map<Long, JsonObject> networks = new LinkedHashMap<>();
    private final Map<String, JsonArray> schedules = new HashMap<>();
    private final Map<Long, JsonObject> themes = new LinkedHashMap<>();
    private final Map<String, Long> people = new LinkedHashMap<>();

    /** Who is asking: the account, its current profile, the time and the language. */
    static final class Ctx {
        final Account acct;
        final Account.Profile prof;
        final long now;
        final String lang;

        Ctx(Account acct, long now, String lang) {
            this.acct = acct;
            this.prof = acct == null ? null : acct.profile();
            this.now = now;
            this.lang = lang;
        }
    }

    Catalog(Path dir) {
        settings = Json.read(dir.resolve("settings.json")).getAsJsonObject();
        lists = Json.read(dir.resolve("lists.json")).getAsJsonObject();
        filters = Json.read(dir.resolve("filters.json")).getAsJsonObject();
        pages = Json.read(dir.resolve("pages.json")).getAsJsonObject();
        menus = Json.read(dir.resolve("menus.json")).getAsJsonObject();
        tutorial = Json.read(dir.resolve("tutorial.json"));
        accounts = Json.read(dir.resolve("accounts.json")).getAsJsonArray();
        epoch = Json.parseTime(Json.str(settings, "scheduleEpoch"));
        JsonObject contents = Json.read(dir.resolve("contents.json")).getAsJsonObject();
        for (JsonElement e : Json.arr(contents, "films")) addVod(e.getAsJsonObject(), "FILM", films);
        for (JsonElement e : Json.arr(contents, "generated")) {
            JsonObject g = e.getAsJsonObject();
            for (int i = 1; i <= Json.num(g, "count", 0); i++) {
                JsonObject f = Json.GSON.fromJson(Json.GSON.toJson(g).replace("%d", String.valueOf(i)), JsonObject.class);
                f.addProperty("id", Json.num(g, "idFrom", 0) + i - 1);
                addVod(f, "FILM", films);
            }
        }
        for (JsonElement e : Json.arr(contents, "series")) {
            JsonObject s = e.getAsJsonObject();
            addVod(s, "SERIE", series);
            for (JsonElement se : Json.arr(s, "seasons")) {
                JsonObject season = se.getAsJsonObject();
                inherit(season, s);
                season.addProperty("_serie", Json.num(s, "id", 0));
                addVod(season, "SEASON", null);
                for (JsonElement ep : Json.arr(season, "episodes")) {
                    JsonObject episode = ep.getAsJsonObject();
                    inherit(episode, season);
                    episode.addProperty("_serie", Json.num(s, "id", 0));
                    episode.addProperty("_season", Json.num(season, "id", 0));
                    episode.addProperty("seasonNo", Json.num(season, "seasonNo", 1));
                    addVod(episode, "EPISODE", episodes);
                }
            }
        }
        JsonObject ch = Json.read(dir.resolve("channels.json")).getAsJsonObject();
        List<JsonObject> lineup = new ArrayList<>();
        for (JsonElement e : Json.arr(ch, "channels")) lineup.add(e.getAsJsonObject());
        lineup.sort(Comparator.comparingLong(o -> Json.num(o, "_sd", 0)));
        for (JsonObject o : lineup) channels.put(Json.num(o, "id", 0), o);
        for (JsonElement e : Json.arr(ch, "networks")) networks.put(Json.num(e.getAsJsonObject(), "id", 0), e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : ch.getAsJsonObject("schedules").entrySet()) schedules.put(e.getKey(), e.getValue().getAsJsonArray());
        for (JsonElement e : Json.read(dir.resolve("themes.json")).getAsJsonArray()) themes.put(Json.num(e.getAsJsonObject(), "id", 0), e.getAsJsonObject());
    }

    private void addVod(JsonObject o, String type, List<JsonObject> into) {
        o.addProperty("objectType", type);
        vod.put(Json.num(o, "id", 0), o);
        if (into != null) into.add(o);
        for (String role : new String[]{"actors", "directors"}) {
            for (JsonElement n : Json.arr(o, role)) people.putIfAbsent(n.getAsString(), 700_000L + people.size());
        }
    }

    private static void inherit(JsonObject child, JsonObject parent) {
        for (String k : new String[]{"genre", "rating", "lang", "image", "_provider", "actors", "directors", "released"}) {
            if (!child.has(k) && parent.has(k)) child.add(k, parent.get(k).deepCopy());
        }
    }

    String msg(Ctx c, String key, Object... args) {
        JsonObject m = settings.getAsJsonObject("messages").getAsJsonObject("en".equals(c.lang) ? "en" : "fr");
        return String.format(Json.str(m, key), args);
    }

    // ---------------------------------------------------------------- schedules (live programs)

    private JsonArray schedule(long channel) {
        return schedules.get(Json.str(channels.get(channel), "_schedule"));
    }

    private long cycleStart(long channel) {
        return epoch + Json.num(channels.get(channel), "_phase", 0) * 60_000L;
    }

    private long cycleLength(JsonArray s) {
        long l = 0;
        for (JsonElement p : s) l += Json.num(p.getAsJsonObject(), "duration", 30) * 60_000L;
        return l;
    }

    boolean isProgram(long id) {
        return id >= PROGRAM_BASE && channels.containsKey(id / PROGRAM_BASE);
    }

    /** Id of the program on air on a channel at a time: channel * 1,000,000 + slot number. */
    long programAt(long channel, long t) {
        JsonArray s = schedule(channel);
        long length = cycleLength(s);
        long k = Math.floorDiv(t - cycleStart(channel), length);
        long rem = t - cycleStart(channel) - k * length;
        int i = 0;
        for (long off = 0; i < s.size(); i++) {
            off += Json.num(s.get(i).getAsJsonObject(), "duration", 30) * 60_000L;
            if (rem < off) break;
        }
        return channel * PROGRAM_BASE + k * s.size() + i;
    }

    long programStart(long id) {
        long channel = id / PROGRAM_BASE;
        long n = id % PROGRAM_BASE;
        JsonArray s = schedule(channel);
        long t = cycleStart(channel) + Math.floorDiv(n, s.size()) * cycleLength(s);
        for (int i = 0; i < Math.floorMod(n, s.size()); i++) t += Json.num(s.get(i).getAsJsonObject(), "duration", 30) * 60_000L;
        return t;
    }

    long programEnd(long id) {
        return programStart(id) + Json.num(programTemplate(id), "duration", 30) * 60_000L;
    }

    JsonObject programTemplate(long id) {
        JsonArray s = schedule(id / PROGRAM_BASE);
        return s.get(Math.floorMod(id % PROGRAM_BASE, s.size())).getAsJsonObject();
    }

    // ---------------------------------------------------------------- entities

    private static JsonObject link(String template, String title, String uri) {
        return Json.obj("template", template, "title", title, "uri", uri);
    }

    private static JsonObject action(String type, boolean allowed, String uri) {
        return Json.obj("type", type, "allowed", allowed, "uri", uri);
    }

    private static JsonObject access(String access, String... data) {
        return Json.obj("access", access, "accessData", List.of(data), "geolocMode", "NO_GPS", "accessRules", Json.obj("BLOCK_EXTERNAL_PORT", false));
    }

    private static boolean playable(JsonObject content) {
        String a = Json.str(content.getAsJsonObject("accessInfo"), "access");
        return "PLAY".equals(a) || "RENTAL".equals(a);
    }

    private void selection(JsonObject o, Ctx c, String kind, long id) {
        if (c.prof != null) {
            o.addProperty("selection", c.prof.favorites(kind).contains(id));
            o.addProperty("selectionUrl", "/api/selections/" + kind + "/" + id);
        }
    }

    private boolean locked(Ctx c, long channel) {
        return c.acct != null && c.acct.lockedChannels.contains(channel);
    }

    JsonObject channel(long id, Ctx c, boolean popup) {
        JsonObject src = channels.get(id);
        if (src == null) return null;
        JsonObject o = src.deepCopy();
        o.addProperty("objectType", "CHANNEL");
        o.addProperty("hasLinearFeed", true);
        JsonArray defs = new JsonArray();
        for (String d : new String[]{"SD", "HD", "UHD"}) {
            if (src.has("_" + d.toLowerCase())) defs.add(Json.obj("platform", "TELEVISION", "definition", d, "position", Json.num(src, "_" + d.toLowerCase(), 0)));
        }
        defs.add(Json.obj("platform", "DEVICE", "definition", src.has("_hd") ? "HD" : "SD"));
        o.add("definitionGroup", defs);
        o.addProperty("contentOnAirUrl", "/api/channels/" + id + "/onair");
        o.add("orderable", Json.obj("orderable", true, "blackout", Json.obj("blackout", false)));
        boolean play = !locked(c, id);
        o.add("accessInfo", play ? access("PLAY", "AVAILABLE_ON_DEVICE") : access("LOCKED", "FOR_CHANNEL_SUBSCRIBER_ONLY"));
        boolean terminals = c.acct != null && !c.acct.terminals.isEmpty();
        JsonArray actions = new JsonArray();
        actions.add(action("PLAY_CHANNEL_PLATFORM", play, "/api/player/live/" + id));
        actions.add(action("SEND_TO_TV_CHANNEL", play && terminals, "/api/terminal/send/channel/" + id));
        actions.add(Json.put(action("SHOW_ON_EPG", true, null), "link", link("TAB_EPG_RESULT", "Horaire télé", "/api/pages/guide?channelId=" + id)));
        actions.add(action("SEND_TO_CHROMECAST", play, "/api/player/live/" + id));
        o.add("actions", actions);
        selection(o, c, "channels", id);
        long landing = Json.num(src, "_network", id);
        o.add("link", popup ? link("PROVIDER_LANDING", Json.str(src, "name"), "/api/providers/" + landing)
                : link("TAB_PROVIDER", Json.str(src, "name"), "/api/channels/" + id));
        return o;
    }

    JsonObject network(long id, Ctx c) {
        JsonObject src = networks.get(id);
        if (src == null) return null;
        JsonObject o = src.deepCopy();
        o.addProperty("objectType", "NETWORK");
        o.addProperty("hasLinearFeed", true);
        JsonArray list = new JsonArray();
        boolean play = false;
        for (JsonElement e : Json.arr(src, "_channels")) {
            JsonObject ch = channel(e.getAsLong(), c, false);
            play |= !locked(c, e.getAsLong());
            list.add(ch);
        }
        o.add("channels", list);
        o.add("accessInfo", play ? access("PLAY", "AVAILABLE_ON_DEVICE") : access("LOCKED", "FOR_CHANNEL_SUBSCRIBER_ONLY"));
        o.addProperty("contentOnAirUrl", "/api/channels/" + Json.num(src, "defaultChannel", 0) + "/onair");
        o.add("actions", Json.el(List.of(Json.put(action("SHOW_ON_EPG", true, null), "link", link("TAB_EPG_RESULT", "Horaire télé", "/api/pages/guide")))));
        o.add("link", link("PROVIDER_LANDING", Json.str(src, "name"), "/api/providers/" + id));
        return o;
    }

    /** The provider embedded in a media (no actions, as the app reads only its name, logo and positions). */
    private JsonObject providerOf(JsonObject media, Ctx c) {
        if (!media.has("_provider")) return null;
        JsonObject p = channel(Json.num(media, "_provider", 0), c, false);
        p.remove("actions");
        return p;
    }

    private JsonObject person(String name) {
        Long id = people.get(name);
        String uri = "/api/lists/vod?person=" + enc(name);
        JsonObject l = link("SEARCH_RESULT_LIST", name, uri);
        return Json.obj("objectType", "PERSON", "id", id, "name", name, "link", l, "links", List.of(l), "accessInfo", access("PLAY"));
    }

    private JsonObject vodAccess(JsonObject src, Ctx c) {
        long provider = Json.num(src, "_provider", 0);
        if (Json.bool(src, "_adult") && c.prof != null && !c.prof.showAdultContent) return access("LOCKED", "PLATFORM_NOT_SUPPORTED");
        if (locked(c, provider)) return access("LOCKED", "FOR_CHANNEL_SUBSCRIBER_ONLY");
        if (Json.bool(src, "vsda") && c.acct != null && !c.acct.club.endsWith("SUBSCRIBED")) return access("LOCKED", "FOR_CLUB_MEMBER_ONLY");
        if ("RENTAL".equals(Json.str(src, "_access")) && (c.acct == null || !c.acct.rented(Json.num(src, "id", 0), c.now))) {
            return access("RENTAL", "NEED_TO_BE_RENTED", "AVAILABLE_ON_DEVICE");
        }
        return access("PLAY", "AVAILABLE_ON_DEVICE");
    }

    private JsonObject base(JsonObject src, Ctx c) {
        JsonObject o = src.deepCopy();
        long id = Json.num(src, "id", 0);
        for (String role : new String[]{"actors", "directors"}) {
            JsonArray ps = new JsonArray();
            for (JsonElement n : Json.arr(src, role)) ps.add(person(n.getAsString()));
            o.add(role, ps);
        }
        Json.put(o, "provider", providerOf(src, c));
        if (src.has("lang")) o.add("langGroup", Json.el(List.of(Json.str(src, "lang"))));
        o.add("definitionGroup", Json.el(List.of(Json.obj("platform", "DEVICE", "definition", "HD"), Json.obj("platform", "TELEVISION", "definition", "HD"))));
        o.add("accessInfo", vodAccess(src, c));
        o.add("link", link("CONTENT", Json.str(src, "title"), "/api/contents/" + id));
        o.add("actions", new JsonArray());
        return o;
    }

    private JsonObject serieSummary(long serieId) {
        JsonObject s = vod.get(serieId);
        JsonArray seasons = new JsonArray();
        for (JsonElement e : Json.arr(s, "seasons")) {
            JsonObject se = e.getAsJsonObject();
            String title = "Saison " + Json.num(se, "seasonNo", 1);
            seasons.add(Json.obj("objectType", "SEASON", "id", Json.num(se, "id", 0), "seasonNo", Json.num(se, "seasonNo", 1), "title", title,
                    "lang", Json.str(s, "lang"), "link", link("CONTENT", title, "/api/contents/" + Json.num(se, "id", 0))));
        }
        return Json.obj("objectType", "SERIE", "id", serieId, "title", Json.str(s, "title"), "image", Json.str(s, "image"), "seasons", seasons,
                "link", link("CONTENT", Json.str(s, "title"), "/api/contents/" + serieId));
    }

    private JsonObject playableVod(JsonObject src, Ctx c) {
        JsonObject o = base(src, c);
        long id = Json.num(src, "id", 0);
        boolean ok = playable(o);
        boolean terminals = c.acct != null && !c.acct.terminals.isEmpty();
        JsonArray actions = o.getAsJsonArray("actions");
        actions.add(action("ORDER_VOD_PLATFORM", ok, "/api/player/order/" + id));
        actions.add(action("SEND_TO_TV_VOD", ok && terminals, "/api/terminal/send/vod/" + id));
        actions.add(action("SEND_TO_CHROMECAST", ok, "/api/player/order/" + id));
        if (Json.bool(src, "_trailer")) actions.add(action("ORDER_PREVIEW_PLATFORM", true, "/api/player/order/" + id + "?preview=true"));
        if ("FOR_CLUB_MEMBER_ONLY".equals(o.getAsJsonObject("accessInfo").getAsJsonArray("accessData").get(0).getAsString())) {
            actions.add(Json.put(action("SUBSCRIBE_CLUB_ILLICO", true, null), "link", link("WEBVIEW", "Club", "@BASE@/web/help?key=club")));
        }
        if (c.acct != null && c.acct.rented(id, c.now)) {
            o.addProperty("rented", true);
            o.addProperty("rentalExpiration", Json.time(c.acct.rentals.get(id)));
        }
        return o;
    }

    JsonObject content(long id, Ctx c) {
        if (isProgram(id)) return program(id, c);
        if (channels.containsKey(id)) return channel(id, c, false);
        if (networks.containsKey(id)) return network(id, c);
        if (themes.containsKey(id)) return theme(themes.get(id), c);
        JsonObject src = vod.get(id);
        if (src == null) return null;
        switch (Json.str(src, "objectType")) {
            case "SERIE": {
                JsonObject o = base(src, c);
                o.remove("seasons");
                o.add("seasons", serieSummary(id).get("seasons"));
                o.add("accessInfo", locked(c, Json.num(src, "_provider", 0)) ? access("LOCKED", "FOR_CHANNEL_SUBSCRIBER_ONLY") : access("PLAY", "AVAILABLE_ON_DEVICE"));
                selection(o, c, "contents", id);
                return o;
            }
            case "SEASON": {
                long serie = Json.num(src, "_serie", 0);
                JsonObject o = base(src, c);
                o.addProperty("title", Json.str(vod.get(serie), "title"));
                o.addProperty("description", Json.str(vod.get(serie), "description"));
                JsonArray eps = new JsonArray();
                for (JsonElement e : Json.arr(src, "episodes")) eps.add(content(Json.num(e.getAsJsonObject(), "id", 0), c));
                o.add("episodes", eps);
                o.add("serie", serieSummary(serie));
                o.add("accessInfo", access("PLAY", "AVAILABLE_ON_DEVICE"));
                selection(o, c, "contents", serie);
                return o;
            }
            case "EPISODE": {
                JsonObject o = playableVod(src, c);
                o.add("serie", serieSummary(Json.num(src, "_serie", 0)));
                o.addProperty("seasonTitle", "Saison " + Json.num(src, "seasonNo", 1));
                return o;
            }
            default: {
                JsonObject o = playableVod(src, c);
                selection(o, c, "contents", id);
                return o;
            }
        }
    }

    JsonObject theme(JsonObject src, Ctx c) {
        JsonObject o = src.deepCopy();
        long id = Json.num(src, "id", 0);
        o.addProperty("objectType", "THEME");
        o.add("link", link("TAB_LANDING", Json.str(src, "title"), "/api/themes/" + id));
        o.add("accessInfo", access("PLAY"));
        selection(o, c, "themes", id);
        return o;
    }

    /** A live program (objectType LINEAR) with its record / play / send-to-TV actions. */
    JsonObject program(long id, Ctx c) {
        long channel = id / PROGRAM_BASE;
        JsonObject tpl = programTemplate(id);
        long start = programStart(id);
        long end = programEnd(id);
        boolean onAir = start <= c.now && c.now < end;
        JsonObject ch = channel(channel, c, false);
        boolean play = playable(ch);
        JsonObject o = Json.obj("objectType", "LINEAR", "id", id, "title", Json.str(tpl, "title"), "description", Json.str(tpl, "description"),
                "genre", Json.str(tpl, "genre"), "lengthInMinutes", Json.num(tpl, "duration", 30), "lang", "FR", "rating", "G",
                "image", Json.str(channels.get(channel), "image"), "channelName", Json.str(ch, "name"), "channelLogo", Json.str(ch, "smallLogo"),
                "currentProgramId", String.valueOf(id), "currentStartTime", Json.time(start), "onAir", onAir,
                "remainingSeconds", onAir ? (int) ((end - c.now) / 1000) : null,
                "definitionGroup", ch.get("definitionGroup"), "accessInfo", ch.get("accessInfo"),
                "link", link("CONTENT", Json.str(tpl, "title"), "/api/contents/" + id), "_start", start, "_end", end);
        JsonObject provider = ch.deepCopy();
        provider.remove("actions");
        o.add("provider", provider);
        JsonArray actions = new JsonArray();
        boolean terminals = c.acct != null && !c.acct.terminals.isEmpty();
        if (onAir) {
            actions.add(action("PLAY_CHANNEL_PLATFORM", play, "/api/player/live/" + channel));
            actions.add(action("SEND_TO_TV_CHANNEL", play && terminals, "/api/terminal/send/channel/" + channel));
            actions.add(action("SEND_TO_CHROMECAST", play, "/api/player/live/" + channel));
        }
        actions.add(Json.put(action("SHOW_ON_EPG", true, null), "link", link("TAB_EPG_RESULT", "Horaire télé", "/api/pages/guide?channelId=" + channel)));
        if (tpl.has("_vod")) {
            long v = Json.num(tpl, "_vod", 0);
            actions.add(Json.put(action("LINK_VOD", true, null), "link", link("CONTENT", Json.str(vod.get(v), "title"), "/api/contents/" + v)));
        }
        Account.Recording rec = c.acct == null ? null : c.acct.recordingOf(id);
        JsonObject params = Json.obj("programId", String.valueOf(id), "channelId", channel, "channelName", Json.str(ch, "name"),
                "startTime", Json.time(start), "endTime", Json.time(end), "showTerminalList", true,
                "repeat", false, "saveMode", "KEEP", "timeExtension", 0);
        if (rec == null) {
            if (end > c.now && c.acct != null && c.acct.hasRecorder()) {
                actions.add(Json.put(Json.put(action("SEND_RECORDING", play, "/api/recordings"), "method", "POST"), "parameters", params));
            }
        } else {
            String status = rec.status(c.now);
            String uri = "/api/recordings/" + rec.id;
            JsonObject opts = rec.options();
            if ("IN_PROGRESS".equals(status)) {
                actions.add(Json.put(Json.put(action("STOP_RECORDING", true, uri), "method", "DELETE"), "parameters", Json.put(opts.deepCopy(), "stopOnly", true)));
            } else if (status == null) {
                actions.add(Json.put(Json.put(action("MODIFY_RECORDING", true, uri), "method", "PUT"), "parameters", opts));
            }
            actions.add(Json.put(Json.put(action("DELETE_RECORDING", true, uri), "method", "DELETE"), "parameters", Json.put(rec.options(), "skipOnly", rec.repeat ? true : null)));
        }
        o.add("actions", actions);
        return o;
    }

    /** A program as a schedule entry (LinearProgram). */
    JsonObject scheduleEntry(long id) {
        JsonObject tpl = programTemplate(id);
        return Json.obj("objectType", "LINEAR_PROGRAM", "id", id, "programId", String.valueOf(id), "title", Json.str(tpl, "title"),
                "genre", Json.str(tpl, "genre"), "lengthInMinutes", Json.num(tpl, "duration", 30), "startTime", Json.time(programStart(id)),
                "endTime", Json.time(programEnd(id)), "channelName", Json.str(channels.get(id / PROGRAM_BASE), "name"),
                "link", link("CONTENT", Json.str(tpl, "title"), "/api/contents/" + id));
    }

    /** A recording's detail sheet: the recorded program (LINEAR, the only kind the app's sheet records / plays on TV) with the recording's actions. */
    JsonObject recorded(Account.Recording r, Ctx c) {
        JsonObject o = program(r.programId, c);
        JsonObject rec = recording(r, c);
        o.add("actions", rec.get("actions"));
        o.add("link", rec.get("link"));
        return o;
    }

    JsonObject recording(Account.Recording r, Ctx c) {
        JsonObject tpl = programTemplate(r.programId);
        long channel = r.programId / PROGRAM_BASE;
        JsonObject ch = channel(channel, c, false);
        ch.remove("actions");
        Account.Terminal t = c.acct.terminal(r.terminalId);
        String status = r.status(c.now);
        String uri = "/api/recordings/" + r.id;
        JsonArray actions = new JsonArray();
        actions.add(action("PLAY_RECORDING", true, "/api/terminal/send/recording/" + r.id));
        actions.add(Json.put(Json.put(action("DELETE_RECORDING", true, uri), "method", "DELETE"), "parameters", Json.put(r.options(), "skipOnly", r.repeat ? true : null)));
        if ("IN_PROGRESS".equals(status)) {
            actions.add(Json.put(Json.put(action("STOP_RECORDING", true, uri), "method", "DELETE"), "parameters", Json.put(r.options(), "stopOnly", true)));
        }
        return Json.obj("objectType", "RECORDING", "id", 900_000_000L + Long.parseLong(r.id.substring(1)), "recordingId", r.id,
                "title", Json.str(tpl, "title"), "description", Json.str(tpl, "description"), "genre", Json.str(tpl, "genre"),
                "seriesId", r.repeat ? Json.slug(Json.str(tpl, "title")) : null, "seriesTitle", r.repeat ? Json.str(tpl, "title") : null,
                "startTime", Json.time(r.start), "endTime", Json.time(r.effectiveEnd()), "lengthInMinutes", (r.effectiveEnd() - r.start) / 60_000,
                "definition", r.definition, "status", status, "terminalId", r.terminalId, "terminalName", t == null ? null : t.name,
                "viewStatus", r.viewed ? "VIEWED" : "NOT_VIEWED", "platformAvailable", false, "channelName", Json.str(ch, "name"),
                "image", Json.str(ch, "image"), "lang", "FR", "provider", ch, "accessInfo", access("PLAY"), "actions", actions,
                "link", link("CONTENT", Json.str(tpl, "title"), "/api/recorded/" + r.id));
    }

    // ---------------------------------------------------------------- lists, filters, search

    /** Candidates of one kind, already composed for the caller. */
    private List<JsonObject> source(String kind, Map<String, List<String>> q, Ctx c) {
        List<JsonObject> out = new ArrayList<>();
        switch (kind) {
            case "FILM": for (JsonObject f : films) out.add(content(Json.num(f, "id", 0), c)); break;
            case "SERIE": for (JsonObject s : series) out.add(content(Json.num(s, "id", 0), c)); break;
            case "EPISODE": for (JsonObject e : episodes) out.add(content(Json.num(e, "id", 0), c)); break;
            case "CHANNEL": for (long id : channels.keySet()) out.add(channel(id, c, false)); break;
            case "THEME": for (JsonObject t : themes.values()) out.add(theme(t, c)); break;
            case "PERSON": for (String n : people.keySet()) out.add(person(n)); break;
            case "RECORDING":
                if (c.acct != null) {
                    for (Account.Recording r : c.acct.recordings) {
                        if (r.status(c.now) != null) out.add(0, recording(r, c));
                    }
                }
                break;
            case "LINEAR": {
                // The program on air on each channel; with keywords, every program of the next 12 hours.
                boolean search = q.containsKey("keywords");
                for (long ch : channels.keySet()) {
                    Set<String> seen = new LinkedHashSet<>();
                    for (long id = programAt(ch, c.now); programStart(id) < c.now + (search ? 12 * 3_600_000L : 1); id++) {
                        if (seen.add(Json.str(programTemplate(id), "title"))) out.add(program(id, c));
                    }
                }
                break;
            }
            default: break;
        }
        return out;
    }

    /** Query parameters and criteria=key:value of a list request, merged with the list's definition. */
    Map<String, String> filterOf(JsonObject def, Map<String, List<String>> q) {
        Map<String, String> f = new LinkedHashMap<>();
        if (def != null) {
            for (Map.Entry<String, JsonElement> e : def.entrySet()) {
                if (e.getValue().isJsonPrimitive()) f.put(e.getKey(), e.getValue().getAsString());
            }
        }
        for (Map.Entry<String, List<String>> e : q.entrySet()) {
            if (e.getKey().equals("criteria")) {
                for (String v : e.getValue()) {
                    int i = v.indexOf(':');
                    if (i > 0) f.put(v.substring(0, i), v.substring(i + 1));
                }
            } else if (!e.getValue().isEmpty()) {
                f.put(e.getKey(), e.getValue().get(0));
            }
        }
        return f;
    }

    List<JsonObject> query(JsonObject def, Map<String, List<String>> q, Ctx c) {
        Map<String, String> f = filterOf(def, q);
        List<JsonObject> all = new ArrayList<>();
        if (def != null && def.has("ids")) {
            for (JsonElement e : def.getAsJsonArray("ids")) {
                JsonObject o = content(e.getAsLong(), c);
                if (o != null) all.add(o);
            }
        } else if (f.containsKey("favorites")) {
            if (c.prof != null) {
                String kind = f.get("favorites");
                for (long id : c.prof.favorites(kind)) {
                    JsonObject o = "channels".equals(kind) ? channel(id, c, false) : "themes".equals(kind) ? theme(themes.get(id), c) : content(id, c);
                    if (o != null) all.add(o);
                }
            }
        } else {
            List<String> kinds = new ArrayList<>();
            for (JsonElement e : Json.arr(def, "kinds")) kinds.add(e.getAsString());
            if (f.containsKey("kind")) kinds.retainAll(List.of(f.get("kind").toUpperCase()));
            for (String k : kinds) all.addAll(source(k, q, c));
        }
        List<JsonObject> out = new ArrayList<>();
        Map<String, String> own = filterOf(def, Map.of());
        for (JsonObject o : all) {
            if (matches(o, f, c) && matches(o, own, c)) out.add(o);
        }
        String sort = f.get("sort");
        if ("title".equals(sort)) out.sort(Comparator.comparing(o -> Json.fold(title(o))));
        if ("released".equals(sort) || "-released".equals(sort)) {
            out.sort(Comparator.comparingLong(o -> Json.num(o, "released", 0)));
            if (sort.startsWith("-")) java.util.Collections.reverse(out);
        }
        return out;
    }

    private static String title(JsonObject o) {
        return o.has("title") ? Json.str(o, "title") : Json.str(o, "name");
    }

    private boolean matches(JsonObject o, Map<String, String> f, Ctx c) {
        JsonObject src = vod.get(Json.num(o, "id", 0));
        if (src != null && Json.bool(src, "_adult") && c.prof != null && !c.prof.showAdultContent) return false;
        for (Map.Entry<String, String> e : f.entrySet()) {
            String v = e.getValue();
            if (v.isEmpty()) continue;
            String access = Json.str(o.getAsJsonObject("accessInfo"), "access");
            switch (e.getKey()) {
                case "genre": if (!Json.slug(Json.str(o, "genre")).equals(Json.slug(v))) return false; break;
                case "lang": if (!Json.fold(Json.str(o, "lang")).equals(Json.fold(v))) return false; break;
                case "access": if (!v.equalsIgnoreCase(access)) return false; break;
                case "vsda": case "club": if (Json.bool(o, "vsda") != Boolean.parseBoolean(v)) return false; break;
                case "preview": if (Json.bool(o, "freePreview") != Boolean.parseBoolean(v)) return false; break;
                case "provider": {
                    JsonObject p = "CHANNEL".equals(Json.str(o, "objectType")) ? o : o.getAsJsonObject("provider");
                    if (p == null || !(v.equals(Json.str(p, "id")) || v.equals(Json.str(p, "parentChannelId")))) return false;
                    break;
                }
                case "theme": {
                    JsonObject t = themes.get(v.equals("all") ? -1L : Long.parseLong(v));
                    if (t != null && !Json.arr(t, "_genres").contains(new JsonPrimitive(Json.slug(Json.str(o, "genre"))))) return false;
                    break;
                }
                case "person": if (!names(o).contains(Json.fold(v))) return false; break;
                case "keywords":
                    String text = Json.fold(String.join(" ", title(o), Json.str(o, "description"), Json.str(o, "genre"), Json.str(o, "channelName"),
                            Json.str(o.getAsJsonObject("serie"), "title"), names(o)));
                    for (String w : Json.fold(v).split("\\s+")) {
                        if (!text.contains(w)) return false;
                    }
                    break;
                default: break;
            }
        }
        return true;
    }

    private static String names(JsonObject o) {
        StringBuilder b = new StringBuilder();
        for (String role : new String[]{"actors", "directors"}) {
            for (JsonElement p : Json.arr(o, role)) b.append(Json.fold(Json.str(p.getAsJsonObject(), "name"))).append('|');
        }
        return b.toString();
    }

    /** The filter menu of a list, with the genre options taken from the list's contents. */
    JsonObject filterMenu(String name, Ctx c) {
        JsonObject menu = (filters.has(name) ? filters.get(name) : filters.get("vod")).getAsJsonObject().deepCopy();
        Set<String> genres = new java.util.TreeSet<>();
        for (JsonObject o : query(lists.getAsJsonObject(name), Map.of(), c)) {
            if (Json.str(o, "genre") != null) genres.add(Json.str(o, "genre"));
        }
        for (JsonElement g : Json.arr(menu, "submenus")) {
            for (JsonElement s : Json.arr(g.getAsJsonObject(), "submenus")) {
                JsonObject spinner = s.getAsJsonObject();
                if (!"genre".equals(Json.str(spinner, "_fill"))) continue;
                int order = 1;
                for (String genre : genres) {
                    spinner.getAsJsonArray("submenus").add(Json.obj("id", "genre-" + Json.slug(genre), "label", genre, "sortOrder", order++,
                            "criteria", Json.obj("key", "genre", "value", "genre:" + Json.slug(genre))));
                }
            }
        }
        return menu;
    }

    List<String> suggestions(String keywords) {
        String k = Json.fold(keywords).trim();
        Set<String> terms = new LinkedHashSet<>();
        List<String> pool = new ArrayList<>();
        for (JsonObject o : films) pool.add(Json.str(o, "title"));
        for (JsonObject o : series) pool.add(Json.str(o, "title"));
        for (JsonArray s : schedules.values()) for (JsonElement p : s) pool.add(Json.str(p.getAsJsonObject(), "title"));
        for (JsonObject o : channels.values()) pool.add(Json.str(o, "name"));
        pool.addAll(people.keySet());
        pool.sort(Comparator.comparing((String s) -> !Json.fold(s).startsWith(k)).thenComparing(Json::fold));
        for (String s : pool) {
            if (!k.isEmpty() && Json.fold(s).contains(k) && terms.size() < 10) terms.add(s);
        }
        return new ArrayList<>(terms);
    }

    // ---------------------------------------------------------------- pages

    /** A page of pages.json, with the profile name, the theme row and the web-view query filled in. */
    JsonObject page(String page, String query, Ctx c) {
        if (!pages.has(page)) return null;
        String name = Json.GSON.toJson(c.prof == null ? "" : c.prof.name);
        String json = Json.GSON.toJson(pages.get(page)).replace("{profile}", name.substring(1, name.length() - 1));
        JsonObject out = Json.GSON.fromJson(json, JsonObject.class);
        if (!out.has("controls")) out.add("controls", new JsonArray());
        for (JsonElement e : Json.arr(out, "sections")) {
            JsonObject s = e.getAsJsonObject();
            if ("themes".equals(Json.str(s, "_fill"))) {
                JsonArray list = new JsonArray();
                Set<Long> ids = c.prof == null || c.prof.themes.isEmpty() ? themes.keySet() : c.prof.themes;
                for (long id : ids) list.add(theme(themes.get(id), c));
                s.add("sectionContent", list);
            }
            if ("WEBVIEW_CONTENT".equals(Json.str(s, "widgetType")) && query != null) {
                s.addProperty("contentDownloadURL", Json.str(s, "contentDownloadURL") + "?" + query);
            }
        }
        return out;
    }

    private static JsonObject section(String id, String widget, String title, String url, Integer count, JsonObject link) {
        return Json.obj("id", id, "widgetType", widget, "title", title, "contentDownloadURL", url, "contentDownloadCount", count,
                "numberOfContents", count == null ? null : Math.min(count, 10), "link", link);
    }

    /** The page behind a "view all" link: one result list, plus the filter control when the list has one. */
    JsonObject listPage(String name, String query) {
        String url = "/api/lists/" + name + (query == null ? "" : "?" + query);
        JsonArray controls = new JsonArray();
        JsonArray kinds = Json.arr(lists.getAsJsonObject(name), "kinds");
        if (filters.has(name) || kinds.contains(new JsonPrimitive("FILM")) || kinds.contains(new JsonPrimitive("SERIE"))) {
            controls.add(Json.obj("id", "filter", "widgetType", "MENU_FILTER_TOP", "sectionType", "CONTROL", "contentDownloadURL", "/api/filters/" + name));
        }
        return Json.obj("id", (long) Math.abs(url.hashCode()), "template", "CONTENT_LIST",
                "sections", List.of(section("result", "RESULT_DETAIL", null, url, null, null)), "controls", controls);
    }

    JsonObject providerPage(long id, Ctx c) {
        JsonObject provider = networks.containsKey(id) ? network(id, c) : channel(id, c, false);
        if (provider == null) return null;
        provider.addProperty("hasVodContent", Json.bool(networks.containsKey(id) ? networks.get(id) : channels.get(id), "hasVodContent"));
        JsonArray sections = new JsonArray();
        sections.add(section("promo", "CARROUSEL_PROMO", null, "/api/providers/" + id + "/promo", null, null));
        for (String[] b : new String[][]{{"vod", "À voir sur demande"}, {"films", "Films"}, {"series", "Séries"}}) {
            String q = "provider=" + id;
            int n = query(lists.getAsJsonObject(b[0]), Map.of("provider", List.of(String.valueOf(id))), c).size();
            if (n == 0) continue;
            if (b[0].equals("vod")) sections.add(section("flipper", "CARROUSEL", null, "/api/lists/vod?" + q, null, null));
            sections.add(section("b-" + b[0], "BUCKET", b[1], "/api/lists/" + b[0] + "?" + q, n,
                    link("CONTENT_LIST", b[1], "/api/listpages/" + b[0] + "?" + q)));
        }
        return Json.obj("id", 10_000L + id, "template", "PROVIDER_LANDING",
                "provider", provider, "backgroundURL", Json.str(provider, "largeLogo"), "sections", sections, "controls", new JsonArray());
    }

    JsonArray promo(long id, Ctx c) {
        JsonObject p = networks.containsKey(id) ? networks.get(id) : channels.get(id);
        if (p == null) return null;
        return Json.el(List.of(Json.obj("objectType", "ACTIONIMAGE", "id", 800_000L + id, "title", Json.str(p, "name"), "image", "promo-" + id + ".png",
                "accessInfo", access("PLAY"), "link", link("PROVIDER_LANDING", Json.str(p, "name"), "/api/providers/" + id)))).getAsJsonArray();
    }

    /** A theme's page: the three rows shown below the theme suggestions on the home page. */
    JsonObject themePage(String id) {
        JsonObject t = themes.get("all".equals(id) ? -1L : Long.parseLong(id));
        String name = t == null ? "Tous les thèmes" : Json.str(t, "title");
        String q = "theme=" + id;
        JsonArray rows = new JsonArray();
        rows.add(Json.put(section("t-films", "BASIC_SEARCH", "Films · " + name, "/api/lists/films?" + q, null, link("CONTENT_LIST", name, "/api/listpages/films?" + q)), "numberOfContents", 10));
        rows.add(Json.put(section("t-series", "BASIC_SEARCH", "Séries · " + name, "/api/lists/series?" + q, null, link("CONTENT_LIST", name, "/api/listpages/series?" + q)), "numberOfContents", 10));
        rows.add(Json.put(section("t-live", "BASIC_SEARCH", "En ondes · " + name, "/api/lists/onair?" + q, null, link("TAB_EPG_RESULT", "Horaire télé", "/api/pages/guide")), "numberOfContents", 10));
        return Json.obj("id", 20_000L + Math.abs(id.hashCode() % 10_000), "template", "TAB_LANDING",
                "sections", List.of(Json.obj("id", "theme-rows", "widgetType", "CONTAINER", "title", name, "subSections", rows)), "controls", new JsonArray());
    }

    JsonObject searchPage(String keywords, Ctx c) {
        String[][] kinds = {{"FILM", "Films"}, {"SERIE", "Séries"}, {"EPISODE", "Épisodes"}, {"LINEAR", "À la télé"}, {"CHANNEL", "Chaînes"},
                {"PERSON", "Personnalités"}, {"RECORDING", "Enregistrements"}};
        JsonArray sections = new JsonArray();
        JsonObject all = Json.obj("kinds", SEARCH_KINDS);
        for (String[] k : kinds) {
            Map<String, List<String>> q = Map.of("keywords", List.of(keywords), "kind", List.of(k[0]));
            int n = query(all, q, c).size();
            if (n == 0) continue;
            String url = "/api/lists/search?kind=" + k[0] + "&keywords=" + enc(keywords);
            sections.add(section("search-" + k[0].toLowerCase(), "BUCKET", k[1], url, n, link("SEARCH_RESULT_LIST", k[1], url)));
        }
        return Json.obj("id", 30_000L, "template", "TAB_SEARCH_RESULT", "sections", sections, "controls", new JsonArray());
    }

    JsonObject postPlayPage(long id) {
        String base = "/api/contents/" + id;
        return Json.obj("id", 40_000L, "template", "CONTENT", "sections", List.of(
                section("now", "WATCH_INFO", null, base, null, null),
                section("next", "WATCH_NEXT_INFO", null, base + "/next", null, null),
                Json.put(Json.put(section("similar", "WATCH_SIMILAR_CONTENT", null, base + "/similar", null, null), "numberOfContents", 6),
                        "titleLabel", Json.obj("text", "Vous aimerez aussi"))),
                "controls", new JsonArray());
    }

    /** Episodes that follow an episode in its series. */
    List<JsonObject> nextEpisodes(long id, Ctx c) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject src = vod.get(id);
        if (src == null || !"EPISODE".equals(Json.str(src, "objectType"))) return out;
        boolean after = false;
        for (JsonObject e : episodes) {
            if (after && Json.num(e, "_serie", 0) == Json.num(src, "_serie", 0)) out.add(content(Json.num(e, "id", 0), c));
            after |= e == src;
        }
        return out;
    }

    List<JsonObject> similar(long id, Ctx c) {
        JsonObject src = vod.get(id);
        JsonObject def = Json.obj("kinds", List.of("FILM", "SERIE"));
        List<JsonObject> out = new ArrayList<>();
        if (src == null) return out;
        for (JsonObject o : query(def, Map.of("genre", List.of(Json.slug(Json.str(src, "genre")))), c)) {
            if (Json.num(o, "id", 0) != id && Json.num(o, "id", 0) != Json.num(src, "_serie", -1)) out.add(o);
        }
        return out;
    }

    boolean isVod(long id) {
        return vod.containsKey(id);
    }

    JsonObject raw(long id) {
        return vod.get(id);
    }

    Set<Long> channelIds() {
        return channels.keySet();
    }

    boolean hasTheme(long id) {
        return themes.containsKey(id);
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
