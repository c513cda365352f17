// Stand-in for the operator's backend (see README): one subscriber's state, kept in memory
// (profiles and their favourites, set-top boxes, recordings, rentals, player tokens).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Account {
    final String userId;
    final String password;
    final String firstName;
    final String lastName;
    final String club;
    final boolean inHome;
    final Set<Long> lockedChannels = new HashSet<>();
    final List<Profile> profiles = new ArrayList<>();
    String currentProfileId;
    final List<Terminal> terminals = new ArrayList<>();
    final List<Recording> recordings = new ArrayList<>();
    int nextRecording = 1;
    /** Rented content id to end of rental (ms). */
    final Map<Long, Long> rentals = new HashMap<>();
    /** Stream token to issued player token. */
    final Map<String, Token> tokens = new HashMap<>();
    final Map<Long, Integer> bookmarks = new HashMap<>();

    Account(JsonObject a, Catalog catalog, long now) {
        userId = Json.str(a, "userId");
        password = Json.str(a, "password");
        firstName = Json.str(a, "firstName");
        lastName = Json.str(a, "lastName");
        club = Json.str(a, "clubIllicoStatus");
        inHome = Json.bool(a, "inHome");
        for (JsonElement e : Json.arr(a, "lockedChannels")) lockedChannels.add(e.getAsLong());
        for (JsonElement e : Json.arr(a, "profiles")) {
            JsonObject p = e.getAsJsonObject();
            Profile profile = new Profile(Json.str(p, "id"));
            profile.update(p);
            JsonObject fav = p.getAsJsonObject("favorites");
            for (JsonElement x : Json.arr(fav, "contents")) profile.contents.add(x.getAsLong());
            for (JsonElement x : Json.arr(fav, "channels")) profile.channels.add(x.getAsLong());
            for (JsonElement x : Json.arr(fav, "themes")) profile.themes.add(x.getAsLong());
            profiles.add(profile);
        }
        for (JsonElement e : Json.arr(a, "terminals")) {
            JsonObject t = e.getAsJsonObject();
            Terminal terminal = new Terminal();
            terminal.mac = Json.str(t, "macAddress");
            terminal.name = Json.str(t, "name");
            terminal.model = Json.str(t, "model");
            terminal.image = Json.str(t, "image");
            terminal.recorder = Json.bool(t, "recorder");
            terminal.isDefault = Json.bool(t, "default");
            terminal.channelId = Json.num(t, "channel", 11);
            terminals.add(terminal);
        }
        // Seed recordings are given as a program position relative to the one on air now.
        for (JsonElement e : Json.arr(a, "recordings")) {
            JsonObject r = e.getAsJsonObject();
            long channel = Json.num(r, "channelId", 0);
            long program = catalog.programAt(channel, now) + Json.num(r, "slotOffset", -1);
            Recording rec = new Recording("R" + nextRecording++, program, catalog.programStart(program), catalog.programEnd(program));
            rec.options(r);
            recordings.add(rec);
        }
    }

    Profile profile() {
        for (Profile p : profiles) {
            if (p.id.equals(currentProfileId)) return p;
        }
        return profiles.isEmpty() ? null : profiles.get(0);
    }

    Profile profile(String id) {
        for (Profile p : profiles) {
            if (p.id.equals(id)) return p;
        }
        return null;
    }

    Terminal terminal(String mac) {
        for (Terminal t : terminals) {
            if (t.mac.equalsIgnoreCase(String.valueOf(mac))) return t;
        }
        return null;
    }

    Terminal defaultTerminal() {
        for (Terminal t : terminals) {
            if (t.isDefault) return t;
        }
        return terminals.isEmpty() ? null : terminals.get(0);
    }

    boolean hasRecorder() {
        for (Terminal t : terminals) {
            if (t.recorder) return true;
        }
        return false;
    }

    Recording recording(String id) {
        for (Recording r : recordings) {
            if (r.id.equals(id)) return r;
        }
        return null;
    }

    Recording recordingOf(long programId) {
        for (Recording r : recordings) {
            if (r.programId == programId) return r;
        }
        return null;
    }

    boolean rented(long contentId, long now) {
        Long until = rentals.get(contentId);
        return until != null && until > now;
    }

    /** Drops recordings whose keep-until delay is over. */
    void expireRecordings(long now) {
        recordings.removeIf(r -> r.keepUntil() < now);
    }

    static final class Profile {
        final String id;
        String name;
        String avatar;
        boolean showAdultContent;
        final Set<Long> contents = new LinkedHashSet<>();
        final Set<Long> channels = new LinkedHashSet<>();
        final Set<Long> themes = new LinkedHashSet<>();

        Profile(String id) {
            this.id = id;
        }

        void update(JsonObject p) {
            if (Json.str(p, "name") != null) name = Json.str(p, "name").trim();
            if (Json.str(p, "avatar") != null) avatar = Json.str(p, "avatar");
            if (p.has("showAdultContent")) showAdultContent = Json.bool(p, "showAdultContent");
            if (avatar == null) avatar = "avatar1";
        }

        Set<Long> favorites(String kind) {
            return "channels".equals(kind) ? channels : "themes".equals(kind) ? themes : contents;
        }

        JsonObject json(boolean current) {
            return Json.obj("id", id, "name", name, "avatar", avatar, "showAdultContent", showAdultContent, "currentProfile", current);
        }
    }

    static final class Terminal {
        String mac;
        String name;
        String model;
        String image;
        boolean recorder;
        boolean isDefault;
        boolean power = true;
        boolean paused;
        boolean cc;
        long channelId;
        /** Seconds behind live (time shift) or position in a VOD / recording. */
        int shift;
        /** LIVE, VOD or RECORDING. */
        String mode = "LIVE";
        long vodId;
        String recordingId;
        /** Number of state answers still marked transient (the box is busy switching). */
        int transientLeft;

        JsonObject json() {
            return Json.obj("default", isDefault, "image", image, "zoomImage", image, "locked", false, "macAddress", mac,
                    "model", model, "name", name, "quarantine", false, "recorder", recorder);
        }
    }

    static final class Recording {
        final String id;
        final long programId;
        final long start;
        long end;
        String terminalId;
        String saveMode = "KEEP";
        String definition = "HD";
        boolean repeat;
        int timeExtension;
        Long stoppedAt;
        boolean viewed;

        Recording(String id, long programId, long start, long end) {
            this.id = id;
            this.programId = programId;
            this.start = start;
            this.end = end;
        }

        /** Applies an EnpRecordOption body (only the fields it carries). */
        void options(JsonObject o) {
            if (Json.str(o, "terminalId") != null) terminalId = Json.str(o, "terminalId");
            if (Json.str(o, "saveMode") != null) saveMode = Json.str(o, "saveMode");
            if (Json.str(o, "definition") != null) definition = Json.str(o, "definition");
            if (o.has("repeat")) repeat = Json.bool(o, "repeat");
            if (o.has("timeExtension")) timeExtension = (int) Json.num(o, "timeExtension", 0);
        }

        long effectiveEnd() {
            return stoppedAt != null ? stoppedAt : end + timeExtension * 60_000L;
        }

        /** IN_PROGRESS, SAVED, or null while it has not started yet. */
        String status(long now) {
            if (now >= effectiveEnd()) return "SAVED";
            return now >= start ? "IN_PROGRESS" : null;
        }

        long keepUntil() {
            long day = 86_400_000L;
            switch (saveMode) {
                case "ONE_DAY": return effectiveEnd() + day;
                case "TWO_DAYS": return effectiveEnd() + 2 * day;
                case "ONE_WEEK": return effectiveEnd() + 7 * day;
                case "TWO_WEEKS": return effectiveEnd() + 14 * day;
                default: return Long.MAX_VALUE;
            }
        }

        JsonObject options() {
            return Json.obj("terminalId", terminalId, "manual", false, "repeat", repeat, "saveMode", saveMode,
                    "programId", String.valueOf(programId), "timeExtension", timeExtension, "definition", definition);
        }
    }

    static final class Token {
        String stream;
        String device;
        String session;
        String ticket;
        long contentId;
        Long channelId;
        long expires;
    }
}
