/*
 * Stand-in for the app's own server (the backend the "domainName" setting points at): this file
 * holds its in-memory state and the JSON views that the app's entities parse with Gson.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Users, likes, matches, blocks and the other records, plus the views built from them. Dates are
 * written the way the entities read them: birthdays "MM-dd-yyyy", times "MM-dd-yyyy HH:mm:ss" in
 * America/Los_Angeles wall time.
 */
class Store {
    static final Gson GSON = new Gson();
    static final ZoneId LA = ZoneId.of("America/Los_Angeles");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM-dd-yyyy");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("MM-dd-yyyy HH:mm:ss");
    /** A user counts as online this long after the last request made with their token. */
    static final long ONLINE_MS = 5 * 60 * 1000L;
    static final int BOOST_MINUTES = 30;

    /** One account. deletedAt > 0 marks a cancelled account, kept for its chat name only. */
    static class User {
        String id, token, identity, openId, nickName, birthday, avatar, pushToken;
        String countryName, stateName, cityName, prefGender, prefAgeRange, lookingFor, introduceMyself;
        int identityType, gender, coins, faceFlag, boosts;
        double latitude, longitude;
        long created, lastSeen, boostStart, deletedAt;
        boolean freeReceived;
        final List<String> album = new ArrayList<>();
        final List<JsonElement> videos = new ArrayList<>();
        final Map<Integer, String> details = new TreeMap<>();
    }

    /** A like (like == true) or a pass from one user to another; read is set by the liked user. */
    static class Like {
        String id, from, to;
        boolean like, read;
        long at;
    }

    /** One user's side of a mutual like. */
    static class Match {
        String id, owner, other;
        boolean read, deleted;
        long at;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final List<Like> likes = new ArrayList<>();
    final List<Match> matches = new ArrayList<>();
    final Map<String, LinkedHashSet<String>> blocks = new HashMap<>();
    final Set<String> greetings = new HashSet<>();
    final Map<String, Boolean> chatFlags = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    final Set<String> calls = new HashSet<>();
    final List<JsonObject> reports = new ArrayList<>();
    final List<JsonObject> feedbacks = new ArrayList<>();
    final List<JsonObject> messages = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    private int userSeq = 10000, recordSeq;

    /** User ids count from 10001; likes and matches have their own ids. */
    String nextUserId() {
        return String.valueOf(++userSeq);
    }

    String nextRecordId() {
        return String.valueOf(++recordSeq);
    }

    /** A live account by id, or null. */
    User user(String id) {
        User u = id == null ? null : users.get(id);
        return u == null || u.deletedAt > 0 ? null : u;
    }

    /** The live account an identity signs in with: e-mail for type 1, device id for type 6. */
    User byIdentity(int type, String key) {
        if (key == null || key.isEmpty()) return null;
        for (User u : users.values()) {
            if (u.deletedAt > 0 || u.identityType != type) continue;
            if (type == 1 ? key.equalsIgnoreCase(u.identity) : key.equals(u.openId) || key.equals(u.identity)) return u;
        }
        return null;
    }

    boolean nickFree(String nick, User except) {
        for (User u : users.values())
            if (u != except && u.deletedAt == 0 && nick.equalsIgnoreCase(u.nickName)) return false;
        return true;
    }

    boolean online(User u) {
        return u.deletedAt == 0 && System.currentTimeMillis() - u.lastSeen < ONLINE_MS;
    }

    boolean boosting(User u) {
        return u.boostStart > 0 && System.currentTimeMillis() < u.boostStart + BOOST_MINUTES * 60000L;
    }

    boolean blocked(User a, User b) {
        LinkedHashSet<String> x = blocks.get(a.id), y = blocks.get(b.id);
        return x != null && x.contains(b.id) || y != null && y.contains(a.id);
    }

    /** Another live user that neither side has blocked. */
    boolean visible(User me, User u) {
        return u != me && u.deletedAt == 0 && !blocked(me, u);
    }

    boolean greeted(User from, User to) {
        return greetings.contains(from.id + ">" + to.id);
    }

    Like likeOf(String from, String to) {
        for (Like l : likes) if (l.from.equals(from) && l.to.equals(to)) return l;
        return null;
    }

    Match matchOf(String owner, String other) {
        for (Match m : matches) if (m.owner.equals(owner) && m.other.equals(other)) return m;
        return null;
    }

    /** Completed years for a "MM-dd-yyyy" birthday, or -1 when it does not parse. */
    static int age(String birthday) {
        try {
            return Period.between(LocalDate.parse(birthday, DAY), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String laTime(long ms, DateTimeFormatter format) {
        return format.format(Instant.ofEpochMilli(ms).atZone(LA));
    }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** AppUserInfo. The own view adds the sign-in and account fields (token, ryToken, coins...). */
    JsonObject appUser(User u, boolean own) {
        JsonObject o = obj("userId", u.id, "nickName", u.nickName, "gender", u.gender, "birthday", u.birthday,
                "avatar", u.avatar, "countryName", u.countryName, "stateName", u.stateName,
                "cityName", u.cityName, "faceFlag", u.faceFlag, "boostFlag", boosting(u));
        if (!own) return o;
        JsonObject boost = obj("remainingTimes", u.boosts, "boostDuration", BOOST_MINUTES,
                "boostStartDate", u.boostStart > 0 ? laTime(u.boostStart, TIME) : null);
        JsonObject pref = u.prefGender == null && u.prefAgeRange == null ? null
                : obj("gender", u.prefGender, "ageRange", u.prefAgeRange);
        return merge(o, obj("identityType", u.identityType, "identity", u.identity, "openId", u.openId,
                "latitude", u.latitude, "longitude", u.longitude, "coins", u.coins, "pushToken", u.pushToken,
                "token", u.token, "ryToken", "rytoken-" + u.id, "boostInfo", boost, "preference", pref));
    }

    /** ObjectUserInfo: another user as the lists show them. */
    JsonObject objectUser(User u) {
        return obj("userId", u.id, "nickName", u.nickName, "gender", u.gender, "age", Math.max(age(u.birthday), 0),
                "birthday", u.birthday, "avatar", u.avatar, "countryName", u.countryName,
                "stateName", u.stateName, "cityName", u.cityName, "boostFlag", boosting(u));
    }

    /** UserDetailInfo of u as viewer sees it; coins only on the own profile. */
    JsonObject detail(User u, User viewer) {
        JsonArray details = new JsonArray();
        for (Map.Entry<Integer, String> e : u.details.entrySet())
            details.add(obj("code", e.getKey(), "value", e.getValue()));
        return obj("coins", u == viewer ? u.coins : null, "sayHi", greeted(viewer, u), "onlineStatus", online(u),
                "baseInfo", appUser(u, u == viewer), "albumInfos", albums(u), "profileDetailInfos", details,
                "extraIntroduceInfo", obj("lookingFor", u.lookingFor, "introduceMyself", u.introduceMyself));
    }

    /** AlbumInfo list; the first photo is the main one. */
    JsonArray albums(User u) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < u.album.size(); i++)
            a.add(obj("id", u.id + "-" + i, "url", u.album.get(i), "mainFlag", i == 0, "examFlag", true));
        return a;
    }

    /** TouchUserInfo (contact and match rows). */
    JsonObject touch(String id, User u, User viewer, boolean newFlag, long at) {
        return obj("id", id, "onlineStatus", online(u), "newFlag", newFlag, "createdAt", laTime(at, TIME),
                "sayHi", greeted(viewer, u), "userInfo", objectUser(u));
    }

    /** PageDates: page is 1-based. */
    static JsonObject page(List<JsonObject> rows, int page, int size) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < rows.size() && i < page * size; i++) list.add(rows.get(i));
        return obj("currentPage", page, "totalPage", (rows.size() + size - 1) / size, "dataList", list);
    }

    static JsonObject merge(JsonObject a, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) a.add(e.getKey(), e.getValue());
        return a;
    }
}
