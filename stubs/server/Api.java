/*
 * Stand-in for the app's own server (the backend the "domainName" setting points at): this file
 * answers each API path the app posts to, from the state kept in Store.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.rong.imlib.RongIMClient;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static server.Store.obj;

/**
 * One method per group of paths. Replies carry code 200 on success; the codes the app branches on
 * are 10201/10202 (unknown account, go to register), 6100 (out of likes) and 85xx (sign in again).
 */
class Api {
    static final int SIGN_UP_COINS = 200, SIGN_UP_BOOSTS = 1, CALL_COINS = 100, CARDS_PER_ROUND = 5;
    /** The IM message type of the app's custom messages. */
    static final String MATCH_CARD_TYPE = "torvolor:custom";

    /** A reply before it is wrapped in {success, code, message, data}. */
    static class Reply {
        final int code;
        final String message;
        final JsonElement data;

        Reply(int code, String message, JsonElement data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    /** The products the coin shop lists: id, type (2 subscription, 4 in-app), coins, prices. */
    private static final Object[][] PRODUCTS = {
            {"coins_sale_1000", 4, 1000, "$9.99", "$4.99", "50%", true, false},
            {"coins_free_100", 4, 100, "$0.00", "$0.00", "", false, true},
            {"coins_5000", 4, 5000, "$39.99", "$29.99", "25%", false, false},
            {"coins_10000", 4, 10000, "$79.99", "$49.99", "37%", false, false},
            {"sub_vip_month", 2, 1000, "$19.99", "$14.99", "25%", false, false}};

    private final Store s = new Store();
    private final AppServer server;
    private final SecureRandom random = new SecureRandom();

    Api(AppServer server) {
        this.server = server;
    }

    static Reply ok(Object data) {
        JsonElement json = data instanceof JsonElement ? (JsonElement) data : Store.GSON.toJsonTree(data);
        return new Reply(200, "success", json);
    }

    static Reply fail(int code, String message) {
        return new Reply(code, message, new JsonPrimitive(""));
    }

    /** Answers one API path (without the "torvolor/" prefix), or null for a path it does not know. */
    synchronized Reply call(String path, String token, String versionCode, JsonElement body) {
        JsonObject o = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        switch (path) {
            case "api/setting/code-send-validate": return sendCode(o);
            case "api/auth/login": return login(o);
            case "api/auth/validate/nick_name": {
                String nick = trim(str(o, "param"));
                if (nick == null) return fail(400, "Please enter a nick name.");
                return ok(String.valueOf(s.nickFree(nick, null)));
            }
            case "api/auth/register": return register(o);
            case "api/oss/oss/get": return ok(obj("accessKeyId", "STS." + hex(8), "accessKeySecret", hex(16),
                    "securityToken", hex(32),
                    "expiration", Instant.now().plusSeconds(3600).truncatedTo(ChronoUnit.SECONDS).toString(),
                    "accessUrlSuffix", server.baseUrl() + "oss"));
            case "api/rule/version/check": return version(versionCode);
        }
        if (token == null || token.isEmpty()) return fail(8501, "Please sign in.");
        Store.User me = s.tokens.get(token);
        if (me == null) return fail(8502, "Your session has expired, please sign in again.");
        me.lastSeen = System.currentTimeMillis();
        switch (path) {
            case "api/person/center/base_info": return ok(s.appUser(me, true));
            case "api/person/center/whole_user_info": return ok(s.detail(me, me));
            case "api/person/center/set/base_info": return setBase(me, o);
            case "api/person/center/set/person_detail": return setDetails(me, single(body));
            case "api/person/center/batch/set/person_detail": return setDetails(me, body.getAsJsonArray());
            case "api/person/center/introduction/update": return introduce(me, o);
            case "api/person/center/set/preference":
                me.prefGender = str(o, "gender");
                me.prefAgeRange = str(o, "ageRange");
                return ok(obj("gender", me.prefGender, "ageRange", me.prefAgeRange));
            case "api/person/center/faceFlag": me.faceFlag = "true".equals(str(o, "param")) ? 1 : 0; return ok("true");
            case "api/album/single/upset": return setAvatar(me, str(o, "param"));
            case "api/album/batch/up_set": return setAlbum(me, o);
            case "api/video/batch/up_set":
                me.videos.clear();
                if (body.isJsonArray()) for (JsonElement v : body.getAsJsonArray()) me.videos.add(v);
                return ok(me.videos.size());
            case "api/person/center/cancellation_account":
                me.deletedAt = System.currentTimeMillis();
                s.tokens.remove(me.token);
                return ok("true");
            case "api/push/token/update": me.pushToken = str(o, "param"); return ok("true");
            case "api/rongyun/register": return ok("rytoken-" + me.id);
            case "api/rongyun/find": return findRongUser(me, str(o, "param"));
            case "api/person/center/use/boost": return useBoost(me);
            case "api/user/search/recommend_card": return recommend(me);
            case "api/user/search/single/user_card": {
                Store.User u = s.user(str(o, "param"));
                return u == null ? fail(404, "User not found.") : ok(s.detail(u, me));
            }
            case "api/contacts/do_like": return like(me, o);
            case "api/user/search/find_match_preview": return preview(me);
            case "api/user/search/online_match": {
                Store.User u = pickOnline(me, str(o, "gender"));
                return ok(obj("coins", me.coins, "userId", u == null ? "" : u.id, "onlineStatus", u != null));
            }
            case "api/user/search/online_match/v2": {
                Store.User u = pickOnline(me, str(o, "gender"));
                return u == null ? fail(404, "No online members right now.") : ok(s.detail(u, me));
            }
            case "api/user/search/point_match": {
                Store.User u = s.user(str(o, "userId"));
                if (u == null) return fail(404, "User not found.");
                return ok(obj("coins", me.coins, "userId", u.id, "onlineStatus", s.online(u) && !s.blocked(me, u)));
            }
            case "api/user/search/match_result": return callStarted(me, o);
            case "api/user/search/find/near_user": return nearUser(me, o);
            case "api/user/search/find/find/nearby/status/bar": return nearbyBar(me);
            case "api/contacts/say_hello": {
                Store.User u = s.user(str(o, "userId"));
                if (u == null) return fail(404, "User not found.");
                s.greetings.add(me.id + ">" + u.id);
                return ok("true");
            }
            case "api/contacts/like_paging": return likePage(me, o);
            case "api/contacts/read_like_me": return readLike(me, o);
            case "api/contacts/statistic_newflag": {
                int n = 0;
                for (Store.Like l : s.likes) {
                    Store.User u = s.user(l.from);
                    if (l.like && !l.read && l.to.equals(me.id) && u != null && s.visible(me, u)) n++;
                }
                return ok(obj("likeNewNum", n));
            }
            case "api/contacts/list_new_match": return newMatches(me);
            case "api/contacts/batch/read_new_match": {
                Set<String> ids = new LinkedHashSet<>();
                if (body.isJsonArray()) for (JsonElement e : body.getAsJsonArray()) ids.add(e.getAsString());
                int n = 0;
                for (Store.Match m : s.matches)
                    if (m.owner.equals(me.id) && ids.contains(m.id) && !m.read) {
                        m.read = true;
                        n++;
                    }
                return ok(n);
            }
            case "api/contacts/del_match": {
                Store.Match m = s.matchOf(me.id, str(o, "userId"));
                if (m == null) return fail(404, "Match not found.");
                m.deleted = true;
                return ok("true");
            }
            case "api/contacts/record/start_chat": {
                boolean flag = o.has("chatFlag") && o.get("chatFlag").getAsBoolean();
                Boolean was = s.chatFlags.put(me.id + ">" + str(o, "userId"), flag);
                if (flag && !Boolean.TRUE.equals(was) && s.matchOf(me.id, str(o, "userId")) != null) sendMatchCard(me, str(o, "userId"));
                return ok(flag);
            }
            case "api/message/record": {
                if (s.user(str(o, "receiver")) == null) return fail(404, "User not found.");
                s.messages.add(Store.merge(obj("sender", me.id, "at", System.currentTimeMillis()), o));
                return ok("true");
            }
            case "api/setting/lock": return toggleBlock(me, str(o, "userId"));
            case "api/setting/lock/paging": {
                List<JsonObject> rows = new ArrayList<>();
                List<String> ids = new ArrayList<>(blocksOf(me));
                Collections.reverse(ids);
                for (String id : ids) if (s.user(id) != null) rows.add(s.objectUser(s.user(id)));
                return page(rows, o);
            }
            case "api/setting/report":
                if (s.user(str(o, "userId")) == null) return fail(404, "User not found.");
                s.reports.add(Store.merge(obj("reporter", me.id), o));
                return ok("true");
            case "api/setting/feed_back/set":
                if (str(o, "content") == null && str(o, "url") == null)
                    return fail(400, "Please write something first.");
                s.feedbacks.add(Store.merge(obj("userId", me.id), o));
                server.log("feedback from " + me.id + ": " + o);
                return ok("true");
            case "api/product/find": return products(me);
            case "api/product/receive_free": return receiveFree(me, str(o, "productId"));
            case "api/pay/android/check":
            case "api/pay/google/boost":
            case "api/pay/google/coins":
                // No purchase is ever verified here: billing stands in unpaid.
                s.orders.add(obj("userId", me.id, "path", path, "purchase", body));
                return fail(400, "The purchase could not be verified.");
        }
        return null;
    }

    private Reply sendCode(JsonObject o) {
        String email = lower(str(o, "subject"));
        if (email == null) return fail(400, "Please enter your e-mail.");
        String code = String.valueOf(100000 + random.nextInt(900000));
        s.codes.put(email, code);
        server.log("code for " + email + ": " + code);
        return ok("true");
    }

    private Reply login(JsonObject o) {
        String type = str(o, "identityType");
        if ("6".equals(type)) {
            Store.User u = s.byIdentity(6, str(o, "identity"));
            return u == null ? fail(10201, "Not registered yet.") : ok(s.appUser(u, true));
        }
        if (!"1".equals(type)) return fail(400, "Unsupported sign-in type.");
        String email = lower(str(o, "identity"));
        String code = email == null ? null : s.codes.get(email);
        if (code == null || !code.equals(trim(str(o, "code")))) return fail(400, "The verification code is wrong.");
        s.codes.remove(email);
        Store.User u = s.byIdentity(1, email);
        if (u != null) return ok(s.appUser(u, true));
        s.verified.add(email);
        return fail(10202, "Not registered yet.");
    }

    private Reply register(JsonObject o) {
        int type = num(o, "identityType");
        String identity = type == 1 ? lower(str(o, "identity")) : str(o, "identity");
        String openId = str(o, "openId");
        if (type == 1 && !s.verified.contains(identity)) return fail(400, "Please verify your e-mail first.");
        if (type != 1 && type != 6) return fail(400, "Unsupported sign-in type.");
        if (s.byIdentity(type, identity) != null || s.byIdentity(type, openId) != null)
            return fail(400, "This account is registered already.");
        String nick = trim(str(o, "nickName"));
        if (nick == null) return fail(400, "Please enter a nick name.");
        if (!s.nickFree(nick, null)) return fail(400, "This name has been used.");
        if (Store.age(str(o, "birthday")) < 0) return fail(400, "The birthday must be MM-dd-yyyy.");
        Store.User u = new Store.User();
        u.id = s.nextUserId();
        u.token = hex(16);
        u.identityType = type;
        u.identity = identity;
        u.openId = openId;
        u.nickName = nick;
        u.gender = num(o, "gender");
        u.birthday = str(o, "birthday");
        u.coins = SIGN_UP_COINS;
        u.boosts = SIGN_UP_BOOSTS;
        u.created = u.lastSeen = System.currentTimeMillis();
        setAvatar(u, str(o, "avatar"));
        setPlace(u, o);
        if (o.has("preference") && o.get("preference").isJsonObject()) {
            u.prefGender = str(o.getAsJsonObject("preference"), "gender");
            u.prefAgeRange = str(o.getAsJsonObject("preference"), "ageRange");
        }
        s.users.put(u.id, u);
        s.tokens.put(u.token, u);
        s.verified.remove(identity);
        return ok(s.appUser(u, true));
    }

    private Reply version(String clientCode) {
        long client;
        try {
            client = Long.parseLong(clientCode);
        } catch (RuntimeException e) {
            client = 0;
        }
        boolean force = server.forceUpdate && server.versionCode > client;
        return ok(obj("versionCode", server.versionCode, "forceUpdate", force,
                "url", server.baseUrl() + AppServer.APK));
    }

    /** Partial update: absent, empty or zero fields keep their stored values. */
    private Reply setBase(Store.User me, JsonObject o) {
        String nick = trim(str(o, "nickName")), birthday = str(o, "birthday");
        if (nick != null && !s.nickFree(nick, me)) return fail(400, "This name has been used.");
        if (birthday != null && Store.age(birthday) < 0) return fail(400, "The birthday must be MM-dd-yyyy.");
        if (nick != null) me.nickName = nick;
        if (birthday != null) me.birthday = birthday;
        if (num(o, "gender") > 0) me.gender = num(o, "gender");
        if (str(o, "avatar") != null) setAvatar(me, str(o, "avatar"));
        setPlace(me, o);
        return ok(s.appUser(me, true));
    }

    private void setPlace(Store.User u, JsonObject o) {
        if (str(o, "countryName") != null) u.countryName = str(o, "countryName");
        if (str(o, "stateName") != null) u.stateName = str(o, "stateName");
        if (str(o, "cityName") != null) u.cityName = str(o, "cityName");
        double lat = dbl(o, "latitude"), lng = dbl(o, "longitude");
        if (lat != 0 || lng != 0) {
            u.latitude = lat;
            u.longitude = lng;
        }
    }

    /** ProfileDetailInfo {code, value}: an empty value clears the code. */
    private Reply setDetails(Store.User me, JsonArray list) {
        for (JsonElement e : list) {
            JsonObject d = e.getAsJsonObject();
            if (num(d, "code") <= 0) return fail(400, "Unknown profile item.");
        }
        for (JsonElement e : list) {
            JsonObject d = e.getAsJsonObject();
            if (str(d, "value") == null) me.details.remove(num(d, "code"));
            else me.details.put(num(d, "code"), str(d, "value"));
        }
        return ok(list.size() == 1 ? list.get(0) : list);
    }

    private Reply introduce(Store.User me, JsonObject o) {
        if (o.has("introduceMyself")) me.introduceMyself = str(o, "introduceMyself");
        if (o.has("lookingFor")) me.lookingFor = str(o, "lookingFor");
        return ok(obj("lookingFor", me.lookingFor, "introduceMyself", me.introduceMyself));
    }

    /** The avatar is the album's main (first) photo. */
    private Reply setAvatar(Store.User me, String url) {
        if (url == null) return fail(400, "No photo given.");
        me.avatar = url;
        if (me.album.isEmpty()) me.album.add(url);
        else me.album.set(0, url);
        return ok("true");
    }

    /** UpdateAlbumInfo {mainUrl, urlList}: replaces the album; {} empties it. */
    private Reply setAlbum(Store.User me, JsonObject o) {
        me.album.clear();
        String main = str(o, "mainUrl");
        if (main != null) {
            me.album.add(main);
            me.avatar = main;
        }
        if (o.has("urlList") && o.get("urlList").isJsonArray())
            for (JsonElement e : o.getAsJsonArray("urlList")) me.album.add(e.getAsString());
        return ok(s.albums(me));
    }

    /** RongUserInfo of a chat id (= user id); a cancelled user's name ends in "-" + the time of cancelling. */
    private Reply findRongUser(Store.User me, String id) {
        Store.User u = id == null ? null : s.users.get(id);
        if (u == null) return fail(404, "User not found.");
        JsonObject r = s.objectUser(u);
        if (u.deletedAt > 0) r.addProperty("nickName", u.nickName + "-" + u.deletedAt);
        Store.Match m = s.matchOf(me.id, u.id);
        return ok(Store.merge(r, obj("onlineStatus", s.online(u) && !s.blocked(me, u),
                "matchTime", m == null ? null : Store.laTime(m.at, Store.DAY))));
    }

    /**
     * The chat of a match starts with a match card from the other user: the app's custom message
     * (customType 1) holding their RongUserInfo, sent through the IM server.
     */
    private void sendMatchCard(Store.User me, String otherId) {
        JsonObject card = obj("customType", 1, "content", findRongUser(me, otherId).data.toString());
        RongIMClient.publishPrivateMessage(otherId, me.id, MATCH_CARD_TYPE, card.toString());
    }

    private Reply useBoost(Store.User me) {
        if (s.boosting(me)) return fail(400, "A boost is running already.");
        if (me.boosts <= 0) return fail(400, "You have no boosts left.");
        me.boosts--;
        me.boostStart = System.currentTimeMillis();
        return ok(s.appUser(me, true).get("boostInfo"));
    }

    private int likesToday(Store.User me) {
        String today = Store.laTime(System.currentTimeMillis(), Store.DAY);
        int n = 0;
        for (Store.Like l : s.likes)
            if (l.like && l.from.equals(me.id) && today.equals(Store.laTime(l.at, Store.DAY))) n++;
        return n;
    }

    /** Whether u fits me's "show me" preference: "1" women, "2" men, anything else all. */
    private static boolean wanted(String genders, Store.User u) {
        if (genders == null || genders.contains("1") == genders.contains("2")) return true;
        return genders.contains("1") == (u.gender == 1);
    }

    /** Boosted users first, then online ones, then the newest. */
    private List<Store.User> ranked(List<Store.User> list) {
        Collections.sort(list, new Comparator<Store.User>() {
            @Override
            public int compare(Store.User a, Store.User b) {
                if (s.boosting(a) != s.boosting(b)) return s.boosting(a) ? -1 : 1;
                if (s.online(a) != s.online(b)) return s.online(a) ? -1 : 1;
                return Long.compare(b.created, a.created);
            }
        });
        return list;
    }

    /** The next round of cards: users not yet liked or passed, and not blocked either way. */
    private Reply recommend(Store.User me) {
        if (likesToday(me) >= server.likeLimit) return fail(6100, "You have used all your likes for today.");
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : s.users.values())
            if (s.visible(me, u) && s.likeOf(me.id, u.id) == null && wanted(me.prefGender, u)) list.add(u);
        JsonArray cards = new JsonArray();
        for (Store.User u : ranked(list)) if (cards.size() < CARDS_PER_ROUND) cards.add(s.detail(u, me));
        return ok(cards);
    }

    /** LikeChooseInfo {userId, likeFlag}: data "2" when the like is mutual (a new match), "1" a like, "0" a pass. */
    private Reply like(Store.User me, JsonObject o) {
        Store.User u = s.user(str(o, "userId"));
        if (u == null || u == me) return fail(404, "User not found.");
        boolean like = o.has("likeFlag") && o.get("likeFlag").getAsBoolean();
        if (like && likesToday(me) >= server.likeLimit) return fail(6100, "You have used all your likes for today.");
        Store.Like l = s.likeOf(me.id, u.id);
        if (l == null) {
            l = new Store.Like();
            l.id = s.nextRecordId();
            l.from = me.id;
            l.to = u.id;
            s.likes.add(l);
        }
        if (like && !l.like) l.read = false;
        l.like = like;
        l.at = System.currentTimeMillis();
        if (!like) return ok("0");
        Store.Like back = s.likeOf(u.id, me.id);
        if (back == null || !back.like || s.matchOf(me.id, u.id) != null) return ok("1");
        for (Store.User[] pair : new Store.User[][]{{me, u}, {u, me}}) {
            Store.Match m = new Store.Match();
            m.id = s.nextRecordId();
            m.owner = pair[0].id;
            m.other = pair[1].id;
            m.at = l.at;
            s.matches.add(m);
        }
        return ok("2");
    }

    /** UserPreviewInfo: photos of people the random match may find. */
    private Reply preview(Store.User me) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : s.users.values())
            if (s.visible(me, u) && wanted(me.prefGender, u) && u.avatar != null) list.add(u);
        List<String> urls = new ArrayList<>();
        for (Store.User u : ranked(list)) if (urls.size() < 9) urls.add(u.avatar);
        return ok(obj("urlList", urls));
    }

    /** The online user of the given genders ("1", "2", "1,2") seen most recently, or null. */
    private Store.User pickOnline(Store.User me, String genders) {
        Store.User best = null;
        for (Store.User u : s.users.values())
            if (s.visible(me, u) && s.online(u) && wanted(genders, u) && (best == null || u.lastSeen > best.lastSeen))
                best = u;
        return best;
    }

    /** A connected call (roomId) costs the caller its first minute once. */
    private Reply callStarted(Store.User me, JsonObject o) {
        String room = str(o, "roomId");
        if (room == null || s.user(str(o, "userId")) == null) return fail(400, "Unknown call.");
        if (s.calls.add(room)) me.coins = Math.max(0, me.coins - CALL_COINS);
        return ok("true");
    }

    /** UserAttrInfo of the nearest online user to the given (or stored) position. */
    private Reply nearUser(Store.User me, JsonObject o) {
        double lat = o.has("latitude") ? dbl(o, "latitude") : me.latitude;
        double lng = o.has("longitude") ? dbl(o, "longitude") : me.longitude;
        Store.User best = null;
        double bestD = 0;
        for (Store.User u : s.users.values()) {
            double d = (u.latitude - lat) * (u.latitude - lat) + (u.longitude - lng) * (u.longitude - lng);
            if (s.visible(me, u) && s.online(u) && (best == null || d < bestD)) {
                best = u;
                bestD = d;
            }
        }
        return ok(obj("coins", me.coins, "userId", best == null ? "" : best.id, "onlineStatus", best != null));
    }

    /** OnlineUserInfo {onlineNum, onlineUsers}. */
    private Reply nearbyBar(Store.User me) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : s.users.values()) if (s.visible(me, u) && s.online(u)) list.add(u);
        JsonArray users = new JsonArray();
        for (Store.User u : ranked(list)) if (users.size() < 10) users.add(s.objectUser(u));
        return ok(obj("onlineNum", list.size(), "onlineUsers", users));
    }

    /**
     * PageDates of ContactUserInfo. Body: page (pageIndex or pageNo, from 1), pageSize, and type
     * "MyLikes" (or 1), "LikedMe" (or 2), else both.
     */
    private Reply likePage(Store.User me, JsonObject o) {
        String type = str(o, "type") != null ? str(o, "type") : str(o, "contactsTabType");
        boolean mine = !"LikedMe".equals(type) && !"2".equals(type);
        boolean theirs = !"MyLikes".equals(type) && !"1".equals(type);
        List<Store.Like> list = new ArrayList<>(s.likes);
        Collections.sort(list, new Comparator<Store.Like>() {
            @Override
            public int compare(Store.Like a, Store.Like b) {
                return Long.compare(b.at, a.at);
            }
        });
        List<JsonObject> rows = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Store.Like l : list) {
            boolean out = mine && l.from.equals(me.id), in = theirs && l.to.equals(me.id);
            Store.User u = s.user(out ? l.to : l.from);
            if (!l.like || !(out || in) || u == null || !s.visible(me, u) || !seen.add(u.id)) continue;
            rows.add(s.touch(l.id, u, me, in && !l.read, l.at));
        }
        return page(rows, o);
    }

    /** Marks a like of me (by its id, "param" or "id") as read. */
    private Reply readLike(Store.User me, JsonObject o) {
        String id = str(o, "param") != null ? str(o, "param") : str(o, "id");
        for (Store.Like l : s.likes)
            if (l.id.equals(id) && l.to.equals(me.id)) {
                l.read = true;
                return ok("true");
            }
        return fail(404, "Like not found.");
    }

    /** MatchUserInfo list: my matches not yet read, deleted or chatted with, newest first. */
    private Reply newMatches(Store.User me) {
        JsonArray rows = new JsonArray();
        for (int i = s.matches.size() - 1; i >= 0; i--) {
            Store.Match m = s.matches.get(i);
            Store.User u = s.user(m.other);
            if (!m.owner.equals(me.id) || m.read || m.deleted || u == null || !s.visible(me, u)
                    || Boolean.TRUE.equals(s.chatFlags.get(me.id + ">" + u.id))) continue;
            rows.add(s.touch(m.id, u, me, true, m.at));
        }
        return ok(rows);
    }

    private Set<String> blocksOf(Store.User me) {
        LinkedHashSet<String> set = s.blocks.get(me.id);
        if (set == null) s.blocks.put(me.id, set = new LinkedHashSet<>());
        return set;
    }

    /** Blocks the user, or unblocks one already blocked; data tells which (true = blocked). */
    private Reply toggleBlock(Store.User me, String id) {
        if (s.user(id) == null || id.equals(me.id)) return fail(404, "User not found.");
        Set<String> set = blocksOf(me);
        boolean blocked = !set.remove(id);
        if (blocked) set.add(id);
        return ok(blocked);
    }

    /** ProductOutInfo list; the free pack shows until the user has received it. */
    private Reply products(Store.User me) {
        JsonArray list = new JsonArray();
        for (Object[] p : PRODUCTS) {
            if ((Boolean) p[7] && me.freeReceived) continue;
            list.add(obj("productId", p[0], "productType", p[1], "coins", p[2], "originalPrice", p[3],
                    "discountPrice", p[4], "discountPercentage", p[5], "recommendedFlag", p[6], "freeFlag", p[7]));
        }
        return ok(list);
    }

    private Reply receiveFree(Store.User me, String productId) {
        for (Object[] p : PRODUCTS) {
            if (!p[0].equals(productId)) continue;
            if (!(Boolean) p[7]) return fail(400, "This product is not free.");
            if (me.freeReceived) return fail(400, "You have received it already.");
            me.freeReceived = true;
            me.coins += (Integer) p[2];
            return new Reply(200, "You got " + p[2] + " coins.", new JsonPrimitive("true"));
        }
        return fail(404, "Product not found.");
    }

    /** PageParam body: pageIndex (or pageNo) from 1 and pageSize (default 20). */
    private static Reply page(List<JsonObject> rows, JsonObject o) {
        int page = num(o, "pageIndex") > 0 ? num(o, "pageIndex") : Math.max(1, num(o, "pageNo"));
        int size = num(o, "pageSize") > 0 ? num(o, "pageSize") : 20;
        return ok(Store.page(rows, page, size));
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", random.nextInt(256)));
        return b.toString();
    }

    /** A non-empty string value, or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        String v = e == null || !e.isJsonPrimitive() ? null : e.getAsString();
        return v == null || v.isEmpty() ? null : v;
    }

    static int num(JsonObject o, String key) {
        try {
            return str(o, key) == null ? 0 : (int) Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(JsonObject o, String key) {
        try {
            return str(o, key) == null ? 0 : Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String trim(String v) {
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    static String lower(String v) {
        return trim(v) == null ? null : trim(v).toLowerCase();
    }
}
