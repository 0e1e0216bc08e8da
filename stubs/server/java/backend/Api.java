// Stand-in for the messenger's backend: the endpoints' answers, computed from what earlier calls stored in memory.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * One handler per "group/method" of the app's ApiUrlBuilder, registered in a table. Every answer
 * carries status ("success"/"fail"), msg, code and domain; a handler adds the fields the app's
 * parser for that group reads. Code 1 means the session key is unknown (the app then returns to
 * its intro screen), code 2 any other refusal.
 */
public final class Api {

    /** A refusal: answered as status "fail" with this code and message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request's fields (decrypted form or multipart) and uploaded files. */
    public static final class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new LinkedHashMap<>();
        BackendServer server;

        String s(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int i(String name) {
            String v = s(name).trim();
            if (v.isEmpty()) return 0;
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        double d(String name) {
            try {
                return Double.parseDouble(s(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean has(String name) {
            return params.containsKey(name) && !params.get(name).isEmpty();
        }

        /** The session key: "session_key" in encrypted forms, "key" in multipart uploads. */
        String sessionKey() {
            return has("session_key") ? s("session_key") : s("key");
        }
    }

    interface Handler {
        void handle(Req r, Map<String, Object> out);
    }

    // ---- stored state ----

    static final class User {
        int idx;
        String id, email, password, tel, telCountry, nickname, profileImg = "", backgroundImg = "", state = "";
        String device = "", uuid = "", fcmToken = "", otpKey = "";
        long regTs, lastLoginTs, updateTs;
        final Map<String, String> flags = new HashMap<>();
        final List<String> hashtags = new ArrayList<>();
        final Set<Integer> friends = new LinkedHashSet<>(), favorites = new LinkedHashSet<>(),
                hidden = new LinkedHashSet<>(), blocked = new LinkedHashSet<>(), feedBlocked = new LinkedHashSet<>(),
                recommended = new LinkedHashSet<>();
        final Map<Integer, String> nickFor = new HashMap<>();
        final Map<Integer, Long> viewers = new LinkedHashMap<>();
        final Map<String, Double> balance = new LinkedHashMap<>();
        final List<Map<String, Object>> transfers = new ArrayList<>(), alarms = new ArrayList<>(),
                footprints = new ArrayList<>(), questions = new ArrayList<>(), addressBook = new ArrayList<>(),
                exchanges = new ArrayList<>(), funds = new ArrayList<>(), coupons = new ArrayList<>();
        final List<String> shortcuts = new ArrayList<>(), profileImages = new ArrayList<>(), backgroundImages = new ArrayList<>();
        boolean left, web;
    }

    static final class Room {
        int idx, openDegree = 1, joinCondition, useRefeed = 1, up, creator;
        String type = "group", title = "", content = "", profileImg = "", backgroundImg = "", initView = "chat";
        String inviteAuthority = "member", writeFeedAuthority = "member", privateReason = "";
        long regTs;
        final Map<Integer, String> members = new LinkedHashMap<>();
        final Map<Integer, Long> joinedAt = new HashMap<>(), waiting = new LinkedHashMap<>(), blocked = new LinkedHashMap<>();
        final Set<Integer> favoriteOf = new LinkedHashSet<>(), mutedBy = new LinkedHashSet<>(), writers = new LinkedHashSet<>(),
                noticeFeeds = new LinkedHashSet<>();
        final List<String> hashtags = new ArrayList<>();
        final Map<String, Integer> staffAuthority = new LinkedHashMap<>();
        int mandateTo;
    }

    static final class Message {
        int idx, id, room, user, width, height, hiddenIdx;
        String type, text, image = "", media = "";
        long ts;
        final Set<Integer> readers = new LinkedHashSet<>();
    }

    static final class Feed {
        int idx, user, room, openDegree, origin, prev;
        String content = "", refeedContent = "", place = "", placeEtc = "", placeTel = "", address = "", salesStart = "", salesEnd = "";
        String mineStatus = "approve", mineMemo = "";
        String lat = "", lng = "";
        boolean mine, deleted;
        int mineCategory, rank;
        long ts;
        final List<String> hashtags = new ArrayList<>();
        final List<Map<String, Object>> images = new ArrayList<>();
        final Map<Integer, Integer> ups = new LinkedHashMap<>(), bets = new LinkedHashMap<>(), reward = new LinkedHashMap<>();
        final Map<Integer, Long> upTime = new HashMap<>();
        final Set<Integer> scraps = new LinkedHashSet<>(), votes = new LinkedHashSet<>(), hits = new LinkedHashSet<>(),
                reports = new LinkedHashSet<>();
        /** The ad file of each view of the feed's ad that register_video_view reported, one entry a view. */
        final List<String> adViews = new ArrayList<>();
    }

    static final class Reply {
        int idx, owner, user, parent, family, depth, order;
        String content = "", selection = "";
        long ts;
        boolean deleted, mined;
        final Set<Integer> ups = new LinkedHashSet<>(), reports = new LinkedHashSet<>();
        final List<Map<String, Object>> images = new ArrayList<>();
    }

    static final class Fork {
        int idx, user, applyAmount;
        String subject = "", content = "", linkFirst = "", linkSecond = "", proc = "recent";
        long ts, start, end;
        final List<String> hashtags = new ArrayList<>();
        final List<Map<String, Object>> images = new ArrayList<>();
        final Map<Integer, String> selection = new LinkedHashMap<>();
        final Map<Integer, Integer> betAmount = new LinkedHashMap<>(), reward = new LinkedHashMap<>();
    }

    static final class Auth {
        String uniqueId, code, tel, telCountry, email;
        boolean checked;
    }

    private final String domain, publicKey;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Auth> auths = new LinkedHashMap<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final Map<Integer, Message> messages = new LinkedHashMap<>();
    private final Map<Integer, Feed> feeds = new LinkedHashMap<>();
    private final Map<Integer, Reply> feedReplies = new LinkedHashMap<>(), eventReplies = new LinkedHashMap<>(),
            forkReplies = new LinkedHashMap<>();
    private final Map<Integer, Fork> forks = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** The type ("media" or "ad") and video of each feed picture that feed_file_upload took with a video, by the picture's unique_id. */
    private final Map<String, String[]> videos = new HashMap<>();
    private final Map<String, Integer> hashtagCount = new TreeMap<>();
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final Random random = new Random();
    private int seq = 100;
    /** Seconds the stand-in's clock runs ahead of the system's. */
    private long clockAhead;
    /** The app's release in the store, the lowest version still allowed to run, and the address it downloads from ("": the store's page). */
    private String appVersion = "1.0.0", appMinVersion = "1.0.0", apkUrl = "";

    Api(String domain, String publicKey) {
        this.domain = domain;
        this.publicKey = publicKey;
        userApi();
        feedApi();
        chatRoomApi();
        chatApi();
        searchApi();
        infoApi();
        walletApi();
        parkApi();
        gameApi();
        adApi();
        userAddressApi();
        notificationApi();
        // what the operators have posted: one notice, and the built-in event's main image
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("notice_idx", 1);
        notice.put("title", "Welcome");
        notice.put("content", "Welcome to the messenger. Invite your friends to chat.");
        notice.put("reg_timestamp", now());
        notices.add(notice);
        files.put(EVENT_IMAGE, solidPng());
    }

    /** The code last "sent" by SMS or e-mail for this unique_id (null if none); tests read it here. */
    public synchronized String authCode(String uniqueId) {
        Auth a = auths.get(uniqueId);
        return a == null ? null : a.code;
    }

    /** The code last "sent" by SMS to this phone number (null if none), as the phone shows it; tests read it here. */
    public synchronized String smsTo(String tel) {
        String code = null;
        for (Auth a : auths.values()) if (a.tel.equals(tel)) code = a.code;
        return code;
    }

    /** Moves the stand-in's clock on, as the days pass between a fork's or an event's start and its deadline; tests call it. */
    public synchronized void passTime(long seconds) {
        clockAhead += seconds;
    }

    /** An account made on the web site, not yet linked to a phone: its first app log-in is answered webuser "1". */
    public synchronized void webSignUp(String id, String password, String email) {
        User u = new User();
        u.idx = next();
        u.id = u.nickname = id;
        u.password = password;
        u.email = email;
        u.tel = u.telCountry = "";
        u.regTs = u.lastLoginTs = u.updateTs = now();
        u.web = true;
        users.put(u.idx, u);
    }

    /** A new release of the app put in the store, as the operators post it; tests call it. */
    public synchronized void release(String version, String minVersion) {
        release(version, minVersion, "");
    }

    /** The same, downloaded from its own address. */
    public synchronized void release(String version, String minVersion, String url) {
        appVersion = version;
        appMinVersion = minVersion;
        apkUrl = url;
    }

    /** The maintenance notice the operators post while the service is inspected (null once it is over). */
    private String inspectionNotice;

    /** Posts or (null) takes down the operators' maintenance notice, which the app's start shows instead of going on; tests call it. */
    public synchronized void inspection(String notice) {
        inspectionNotice = notice;
    }

    /** The operators' judgement of a mining post ("approve", "process" or "refuse") with its reason; tests call it. */
    public synchronized void judgeMining(int feedIdx, String status, String memo) {
        feeds.get(feedIdx).mineStatus = status;
        feeds.get(feedIdx).mineMemo = memo;
    }

    /** Number of endpoints in the table. */
    public int endpointCount() {
        return handlers.size();
    }

    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "success");
        m.put("msg", "");
        m.put("code", 0);
        return m;
    }

    static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "fail");
        m.put("msg", msg);
        m.put("code", code);
        return m;
    }

    synchronized Map<String, Object> dispatch(String path, Req r) {
        if (path.equals("/info/check_inspection")) {
            return inspectionNotice == null ? ok() : fail(1, inspectionNotice);
        }
        String name = path.replaceFirst("^/api/", "").replaceFirst("_crypto$", "");
        Handler h = handlers.get(name);
        if (h == null) {
            return fail(2, "unknown endpoint " + path);
        }
        Map<String, Object> out = ok();
        out.put("domain", domain);
        try {
            h.handle(r, out);
        } catch (Fail f) {
            Map<String, Object> m = fail(f.code, f.getMessage());
            m.put("domain", domain);
            for (Map.Entry<String, Object> e : out.entrySet()) m.putIfAbsent(e.getKey(), e.getValue());
            return m;
        }
        return out;
    }

    byte[] file(String uniqueId) {
        synchronized (this) {
            return files.get(uniqueId);
        }
    }

    private void on(String name, Handler h) {
        handlers.put(name, h);
    }

    // ---- helpers ----

    private int next() {
        return ++seq;
    }

    private long now() {
        return System.currentTimeMillis() / 1000 + clockAhead;
    }

    private static String date(long ts) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ts * 1000));
    }

    private static String yn(boolean b) {
        return b ? "Y" : "N";
    }

    private static Fail no(String msg) {
        return new Fail(2, msg);
    }

    private User me(Req r) {
        Integer idx = sessions.get(r.sessionKey());
        User u = idx == null ? null : users.get(idx);
        if (u == null || u.left) throw new Fail(1, "Your session has ended. Please log in again.");
        u.lastLoginTs = now();
        return u;
    }

    private User user(int idx) {
        User u = users.get(idx);
        if (u == null || u.left) throw no("No such user.");
        return u;
    }

    private User userById(String id) {
        for (User u : users.values()) {
            if (!u.left && (u.id.equalsIgnoreCase(id) || u.email.equalsIgnoreCase(id))) return u;
        }
        return null;
    }

    private Room room(int idx) {
        Room room = rooms.get(idx);
        if (room == null) throw no("No such chat room.");
        return room;
    }

    private Feed feed(int idx) {
        Feed f = feeds.get(idx);
        if (f == null || f.deleted) throw no("No such feed.");
        return f;
    }

    private Fork fork(int idx) {
        Fork f = forks.get(idx);
        if (f == null) throw no("No such fork.");
        return settled(f);
    }

    /** A fork is "recent" until its deadline and "past" after it; then the side with more bets wins (none on a tie) and its bettors share all the bets by their stakes. */
    private Fork settled(Fork f) {
        if (f.proc.equals("past") || now() < f.end) return f;
        f.proc = "past";
        long yes = f.selection.values().stream().filter("yes"::equalsIgnoreCase).count(), no = f.selection.values().stream().filter("no"::equalsIgnoreCase).count();
        String won = yes > no ? "yes" : no > yes ? "no" : "";
        long pot = 0, stake = 0;
        for (int u : f.selection.keySet()) {
            pot += f.betAmount.get(u);
            if (f.selection.get(u).equalsIgnoreCase(won)) stake += f.betAmount.get(u);
        }
        for (int u : f.selection.keySet()) if (f.selection.get(u).equalsIgnoreCase(won)) pay(f.reward, u, (int) (pot * f.betAmount.get(u) / stake), "fork reward " + f.idx);
        return f;
    }

    /** A winning bettor's share: noted among the rewards and paid into his SNAC. */
    private void pay(Map<Integer, Integer> rewards, int u, int amount, String memo) {
        User w = users.get(u);
        rewards.put(u, amount);
        w.balance.put("SNAC", balance(w, "SNAC") + amount);
        w.transfers.add(0, transfer(w, w, "SNAC", amount, memo, "in", now()));
    }

    /** A feed is bet on in the round of the day it was written; when the round ends its feeds rank as the contest does, and the best one's bettors share all the round's bets by their stakes. */
    private Feed settled(Feed f) {
        long end = f.ts - f.ts % 86400 + 86400;
        if (f.rank > 0 || now() < end) return f;
        List<Feed> round = new ArrayList<>();
        for (Feed x : contestRanking()) if (x.ts - x.ts % 86400 + 86400 == end) round.add(x);
        if (round.isEmpty() || round.get(0).rank > 0) return f;
        long pot = 0;
        for (Feed x : round) {
            x.rank = round.indexOf(x) + 1;
            pot += x.bets.values().stream().mapToInt(Integer::intValue).sum();
        }
        Feed best = round.get(0);
        long stake = best.bets.values().stream().mapToInt(Integer::intValue).sum();
        for (int u : best.bets.keySet()) pay(best.reward, u, (int) (pot * best.bets.get(u) / stake), "best feed reward " + best.idx);
        return f;
    }

    /** The share in whole percent of the user's settled feed bets (or fork bets) that won; 0 before any settles. */
    private int winPercent(User u, boolean forkBets) {
        long settled = 0, won = 0;
        if (forkBets) {
            for (Fork f : forks.values()) {
                if (!f.selection.containsKey(u.idx) || settled(f).proc.equals("recent")) continue;
                settled++;
                if (f.reward.containsKey(u.idx)) won++;
            }
        } else {
            for (Feed f : feeds.values()) {
                if (!f.bets.containsKey(u.idx) || settled(f).rank == 0) continue;
                settled++;
                if (f.reward.containsKey(u.idx)) won++;
            }
        }
        return settled == 0 ? 0 : (int) (won * 100 / settled);
    }

    private String newKey(User u) {
        String key = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(key, u.idx);
        return key;
    }

    /** A password field holds the password itself or the app's RSA-wrapped copy (pw_crypto). */
    private boolean passwordMatches(User u, Req r, String given) {
        if (given == null || given.isEmpty()) return false;
        if (given.equals(u.password)) return true;
        try {
            return r.server != null && r.server.decryptRsa(given).equals(u.password);
        } catch (Exception e) {
            return false;
        }
    }

    private void checkPassword(User u, Req r, String... names) {
        for (String n : names) {
            if (r.has(n)) {
                if (!passwordMatches(u, r, r.s(n))) throw no("The password is wrong.");
                return;
            }
        }
    }

    static List<String> tags(String raw) {
        List<String> out = new ArrayList<>();
        if (raw == null || raw.trim().isEmpty()) return out;
        raw = raw.trim();
        if (raw.startsWith("[")) {
            try {
                for (Object o : (List<?>) Json.read(raw)) {
                    if (o instanceof Map) o = ((Map<?, ?>) o).values().stream().findFirst().orElse(null);
                    if (o != null && !o.toString().isEmpty()) out.add(o.toString().replaceFirst("^#", ""));
                }
                return out;
            } catch (RuntimeException e) {
                // not JSON: fall through to the plain split
            }
        }
        for (String t : raw.split("[#,\\s\\[\\]\"]+")) {
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }

    private void countTags(List<String> tags) {
        for (String t : tags) hashtagCount.merge(t, 1, Integer::sum);
    }

    /** Keeps the first uploaded file of the given fields; answers its unique id, or "" if none came. */
    private String upload(Req r, String... fields) {
        for (String f : fields) {
            byte[] data = r.files.get(f);
            if (data != null) {
                String name = r.fileNames.getOrDefault(f, "file");
                String id = next() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(id, data);
                return id;
            }
        }
        return "";
    }

    private static Map<String, Object> image(String uniqueId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("thumbnail", uniqueId);
        m.put("unique_id", uniqueId);
        m.put("origin", uniqueId);
        m.put("image_width", 0);
        m.put("image_height", 0);
        m.put("type", "image");
        m.put("media", "");
        m.put("ad_file_idx", "");
        m.put("file_idx", uniqueId);
        m.put("file_name", uniqueId);
        m.put("file_path", uniqueId);
        return m;
    }

    /** A feed's picture; one uploaded with a video carries its type, the video's address and, as the ad's file index, the number the video's stored name starts with. */
    private Map<String, Object> feedImage(String id) {
        Map<String, Object> m = image(id);
        String[] video = videos.get(id);
        if (video != null) {
            m.put("type", video[0]);
            m.put("media", domain + video[1]);
            m.put("ad_file_idx", video[1].substring(0, video[1].indexOf('_')));
        }
        return m;
    }

    private static List<Map<String, Object>> images(String... ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids) if (id != null && !id.isEmpty()) out.add(image(id));
        return out;
    }

    /** Page (1-based) and limit, and last_idx (only items below it), over a list newest first. */
    private static <T> List<T> page(Req r, List<T> items, java.util.function.ToIntFunction<T> idx) {
        return page(r, "", items, idx);
    }

    /** The same, read from the fields that start with prefix (main_search pages each section as "user_page", "user_limit", ...). */
    private static <T> List<T> page(Req r, String prefix, List<T> items, java.util.function.ToIntFunction<T> idx) {
        List<T> out = new ArrayList<>();
        int last = r.i(prefix + "last_idx");
        for (T t : items) if (last <= 0 || idx.applyAsInt(t) < last) out.add(t);
        int limit = r.i(prefix + "limit") > 0 ? r.i(prefix + "limit") : 20;
        int from = Math.max(0, (Math.max(1, r.i(prefix + "page")) - 1) * limit);
        if (last > 0) from = 0;
        return out.subList(Math.min(from, out.size()), Math.min(from + limit, out.size()));
    }

    private static <T> List<T> newestFirst(Collection<T> items, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (T t : items) if (keep.test(t)) out.add(0, t);
        return out;
    }

    /**
     * An alarm log entry. Its content is the JSON object text that the app's alarm parsers take apart
     * at commas and colons: the command (the kind the alarm history names), who caused it, the
     * screen it launches and that screen's idx; empty values are left out, as the parsers need a
     * value after each colon.
     */
    private void alarm(int userIdx, String command, User from, String launch, int idx, String message) {
        User u = users.get(userIdx);
        if (u == null) return;
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("command", command);
        c.put("from_user_idx", from.idx);
        c.put("from_name", from.nickname);
        c.put("launch", launch);
        c.put("idx", idx);
        c.put("message", message);
        c.values().removeIf(""::equals);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("idx", next());
        m.put("log_idx", m.get("idx"));
        m.put("user_idx", userIdx);
        m.put("content", Json.write(c));
        m.put("reg_timestamp", now());
        u.alarms.add(0, m);
    }

    // ---- how each record reads to a viewer ----

    private Map<String, Object> userJson(User u, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_idx", u.idx);
        m.put("user_id", u.id);
        m.put("user_email", u.email);
        String nick = viewer != null && viewer.nickFor.containsKey(u.idx) ? viewer.nickFor.get(u.idx) : u.nickname;
        m.put("user_nickname", nick);
        m.put("name", nick);
        m.put("user_profile_img", u.profileImg);
        m.put("user_background_img", u.backgroundImg);
        m.put("user_state", u.state);
        m.put("user_reg_date", date(u.regTs));
        m.put("user_reg_timestamp", u.regTs);
        m.put("user_update_date", date(u.updateTs));
        m.put("user_update_timestamp", u.updateTs);
        m.put("last_login_date", date(u.lastLoginTs));
        m.put("last_login_timestamp", u.lastLoginTs);
        m.put("last_login", date(u.lastLoginTs));
        m.put("last_login_date_timestamp", u.lastLoginTs);
        m.put("user_tel_country", u.telCountry);
        m.put("user_tel1", "");
        m.put("user_tel2", "");
        m.put("user_tel3", "");
        m.put("user_auth", "Y");
        m.put("user_recommend_code", "R" + u.idx);
        m.put("fp_user_idx", u.idx);
        m.put("friend_count", u.friends.size());
        int followers = 0;
        for (User o : users.values()) if (o.friends.contains(u.idx)) followers++;
        m.put("follow_count", followers);
        m.put("follower_count", followers);
        int memberOf = 0;
        for (Room room : rooms.values()) if (room.members.containsKey(u.idx)) memberOf++;
        m.put("member_count", memberOf);
        long today = now() - 86400;
        m.put("today_view_count", u.viewers.values().stream().filter(t -> t > today).count());
        m.put("total_view_count", u.viewers.size());
        m.put("today_print_count", u.footprints.stream().filter(p -> (Long) p.get("reg_timestamp") > today).count());
        m.put("total_print_count", u.footprints.size());
        for (String flag : FLAGS) m.put(flag, u.flags.getOrDefault(flag, "Y"));
        m.put("friend_idx", u.idx);
        boolean friend = viewer != null && viewer.friends.contains(u.idx);
        m.put("is_friend", yn(friend));
        m.put("friend_exist", yn(friend));
        m.put("gubun", friend ? "friend" : "recommend");
        m.put("favorite", yn(viewer != null && viewer.favorites.contains(u.idx)));
        m.put("myself_check", friend ? 1 : 0);
        m.put("opponent_check", viewer != null && u.friends.contains(viewer.idx) ? 1 : 0);
        m.put("myself_favorite", viewer != null && viewer.favorites.contains(u.idx) ? 1 : 0);
        m.put("image", images(u.profileImg));
        m.put("hashtag", new ArrayList<>(u.hashtags));
        return m;
    }

    private static final String[] FLAGS = {
            "group_member_open", "bet_notification", "friend_list_open", "profile_open", "chat_notification",
            "reward_notification", "add_friend_notification", "feed_notification", "reply_notification",
            "total_notification", "email_search", "id_search"
    };

    private Map<String, Object> memberJson(User u, Room room, User viewer) {
        Map<String, Object> m = userJson(u, viewer);
        String grade = room.members.getOrDefault(u.idx, "guest");
        m.put("user_grade", grade);
        long joined = room.joinedAt.getOrDefault(u.idx, room.waiting.getOrDefault(u.idx, room.regTs));
        m.put("chat_reg_date_timestamp", joined);
        m.put("reg_date_timestamp", joined);
        m.put("join_reg_date", date(joined));
        m.put("reg_date", date(joined));
        m.put("chat_room_idx", room.idx);
        m.put("write_feed", canWriteFeed(room, u.idx) ? 1 : 0);
        return m;
    }

    private boolean canWriteFeed(Room room, int userIdx) {
        String grade = room.members.get(userIdx);
        if (grade == null) return false;
        switch (room.writeFeedAuthority) {
            case "manager": return !grade.equals("member");
            case "selected_member": return !grade.equals("member") || room.writers.contains(userIdx);
            default: return true;
        }
    }

    private Map<String, Object> roomJson(Room room, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("chat_room_idx", room.idx);
        m.put("title", room.title);
        m.put("content", room.content);
        m.put("open_degree", room.openDegree);
        m.put("chat_room_type", room.type);
        String grade = viewer == null ? "guest" : room.members.getOrDefault(viewer.idx, "guest");
        m.put("user_grade", grade);
        m.put("invite_authority", room.inviteAuthority);
        m.put("write_feed_authority", room.writeFeedAuthority);
        m.put("use_refeed", room.useRefeed);
        m.put("reg_date", date(room.regTs));
        m.put("reg_date_timestamp", room.regTs);
        m.put("write_feed", viewer != null && canWriteFeed(room, viewer.idx) ? 1 : 0);
        m.put("notification", yn(viewer == null || !room.mutedBy.contains(viewer.idx)));
        m.put("join_condition", room.joinCondition);
        m.put("invite_count", 0);
        m.put("up", room.up);
        m.put("member_count", room.members.size());
        m.put("chat_room_profile_img", room.profileImg);
        m.put("chatroom_profile_image", room.profileImg);
        m.put("room_image", room.profileImg);
        m.put("favorite", viewer != null && room.favoriteOf.contains(viewer.idx) ? 1 : 0);
        int join = viewer == null ? -1 : room.members.containsKey(viewer.idx) ? 1 : room.waiting.containsKey(viewer.idx) ? 0 : -1;
        m.put("join_status", join);
        m.put("block_user_count", room.blocked.size());
        m.put("wait_user_count", room.waiting.size());
        m.put("init_view", room.initView);
        m.put("chat_room_background_img", room.backgroundImg);
        m.put("category_idx", 0);
        m.put("image", images(room.profileImg));
        m.put("hashtag", new ArrayList<>(room.hashtags));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int idx : room.members.keySet()) list.add(memberJson(users.get(idx), room, viewer));
        m.put("chat_room_user_list", list);
        return m;
    }

    private Map<String, Object> messageJson(Message msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        User u = users.get(msg.user);
        m.put("idx", msg.id);
        m.put("message_idx", msg.idx);
        m.put("chat_room_idx", msg.room);
        m.put("user_idx", msg.user);
        m.put("user_nickname", u == null ? "" : u.nickname);
        m.put("user_profile_img", u == null ? "" : u.profileImg);
        m.put("message_type", msg.type);
        m.put("message", msg.text);
        m.put("chat_image", msg.image);
        m.put("chat_media_file", msg.media);
        m.put("image_width", msg.width);
        m.put("image_height", msg.height);
        m.put("reg_date", date(msg.ts));
        m.put("msg_reg_timestamp", msg.ts);
        Room room = rooms.get(msg.room);
        int unread = room == null ? 0 : (int) room.members.keySet().stream().filter(i -> !msg.readers.contains(i)).count();
        m.put("hit_count", unread);
        return m;
    }

    private Map<String, Object> upJson(int userIdx, long ts, User viewer) {
        User u = users.get(userIdx);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("log_idx", userIdx);
        m.put("user_id", u.id);
        m.put("user_idx", u.idx);
        m.put("user_nickname", u.nickname);
        m.put("user_profile_img", u.profileImg);
        m.put("is_friend", yn(viewer != null && viewer.friends.contains(userIdx)));
        m.put("reg_timestamp", ts);
        return m;
    }

    private Map<String, Object> feedJson(Feed f, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        User u = users.get(f.user);
        Feed origin = f.origin > 0 ? feeds.get(f.origin) : null;
        Feed prev = f.prev > 0 ? feeds.get(f.prev) : null;
        User ou = origin == null ? null : users.get(origin.user);
        User pu = prev == null ? null : users.get(prev.user);
        Room room = rooms.get(f.room);
        int v = viewer == null ? 0 : viewer.idx;
        m.put("feed_idx", f.idx);
        m.put("origin_feed_idx", f.origin);
        m.put("prev_feed_idx", f.prev);
        m.put("turn", 0);
        m.put("rank", 0);
        m.put("chat_room_idx", f.room);
        m.put("origin_chat_room_idx", origin == null ? 0 : origin.room);
        m.put("content", origin != null ? origin.content : f.content);
        m.put("content_pure", (origin != null ? origin.content : f.content).replaceAll("<[^>]*>", ""));
        m.put("refeed_content", f.refeedContent);
        m.put("amount", f.bets.values().stream().mapToInt(Integer::intValue).sum());
        m.put("reg_date", date(f.ts));
        m.put("feed_link", "https://messenger-api.example/feed/" + f.idx);
        m.put("feed_reg_timestamp", f.ts);
        m.put("origin_reg_timestamp", origin == null ? f.ts : origin.ts);
        m.put("user_idx", f.user);
        m.put("user_profile_img", u.profileImg);
        m.put("user_nickname", u.nickname);
        m.put("user_id", u.id);
        m.put("origin_user_idx", ou == null ? 0 : ou.idx);
        m.put("origin_user_nickname", ou == null ? "" : ou.nickname);
        m.put("origin_user_profile_img", ou == null ? "" : ou.profileImg);
        m.put("prev_user_idx", pu == null ? 0 : pu.idx);
        m.put("prev_user_nickname", pu == null ? "" : pu.nickname);
        m.put("bet_enable", yn(!f.bets.isEmpty()));
        m.put("origin_my_up_count", origin == null ? 0 : origin.ups.getOrDefault(v, 0));
        m.put("my_up_count", f.ups.getOrDefault(v, 0));
        m.put("my_best_count", 0);
        m.put("my_bet_count", f.bets.getOrDefault(v, 0));
        m.put("bet_count", f.bets.size());
        m.put("my_scrap_count", f.scraps.contains(v) ? 1 : 0);
        m.put("my_vote_count", f.votes.contains(v) ? 1 : 0);
        m.put("vote_count", f.votes.size());
        long refeeds = feeds.values().stream().filter(o -> !o.deleted && (o.origin == f.idx || o.prev == f.idx)).count();
        long myRefeeds = feeds.values().stream().filter(o -> !o.deleted && o.user == v && (o.origin == f.idx || o.prev == f.idx)).count();
        m.put("my_refeed_count", myRefeeds);
        m.put("refeed_count", refeeds);
        m.put("hit_count", f.hits.size());
        m.put("up", f.ups.values().stream().mapToInt(Integer::intValue).sum());
        m.put("scrap_count", f.scraps.size());
        m.put("reply_count", feedReplies.values().stream().filter(r -> r.owner == f.idx && !r.deleted).count());
        m.put("popular", 0);
        m.put("is_delete", yn(f.deleted));
        m.put("chat_room_title", room == null ? "" : room.title);
        m.put("supporter", f.bets.size());
        m.put("origin_supporter", origin == null ? 0 : origin.bets.size());
        m.put("mine_feed", yn(f.mine));
        m.put("address", f.address);
        m.put("open_degree", f.openDegree);
        m.put("origin_open", yn(origin == null || origin.openDegree == 0));
        m.put("image", origin != null ? origin.images : f.images);
        List<Map<String, Object>> upList = new ArrayList<>();
        for (int who : f.ups.keySet()) upList.add(upJson(who, f.upTime.getOrDefault(who, f.ts), viewer));
        m.put("feed_up_list", upList);
        m.put("hashtag", new ArrayList<>(f.hashtags));
        if (f.mine) {
            Map<String, Object> mine = new LinkedHashMap<>();
            mine.put("approve_timestamp", String.valueOf(f.ts));
            mine.put("lat", f.lat);
            mine.put("lng", f.lng);
            mine.put("distance", "0");
            mine.put("mine_status", f.mineStatus);
            mine.put("memo", f.mineMemo);
            mine.put("place", f.place);
            mine.put("place_etc", f.placeEtc);
            mine.put("place_tel", f.placeTel);
            mine.put("place_sales_start", f.salesStart);
            mine.put("place_sales_end", f.salesEnd);
            mine.put("mine_enable", "Y");
            mine.put("hot", "N");
            mine.put("coupon_publish", miners(f).contains(v) ? 1 : 0);
            mine.put("publish_count", 0);
            mine.put("use_count", 0);
            mine.put("mined_count", miners(f).size());
            mine.put("mine_category_idx", f.mineCategory);
            m.put("mine_info", mine);
        }
        return m;
    }

    private boolean visible(Feed f, User viewer) {
        if (f.deleted) return false;
        if (viewer == null) return f.openDegree == 0;
        if (viewer.feedBlocked.contains(f.user) || viewer.blocked.contains(f.user) || viewer.hidden.contains(f.user)) return false;
        if (f.user == viewer.idx) return true;
        if (f.room > 0 && rooms.containsKey(f.room) && rooms.get(f.room).openDegree == 0
                && !rooms.get(f.room).members.containsKey(viewer.idx)) return false;
        switch (f.openDegree) {
            case 1: return users.get(f.user).friends.contains(viewer.idx) || viewer.friends.contains(f.user);
            case 2: return false;
            default: return true;
        }
    }

    private Map<String, Object> replyJson(Reply r, User viewer, Map<Integer, Reply> table) {
        Map<String, Object> m = new LinkedHashMap<>();
        User u = users.get(r.user);
        int v = viewer == null ? 0 : viewer.idx;
        m.put("reply_idx", r.idx);
        m.put("parent_idx", r.parent);
        m.put("reply_family", r.family);
        m.put("reply_depth", r.depth);
        m.put("reply_order", r.order);
        m.put("content", r.deleted ? "" : r.content);
        m.put("reply_content", r.deleted ? "" : r.content);
        m.put("selection", r.selection);
        m.put("user_idx", r.user);
        m.put("user_id", u.id);
        m.put("user_nickname", u.nickname);
        m.put("user_profile_img", u.profileImg);
        m.put("reply_reg_date", date(r.ts));
        m.put("reply_reg_timestamp", r.ts);
        m.put("delete", r.deleted ? 1 : 0);
        m.put("is_public", 1);
        m.put("coupon_publish", r.mined ? 1 : 0);
        m.put("up", r.ups.size());
        m.put("my_up_count", r.ups.contains(v) ? 1 : 0);
        m.put("report_count", r.reports.size());
        m.put("my_report_count", r.reports.contains(v) ? 1 : 0);
        long familyCount = table.values().stream().filter(o -> o.owner == r.owner && o.family == r.family && o.idx != r.idx).count();
        m.put("reply_family_count", familyCount);
        m.put("reply_count", table.values().stream().filter(o -> o.owner == r.owner && !o.deleted).count());
        m.put("image", r.images);
        return m;
    }

    /** A new reply in the given table: a top-level one (depth 1, as the reply adapters read a comment) starts a family, an answer joins its parent's family one level deeper. */
    private Reply addReply(Map<Integer, Reply> table, int owner, User u, Req r) {
        Reply reply = new Reply();
        reply.idx = next();
        reply.owner = owner;
        reply.user = u.idx;
        reply.content = r.s("content");
        reply.selection = r.s("selection");
        reply.ts = now();
        reply.parent = r.i("parent_idx");
        Reply parent = reply.parent > 0 ? table.get(reply.parent) : null;
        reply.family = parent == null ? reply.idx : parent.family;
        reply.depth = parent == null ? 1 : parent.depth + 1;
        reply.order = (int) table.values().stream().filter(o -> o.owner == owner && o.family == reply.family).count();
        if (r.has("unique_id")) for (String id : r.s("unique_id").split("[,\\s\\[\\]\"]+")) if (!id.isEmpty()) reply.images.add(image(id));
        table.put(reply.idx, reply);
        return reply;
    }

    private List<Map<String, Object>> replyList(Map<Integer, Reply> table, int owner, User viewer, Req r, Predicate<Reply> keep) {
        List<Reply> list = new ArrayList<>();
        for (Reply reply : table.values()) if (reply.owner == owner && keep.test(reply)) list.add(reply);
        list.sort((a, b) -> a.family != b.family ? Integer.compare(a.family, b.family) : Integer.compare(a.order, b.order));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Reply reply : page(r, list, x -> Integer.MIN_VALUE)) out.add(replyJson(reply, viewer, table));
        return out;
    }

    private Map<String, Object> forkJson(Fork f, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        User u = users.get(f.user);
        int v = viewer == null ? 0 : viewer.idx;
        m.put("fork_idx", f.idx);
        m.put("user_idx", f.user);
        m.put("user_id", u.id);
        m.put("user_nickname", u.nickname);
        m.put("user_profile_img", u.profileImg);
        m.put("subject", f.subject);
        m.put("content", f.content);
        m.put("image", f.images);
        m.put("fork_link_first", f.linkFirst);
        m.put("fork_link_second", f.linkSecond);
        m.put("total_bet_count", f.selection.size());
        m.put("yes_count", f.selection.values().stream().filter("yes"::equalsIgnoreCase).count());
        m.put("no_count", f.selection.values().stream().filter("no"::equalsIgnoreCase).count());
        m.put("total_reply_count", forkReplies.values().stream().filter(r -> r.owner == f.idx && !r.deleted).count());
        m.put("proc", f.proc);
        m.put("approve", "approve");
        m.put("selection", f.selection.getOrDefault(v, ""));
        m.put("bet_idx", f.idx);
        m.put("bet_result", f.proc.equals("recent") ? "process" : f.reward.containsKey(v) ? "win" : "lose");
        m.put("bet_reward_amount", String.valueOf(f.reward.getOrDefault(v, 0)));
        m.put("reg_timestamp", f.ts);
        m.put("start_timestamp", f.start);
        m.put("end_timestamp", f.end);
        m.put("bet_amount", String.valueOf(f.betAmount.getOrDefault(v, 0)));
        m.put("total_bet_amount", String.valueOf(f.betAmount.values().stream().mapToInt(Integer::intValue).sum()));
        m.put("apply_amount", f.applyAmount);
        m.put("percent", 0);
        m.put("hashtag", new ArrayList<>(f.hashtags));
        return m;
    }

    // ---- wallet ----

    private static final String[] COINS = {"PIA", "SNAC"};

    private double balance(User u, String coin) {
        String c = coin == null || coin.isEmpty() ? "PIA" : coin.toUpperCase();
        return u.balance.computeIfAbsent(c, k -> 0.0);
    }

    private void move(User from, User to, String coin, double amount, String memo) {
        String c = coin == null || coin.isEmpty() ? "PIA" : coin.toUpperCase();
        if (amount <= 0) throw no("The amount must be above zero.");
        if (balance(from, c) < amount) throw no("The balance is not enough.");
        from.balance.put(c, balance(from, c) - amount);
        if (to != null) to.balance.put(c, balance(to, c) + amount);
        long ts = now();
        from.transfers.add(0, transfer(from, to, c, amount, memo, "out", ts));
        if (to != null) to.transfers.add(0, transfer(from, to, c, amount, memo, "in", ts));
    }

    private Map<String, Object> transfer(User from, User to, String coin, double amount, String memo, String inOut, long ts) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tr_idx", String.valueOf(next()));
        m.put("block_num", String.valueOf(seq));
        m.put("amount", String.valueOf(amount));
        m.put("reg_date_timestamp", ts);
        m.put("in_out", inOut);
        m.put("memo", memo);
        m.put("balance_type", coin);
        m.put("from", from.id);
        m.put("to", to == null ? "system" : to.id);
        m.put("message", memo);
        m.put("detail_message", memo);
        m.put("operation", "transfer");
        return m;
    }

    private Map<String, Object> otpData(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.id);
        m.put("otp_key", u.otpKey);
        m.put("reg_timestamp", u.regTs);
        return m;
    }

    // =====================================================================================
    // user
    // =====================================================================================

    private void userApi() {
        on("user/user_sms_auth_snac", (r, o) -> {
            Auth a = newAuth(r.s("user_tel"), r.s("user_tel_country"), "");
            o.put("unique_id", a.uniqueId);
            o.put("user_tel", a.tel);
            for (User u : users.values()) {
                if (!u.left && u.tel.equals(a.tel)) {
                    o.put("user_info", userJson(u, null));
                    break;
                }
            }
            o.put("web_user_list", new ArrayList<>());
        });
        on("user/user_email_auth_snac", (r, o) -> o.put("unique_id", newAuth("", "", r.s("user_email")).uniqueId));
        on("user/user_auth_check", (r, o) -> checkAuth(r));
        on("user/check_account", (r, o) -> {
            // with a session key it confirms a remittance's receiver; without, it is the sign-up duplicate check
            boolean exists = userById(r.s("user_id")) != null;
            if (r.has("session_key") || r.has("key")) {
                me(r);
                if (!exists) throw no("No account with this ID.");
            } else if (exists) throw no("This ID is already in use.");
        });
        on("user/check_user_tel_by_id", (r, o) -> {
            User u = userById(r.s("user_id"));
            if (u == null || !u.tel.equals(r.s("user_tel"))) throw no("The ID and phone number do not match.");
        });
        on("user/find_user_id", (r, o) -> {
            User found = null;
            for (User u : users.values()) if (!u.left && u.email.equalsIgnoreCase(r.s("user_email"))) found = u;
            if (found == null) throw no("No account uses this e-mail address.");
            o.put("code", 0);
            o.put("user_info", userJson(found, null));
        });
        on("user/user_register_snac", (r, o) -> {
            Auth a = checkAuth(r);
            String id = r.s("user_id");
            if (id.isEmpty() || r.s("user_password").isEmpty()) throw no("ID and password are required.");
            if (userById(id) != null) throw no("This ID is already in use.");
            for (User other : users.values()) {
                if (!other.left && !a.tel.isEmpty() && other.tel.equals(a.tel)) {
                    o.put("tel_problem", 1);
                    throw no("This phone number is already registered.");
                }
            }
            User u = new User();
            u.idx = next();
            u.id = id;
            u.email = r.s("user_email");
            u.password = r.s("user_password");
            u.tel = r.has("user_tel") ? r.s("user_tel") : a.tel;
            u.telCountry = r.has("user_tel_country") ? r.s("user_tel_country") : a.telCountry;
            u.nickname = id;
            u.device = r.s("device");
            u.uuid = r.s("uuid");
            u.regTs = u.lastLoginTs = u.updateTs = now();
            for (String c : COINS) u.balance.put(c, 1000.0);
            users.put(u.idx, u);
            auths.remove(a.uniqueId);
            loginAnswer(u, o);
            o.put("auth_type", "sms");
        });
        on("user/webuser_confirm_snac", (r, o) -> {
            checkAuth(r);
            User u = userById(r.s("user_id"));
            if (u == null || !passwordMatches(u, r, r.s("user_password"))) throw no("The ID or password is wrong.");
            u.tel = r.s("user_tel");
            u.telCountry = r.s("user_tel_country");
            u.web = false;
        });
        on("user/login_process", (r, o) -> {
            User u = userById(r.s("user_id"));
            if (u == null) throw no("No account with this ID.");
            if (!passwordMatches(u, r, r.s("user_password"))) throw no("The password is wrong.");
            if (u.web) {
                o.put("webuser", "1");
                return;
            }
            if (r.has("user_tel")) u.tel = r.s("user_tel");
            if (r.has("user_tel_country")) u.telCountry = r.s("user_tel_country");
            u.device = r.s("device");
            o.put("webuser", "0");
            loginAnswer(u, o);
        });
        on("user/simple_login", (r, o) -> {
            User u = me(r);
            if (r.has("user_tel") && !u.tel.equals(r.s("user_tel"))) throw new Fail(1, "The phone number does not match this account.");
            u.device = r.s("device");
            loginAnswer(u, o);
            o.put("key", r.sessionKey());
            o.put("auth_type", "sms");
        });
        on("user/get_my_account", (r, o) -> {
            User u = me(r);
            o.put("user_info", userJson(u, u));
            o.put("hashtag", new ArrayList<>(u.hashtags));
        });
        on("user/get_my_account_block", (r, o) -> {
            User u = me(r);
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("balance", String.valueOf(balance(u, "PIA")));
            b.put("savings_balance", "0");
            b.put("snac_balance", String.valueOf(balance(u, "SNAC")));
            b.put("savings_snac_balance", "0");
            o.put("user_block_info", b);
        });
        on("user/get_private_keys", (r, o) -> {
            User u = me(r);
            checkPassword(u, r, "user_password", "password");
            Map<String, Object> k = new LinkedHashMap<>();
            k.put("owner", ownerKey(u));
            o.put("user_key", k);
        });
        on("user/modify_my_password", (r, o) -> {
            User u = me(r);
            if (!passwordMatches(u, r, r.s("old_password_crypto"))) throw no("The current password is wrong.");
            u.password = r.s("new_password");
            o.put("key", newKey(u));
        });
        on("user/modify_password_by_key", (r, o) -> {
            User u = userById(r.s("user_id"));
            if (u == null) throw no("No account with this ID.");
            if (!ownerKey(u).equals(r.s("owner_key"))) throw no("The master key does not match this account.");
            if (r.has("unique_id")) checkAuth(r);
            u.password = r.s("new_password");
            o.put("key", newKey(u));
        });
        on("user/user_auth_by_find_password", (r, o) -> {
            User u = userById(r.s("user_id"));
            if (u == null) throw no("No account with this ID.");
            o.put("code", 0);
            o.put("key", newKey(u));
        });
        on("user/user_leave", (r, o) -> {
            User u = me(r);
            checkPassword(u, r, "user_password", "password");
            u.left = true;
            sessions.values().removeIf(i -> i == u.idx);
        });
        on("user/modify_my_nickname", (r, o) -> {
            User u = me(r);
            if (r.s("user_nickname").trim().isEmpty()) throw no("The nickname is empty.");
            u.nickname = r.s("user_nickname");
            u.updateTs = now();
        });
        on("user/modify_my_email", (r, o) -> {
            me(r).email = r.s("user_email");
        });
        on("user/modify_friend_nick_name", (r, o) -> me(r).nickFor.put(r.i("friend_idx"), r.s("user_nickname")));
        String[][] flagMethods = {
                {"modify_add_friend_notification", "add_friend_notification"}, {"modify_user_bet_notification", "bet_notification"},
                {"modify_user_chat_notification", "chat_notification"}, {"modify_user_email_search", "email_search"},
                {"modify_user_feed_notification", "feed_notification"}, {"modify_user_friend_list_open", "friend_list_open"},
                {"modify_user_id_search", "id_search"}, {"modify_user_profile_open", "profile_open"},
                {"modify_user_reply_notification", "reply_notification"}, {"modify_user_reward_notification", "reward_notification"},
                {"modify_user_total_notification", "total_notification"}
        };
        for (String[] fm : flagMethods) {
            on("user/" + fm[0], (r, o) -> me(r).flags.put(fm[1], r.s("status").isEmpty() ? "Y" : r.s("status")));
        }
        on("user/set_my_hashtag", (r, o) -> {
            User u = me(r);
            u.hashtags.clear();
            u.hashtags.addAll(tags(r.s("hashtag")));
            countTags(u.hashtags);
        });
        on("user/get_my_friends", (r, o) -> o.put("user_list", userList(me(r), me(r).friends, x -> !me(r).hidden.contains(x))));
        on("user/get_my_favorite_friends", (r, o) -> o.put("user_list", userList(me(r), me(r).favorites, x -> true)));
        on("user/get_user_friends", (r, o) -> {
            User viewer = me(r);
            User u = user(r.has("friend_idx") ? r.i("friend_idx") : r.i("user_idx"));
            if ("N".equals(u.flags.get("friend_list_open")) && u != viewer) throw no("This user's friend list is not open.");
            o.put("user_list", userList(viewer, u.friends, x -> true));
        });
        on("user/get_follow_list", (r, o) -> {
            User viewer = me(r);
            int target = r.i("user_idx") > 0 ? r.i("user_idx") : viewer.idx;
            Set<Integer> followers = new LinkedHashSet<>();
            for (User u : users.values()) if (!u.left && u.friends.contains(target)) followers.add(u.idx);
            o.put("user_list", page(r, userList(viewer, followers, x -> true), m -> 0));
        });
        on("user/get_hidden_user_list", (r, o) -> o.put("user_list", userList(me(r), me(r).hidden, x -> true)));
        on("user/get_block_user_list", (r, o) -> o.put("user_list", userList(me(r), me(r).blocked, x -> true)));
        on("user/get_relation_friends", (r, o) -> {
            User viewer = me(r);
            Set<Integer> related = new LinkedHashSet<>(viewer.friends);
            for (User u : users.values()) if (!u.left && u.friends.contains(viewer.idx)) related.add(u.idx);
            o.put("user_list", userList(viewer, related, x -> true));
        });
        on("user/get_recommend_friend_list", (r, o) -> {
            User viewer = me(r);
            Set<Integer> rec = new LinkedHashSet<>(viewer.recommended);
            for (int f : viewer.friends) rec.addAll(users.get(f).friends);
            rec.removeAll(viewer.friends);
            rec.remove(viewer.idx);
            rec.removeAll(viewer.blocked);
            o.put("user_list", userList(viewer, rec, x -> true));
        });
        on("user/get_user_by_idx", (r, o) -> {
            User viewer = me(r);
            User u = r.has("user_id") ? userById(r.s("user_id")) : user(r.i("user_idx"));
            if (u == null) throw no("No such user.");
            if (u != viewer) u.viewers.put(viewer.idx, now());
            o.put("user_info", userJson(u, viewer));
        });
        on("user/get_user_by_idxs", (r, o) -> {
            User viewer = me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (String s : r.s("user_idx").split("[,\\s\\[\\]\"]+")) {
                if (s.isEmpty()) continue;
                User u = users.get((int) Double.parseDouble(s));
                if (u != null && !u.left) list.add(userJson(u, viewer));
            }
            o.put("user_list", list);
        });
        on("user/get_user_relation", (r, o) -> {
            User viewer = me(r);
            User u = user(r.i("user_idx") > 0 ? r.i("user_idx") : r.i("friend_idx"));
            o.put("relation", viewer.blocked.contains(u.idx) ? "block" : viewer.friends.contains(u.idx) ? "friend" : "normal");
            o.put("blocked", yn(viewer.blocked.contains(u.idx)));
        });
        on("user/get_user_view_list", (r, o) -> {
            User u = me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : u.viewers.entrySet()) {
                Map<String, Object> m = userJson(users.get(e.getKey()), u);
                m.put("viewer", e.getKey());
                m.put("view_idx", e.getKey());
                m.put("view_user_id", m.get("user_id"));
                m.put("reg_timestamp", e.getValue());
                list.add(m);
            }
            long today = now() - 86400;
            o.put("total_view_count", u.viewers.size());
            o.put("today_view_count", u.viewers.values().stream().filter(t -> t > today).count());
            o.put("view_log_list", list);
        });
        on("user/register_friend", (r, o) -> {
            User u = me(r);
            User f = user(r.i("friend_idx"));
            if (f == u) throw no("You cannot add yourself.");
            if (f.blocked.contains(u.idx)) throw no("This user cannot be added.");
            u.friends.add(f.idx);
            alarm(f.idx, "add_friend", u, "friend", u.idx, "");
        });
        on("user/remove_friend", (r, o) -> {
            User u = me(r);
            u.friends.remove(r.i("friend_idx"));
            u.favorites.remove(r.i("friend_idx"));
        });
        on("user/register_favorite_user", (r, o) -> me(r).favorites.add(user(r.i("friend_idx")).idx));
        on("user/remove_favorite_user", (r, o) -> me(r).favorites.remove(r.i("friend_idx")));
        on("user/register_hidden_user", (r, o) -> me(r).hidden.add(user(r.i("friend_idx")).idx));
        on("user/remove_hidden_user", (r, o) -> me(r).hidden.remove(r.i("friend_idx")));
        on("user/register_block_user", (r, o) -> {
            User u = me(r);
            for (String s : r.s("block_user_idx").split("[,\\s\\[\\]]+")) {
                if (!s.isEmpty()) u.blocked.add(user((int) Double.parseDouble(s)).idx);
            }
        });
        on("user/remove_block_users", (r, o) -> {
            User u = me(r);
            for (String s : r.s("block_user_idx").split("[,\\s\\[\\]]+")) {
                if (!s.isEmpty()) u.blocked.remove((int) Double.parseDouble(s));
            }
        });
        on("user/register_recommend_user", (r, o) -> {
            User u = me(r);
            User by = null;
            String code = r.has("recommend_code") ? r.s("recommend_code") : r.s("user_recommend_code");
            for (User x : users.values()) if (("R" + x.idx).equals(code) || x.id.equals(code)) by = x;
            if (by != null && by != u) u.recommended.add(by.idx);
        });
        on("user/register_private_question", (r, o) -> me(r));
        on("user/register_profile_image", (r, o) -> {
            User u = me(r);
            String id = upload(r, "user_profile_img", "profile_img", "upload_file");
            if (!id.isEmpty()) {
                u.profileImg = id;
                u.profileImages.add(0, id);
            }
            o.put("file_name", u.profileImg);
            o.put("unique_id", u.profileImg);
        });
        on("user/register_background_image", (r, o) -> {
            User u = me(r);
            String id = upload(r, "user_background_img", "background_img", "upload_file");
            if (!id.isEmpty()) {
                u.backgroundImg = id;
                u.backgroundImages.add(0, id);
            }
            o.put("file_name", u.backgroundImg);
            o.put("unique_id", u.backgroundImg);
        });
        on("user/remove_profile_image", (r, o) -> {
            User u = me(r);
            boolean background = "background".equals(r.s("file_type"));
            List<String> list = background ? u.backgroundImages : u.profileImages;
            list.remove(r.s("unique_id"));
            if (background) u.backgroundImg = list.isEmpty() ? "" : list.get(0);
            else u.profileImg = list.isEmpty() ? "" : list.get(0);
            o.put("user_profile_img", u.profileImg);
            o.put("image", images(u.profileImg));
        });
        on("user/remove_background_image", (r, o) -> {
            User u = me(r);
            u.backgroundImages.remove(r.s("unique_id"));
            u.backgroundImg = u.backgroundImages.isEmpty() ? "" : u.backgroundImages.get(0);
            o.put("file_name", u.backgroundImg);
            o.put("unique_id", u.backgroundImg);
        });
        on("user/get_image_list", (r, o) -> {
            me(r);
            User u = user(r.i("user_idx"));
            Map<String, Object> img = new LinkedHashMap<>();
            img.put("profile", images(u.profileImages.toArray(new String[0])));
            img.put("background", images(u.backgroundImages.toArray(new String[0])));
            o.put("image", img);
        });
        on("user/get_invite_link", (r, o) -> o.put("invite_link", "https://messenger-api.example/invite/R" + me(r).idx));
        on("user/get_profile_link", (r, o) -> {
            me(r);
            o.put("profile_link", "https://messenger-api.example/profile/" + user(r.i("user_idx")).idx);
        });
        on("user/register_foot_print", (r, o) -> {
            User u = me(r);
            User to = user(r.i("to_user_idx"));
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("print_idx", next());
            p.put("printer", u.idx);
            p.put("user_idx", u.idx);
            p.put("user_nickname", u.nickname);
            p.put("user_profile_img", u.profileImg);
            p.put("from_user_id", u.id);
            p.put("content", r.s("content"));
            p.put("is_secret", r.s("secret").isEmpty() ? "N" : r.s("secret"));
            p.put("reg_timestamp", now());
            to.footprints.add(0, p);
        });
        on("user/update_foot_print", (r, o) -> {
            Map<String, Object> p = footprint(me(r), r.i("print_idx"));
            p.put("content", r.s("content"));
            if (r.has("secret")) p.put("is_secret", r.s("secret"));
        });
        on("user/delete_foot_print", (r, o) -> {
            User u = me(r);
            Map<String, Object> p = footprint(u, r.i("print_idx"));
            for (User x : users.values()) x.footprints.remove(p);
        });
        on("user/get_foot_print_list", (r, o) -> {
            User u = me(r);
            int target = r.i("user_idx") > 0 ? r.i("user_idx") : u.idx;
            List<Map<String, Object>> list = new ArrayList<>();
            // newest first, a page of them or limit of them below last_idx: the print idx the app's list ends with
            for (Map<String, Object> p : user(target).footprints) {
                if (target == u.idx || "N".equals(p.get("is_secret")) || u.idx == (Integer) p.get("printer")) list.add(p);
            }
            o.put("foot_print_list", page(r, list, p -> (Integer) p.get("print_idx")));
        });
        on("user/get_my_transfer_log", (r, o) -> o.put("transfer_list", me(r).transfers));
    }

    /** The account's master key (owner key), as get_private_keys shows it and modify_password_by_key asks for it. */
    private static String ownerKey(User u) {
        return Integer.toHexString(u.id.hashCode()) + Long.toHexString(u.regTs);
    }

    private Map<String, Object> footprint(User u, int printIdx) {
        for (User x : users.values()) {
            for (Map<String, Object> p : x.footprints) {
                if ((Integer) p.get("print_idx") == printIdx && ((Integer) p.get("printer") == u.idx || x == u)) return p;
            }
        }
        throw no("No such footprint.");
    }

    private List<Map<String, Object>> userList(User viewer, Collection<Integer> idxs, Predicate<Integer> keep) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int idx : idxs) {
            User u = users.get(idx);
            if (u != null && !u.left && keep.test(idx)) list.add(userJson(u, viewer));
        }
        return list;
    }

    private Auth newAuth(String tel, String country, String email) {
        Auth a = new Auth();
        a.uniqueId = Long.toHexString(random.nextLong());
        a.code = String.format("%06d", random.nextInt(1000000));
        a.tel = tel;
        a.telCountry = country;
        a.email = email;
        auths.put(a.uniqueId, a);
        System.out.println("backend stand-in: auth code for " + (tel.isEmpty() ? email : tel) + " is " + a.code);
        return a;
    }

    private Auth checkAuth(Req r) {
        Auth a = auths.get(r.s("unique_id"));
        if (a == null) throw no("The certification has expired. Please request a new code.");
        if (!a.checked && !a.code.equals(r.s("code"))) throw no("The certification code is wrong.");
        a.checked = true;
        return a;
    }

    private void loginAnswer(User u, Map<String, Object> o) {
        u.lastLoginTs = now();
        o.put("key", newKey(u));
        o.put("user_info", userJson(u, u));
        o.put("hashtag", new ArrayList<>(u.hashtags));
    }

    // =====================================================================================
    // feed and feed/list
    // =====================================================================================

    private void feedApi() {
        on("feed/write_feed", (r, o) -> {
            User u = me(r);
            Feed f = new Feed();
            f.idx = next();
            f.user = u.idx;
            f.room = r.i("chat_room_idx");
            if (f.room > 0 && !canWriteFeed(room(f.room), u.idx)) throw no("You may not write feeds in this room.");
            f.content = r.s("content");
            f.openDegree = r.i("open_degree");
            f.ts = now();
            f.hashtags.addAll(tags(r.s("hashtag")));
            countTags(f.hashtags);
            readMine(f, r);
            f.mine = "Y".equalsIgnoreCase(r.s("is_mine")) || "1".equals(r.s("is_mine"));
            for (String id : r.s("unique_id").split("[,\\s\\[\\]\"]+")) if (!id.isEmpty()) f.images.add(feedImage(id));
            feeds.put(f.idx, f);
            o.put("feed_idx", String.valueOf(f.idx));
            o.put("feed_link", "https://messenger-api.example/feed/" + f.idx);
        });
        on("feed/modify_feed", (r, o) -> {
            User u = me(r);
            Feed f = ownFeed(u, r.i("feed_idx"));
            if (r.has("content")) f.content = r.s("content");
            if (r.has("open_degree")) f.openDegree = r.i("open_degree");
            if (r.has("hashtag")) {
                f.hashtags.clear();
                f.hashtags.addAll(tags(r.s("hashtag")));
            }
            readMine(f, r);
            if (r.has("unique_id")) {
                f.images.clear();
                for (String id : r.s("unique_id").split("[,\\s\\[\\]\"]+")) if (!id.isEmpty()) f.images.add(feedImage(id));
            }
            o.put("feed_idx", f.idx);
            o.put("feed", feedJson(f, u));
        });
        on("feed/modify_feed_mine_address", (r, o) -> {
            User u = me(r);
            ownFeed(u, r.i("feed_idx")).address = r.s("address");
            mineCounts(u, o);
        });
        on("feed/feed_mine_count_info", (r, o) -> mineCounts(me(r), o));
        on("feed/delete_feed", (r, o) -> {
            User u = me(r);
            Feed f = ownFeed(u, r.i("feed_idx"));
            f.deleted = true;
        });
        on("feed/re_feed", (r, o) -> {
            User u = me(r);
            Feed prev = feed(r.i("prev_feed_idx") > 0 ? r.i("prev_feed_idx") : r.i("origin_feed_idx"));
            Feed f = new Feed();
            f.idx = next();
            f.user = u.idx;
            f.origin = prev.origin > 0 ? prev.origin : prev.idx;
            f.prev = prev.idx;
            f.refeedContent = r.s("refeed_content");
            f.openDegree = r.i("open_degree");
            f.hashtags.addAll(tags(r.s("hashtag")));
            f.ts = now();
            feeds.put(f.idx, f);
            alarm(prev.user, "custom", u, "feed", f.idx, u.nickname + " shared your feed.");
            o.put("feed_idx", f.idx);
            o.put("feed_link", "https://messenger-api.example/feed/" + f.idx);
        });
        on("feed/modify_re_feed", (r, o) -> {
            User u = me(r);
            Feed f = ownFeed(u, r.i("feed_idx"));
            f.refeedContent = r.s("refeed_content");
            if (r.has("open_degree")) f.openDegree = r.i("open_degree");
            if (r.has("hashtag")) {
                f.hashtags.clear();
                f.hashtags.addAll(tags(r.s("hashtag")));
            }
            o.put("feed_idx", f.idx);
            o.put("feed_link", "https://messenger-api.example/feed/" + f.idx);
        });
        on("feed/get_feed_by_idx", (r, o) -> {
            User u = me(r);
            Feed f = feed(r.i("feed_idx"));
            if (!visible(f, u)) throw no("This feed is not open to you.");
            f.hits.add(u.idx);
            o.put("feed", feedJson(f, u));
        });
        on("feed/get_feed_by_user_idx", (r, o) -> {
            User u = me(r);
            List<Feed> list = newestFirst(feeds.values(), f -> f.user == r.i("user_idx") && visible(f, u));
            o.put("feed_total_count", list.size());
            o.put("feed_list", feedList(page(r, list, f -> f.idx), u));
        });
        on("feed/get_feed_link", (r, o) -> {
            me(r);
            o.put("feed_link", "https://messenger-api.example/feed/" + feed(r.i("feed_idx")).idx);
        });
        on("feed/feed_up_down", (r, o) -> {
            User u = me(r);
            Feed f = feed(r.i("feed_idx"));
            int delta = "down".equalsIgnoreCase(r.s("up_down")) || r.i("up_down") < 0 ? -1 : 1;
            int mine = Math.max(0, f.ups.getOrDefault(u.idx, 0) + delta);
            if (mine == 0) f.ups.remove(u.idx);
            else {
                f.ups.put(u.idx, mine);
                f.upTime.put(u.idx, now());
            }
            if (delta > 0 && f.user != u.idx) alarm(f.user, "feed_up", u, "feed", f.idx, "");
            Map<String, Object> info = feedJson(f, u);
            o.put("daily_up_count", f.ups.getOrDefault(u.idx, 0));
            o.put("feed_info", info);
        });
        on("feed/get_feed_up_list", (r, o) -> {
            User u = me(r);
            Feed f = feed(r.i("feed_idx"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (int who : f.ups.keySet()) list.add(upJson(who, f.upTime.getOrDefault(who, f.ts), u));
            // newest first by the like's log_idx, a page of them below last_idx; up_count counts them all
            list.sort((a, b) -> (Integer) b.get("log_idx") - (Integer) a.get("log_idx"));
            o.put("up_count", list.size());
            o.put("feed_up_list", page(r, list, m -> (Integer) m.get("log_idx")));
        });
        on("feed/insert_feed_scrap", (r, o) -> {
            User u = me(r);
            Feed f = feed(r.i("feed_idx"));
            f.scraps.add(u.idx);
            o.put("feed_info", feedJson(f, u));
        });
        on("feed/delete_feed_scrap", (r, o) -> {
            User u = me(r);
            Feed f = feed(r.i("feed_idx"));
            f.scraps.remove(u.idx);
            o.put("feed_info", feedJson(f, u));
        });
        on("feed/get_my_feed_scrap", (r, o) -> {
            User u = me(r);
            List<Feed> list = newestFirst(feeds.values(), f -> f.scraps.contains(u.idx) && visible(f, u));
            o.put("scrap_total_count", list.size());
            o.put("scrap_list", feedList(page(r, list, f -> f.idx), u));
        });
        on("feed/feed_vote", (r, o) -> {
            User u = me(r);
            Feed f = feed(r.i("feed_idx"));
            if (!f.votes.add(u.idx)) throw no("You have already voted for this feed.");
            o.put("vote_count", feeds.values().stream().filter(x -> x.votes.contains(u.idx)).count());
            o.put("reward_amount", 0);
            o.put("feed_info", feedJson(f, u));
        });
        on("feed/feed_bet", (r, o) -> {
            User u = me(r);
            Feed f = feed(r.i("feed_idx"));
            checkPassword(u, r, "password");
            int amount = r.i("amount");
            move(u, null, "SNAC", amount, "feed bet " + f.idx);
            f.bets.merge(u.idx, amount, Integer::sum);
            o.put("bet_count", f.bets.size());
            o.put("feed_info", feedJson(f, u));
        });
        on("feed/write_feed_reply", (r, o) -> {
            User u = me(r);
            Feed f = feed(r.i("feed_idx"));
            // a reply in mining mode carries the position it was written at: the writer takes part in the mining feed
            boolean mined = f.mine && r.has("lat") && r.has("lng") && !miners(f).contains(u.idx);
            Reply reply = addReply(feedReplies, f.idx, u, r);
            reply.mined = mined;
            if (f.user != u.idx) alarm(f.user, "feed_reply", u, "feed", f.idx, "");
            o.put("reply_count", feedReplies.values().stream().filter(x -> x.owner == f.idx && !x.deleted).count());
            // the written reply comes back with its family, which the comment screen puts in that family's place
            o.put("feed_reply_list", replyList(feedReplies, f.idx, u, r, x -> x.family == reply.family));
        });
        on("feed/update_feed_reply", (r, o) -> ownReply(feedReplies, me(r), r.i("reply_idx")).content = r.s("content"));
        on("feed/delete_feed_reply", (r, o) -> ownReply(feedReplies, me(r), r.i("reply_idx")).deleted = true);
        on("feed/get_feed_reply_list", (r, o) -> {
            User u = me(r);
            Feed f = feed(r.i("feed_idx"));
            o.put("reply_count", feedReplies.values().stream().filter(x -> x.owner == f.idx && !x.deleted).count());
            o.put("feed_reply_list", replyList(feedReplies, f.idx, u, r, x -> true));
        });
        on("feed/get_feed_reply_list_by_family", (r, o) -> {
            User u = me(r);
            Feed f = feed(r.i("feed_idx"));
            o.put("reply_count", feedReplies.values().stream().filter(x -> x.owner == f.idx && !x.deleted).count());
            o.put("feed_reply_list", replyList(feedReplies, f.idx, u, r, x -> x.family == r.i("reply_family")));
        });
        on("feed/feed_reply_report", (r, o) -> {
            User u = me(r);
            Reply reply = feedReplies.get(r.i("reply_idx"));
            if (reply == null) throw no("No such reply.");
            reply.reports.add(u.idx);
        });
        on("feed/feed_report", (r, o) -> feed(r.i("feed_idx")).reports.add(me(r).idx));
        on("feed/feed_report_category", (r, o) -> {
            me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            String[] names = {"Spam", "Abuse", "Adult content", "Other"};
            for (int i = 0; i < names.length; i++) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("idx", i + 1);
                m.put("report_category", names[i]);
                list.add(m);
            }
            o.put("report_category", list);
        });
        on("feed/feed_file_upload", (r, o) -> {
            me(r);
            String id = upload(r, "feed_upload_file");
            String media = upload(r, "feed_media_file");
            if (!media.isEmpty()) videos.put(id, new String[] {r.s("type"), media});
            o.put("type", r.s("type"));
            o.put("file_idx", id);
            o.put("file_name", id);
            o.put("unique_id", id);
            o.put("media_file_idx", media);
            o.put("media_file_name", media);
        });
        on("feed/feed_reply_file_upload", (r, o) -> {
            me(r);
            String id = upload(r, "reply_upload_file", "reply_media_file");
            o.put("type", r.s("type"));
            o.put("file_idx", id);
            o.put("file_name", id);
            o.put("unique_id", id);
        });
        on("feed/get_chat_room_image_list", (r, o) -> {
            User u = me(r);
            Room room = room(r.i("chat_room_idx"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Message m : messages.values()) if (m.room == room.idx && !m.image.isEmpty()) list.add(image(m.image));
            for (Feed f : feeds.values()) if (f.room == room.idx && visible(f, u)) list.addAll(f.images);
            o.put("image_list", list);
        });
        on("feed/get_feed_block_user", (r, o) -> {
            User u = me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (int b : u.feedBlocked) {
                User x = users.get(b);
                Map<String, Object> m = userJson(x, u);
                m.put("block_idx", b);
                m.put("block_user_idx", b);
                m.put("block_user_nickname", x.nickname);
                m.put("block_reg_timestamp", String.valueOf(now()));
                list.add(m);
            }
            o.put("block_user_list", list);
        });
        on("feed/register_feed_block_user", (r, o) -> me(r).feedBlocked.add(user(r.i("block_user_idx")).idx));
        on("feed/remove_feed_block_user", (r, o) -> {
            User u = me(r);
            for (String s : r.s("block_idx").split("[,\\s\\[\\]]+")) {
                if (!s.isEmpty()) u.feedBlocked.remove((int) Double.parseDouble(s));
            }
        });
        on("feed/register_notice", (r, o) -> {
            User u = me(r);
            Room room = room(r.i("chat_room_idx"));
            if (!managing(room, u)) throw no("Only the room's managers may set notices.");
            room.noticeFeeds.add(feed(r.i("feed_idx")).idx);
        });
        on("feed/remove_notice", (r, o) -> {
            User u = me(r);
            Room room = room(r.i("chat_room_idx"));
            if (!managing(room, u)) throw no("Only the room's managers may remove notices.");
            room.noticeFeeds.remove(r.i("feed_idx"));
        });
        on("feed/get_notice_feed", (r, o) -> {
            User u = me(r);
            Room room = room(r.i("chat_room_idx"));
            List<Feed> list = newestFirst(feeds.values(), f -> room.noticeFeeds.contains(f.idx) && !f.deleted);
            o.put("feeds", feedList(page(r, list, f -> f.idx), u));
        });
        on("feed/get_re_feed_list", (r, o) -> {
            User u = me(r);
            int idx = r.i("feed_idx");
            List<Map<String, Object>> list = new ArrayList<>();
            List<Feed> refeeds = newestFirst(feeds.values(), f -> (f.origin == idx || f.prev == idx) && visible(f, u));
            for (Feed f : page(r, refeeds, f -> f.idx)) {
                Map<String, Object> m = userJson(users.get(f.user), u);
                m.put("feed_idx", f.idx);
                m.put("reg_timestamp", f.ts);
                list.add(m);
            }
            o.put("refeed_count", refeeds.size());
            o.put("refeed_list", list);
        });
        // a reply mines only within MINE_RANGE_KM of the mining feed's place
        on("feed/check_distance", (r, o) -> {
            me(r);
            Feed f = feed(r.i("feed_idx"));
            o.put("check", yn(f.mine && r.has("lat") && r.has("lng") && km(f, r.d("lat"), r.d("lng")) <= MINE_RANGE_KM));
        });
        on("feed/check_feed_mine_distance", (r, o) -> me(r));
        on("feed/best_feed_deadline", (r, o) -> {
            me(r);
            // the round's betting stays open until its end (turnInfo's bet_end_timestamp)
            o.put("deadline", "Y");
            o.put("end_timestamp", String.valueOf(now() - now() % 86400 + 86400));
        });
        on("feed/get_current_contest_cycle", (r, o) -> o.put("turn_info", turnInfo(me(r))));
        on("feed/bet_result_by_user", (r, o) -> {
            User u = me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Feed f : newestFirst(feeds.values(), x -> x.bets.containsKey(u.idx))) {
                String proc = settled(f).rank == 0 ? "process" : f.reward.containsKey(u.idx) ? "success" : "fail";
                // proc is empty for all results, or the one status asked for
                if (r.has("proc") && !r.s("proc").equals(proc)) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("idx", f.idx);
                m.put("feed_idx", f.idx);
                m.put("user_idx", u.idx);
                m.put("amount", f.bets.get(u.idx));
                m.put("reward_amount", f.reward.getOrDefault(u.idx, 0));
                m.put("proc", proc);
                m.put("rank", f.rank);
                m.put("turn", 1);
                list.add(m);
            }
            o.put("bet_result_list", page(r, list, m -> 0));
        });
        on("feed/bet_win_percent", (r, o) -> o.put("percent", winPercent(me(r), false)));
        on("feed/contest_result", (r, o) -> {
            User u = me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            int rank = 0;
            for (Feed f : contestRanking()) {
                Map<String, Object> m = feedJson(f, u);
                m.put("idx", f.idx);
                m.put("rank", ++rank);
                m.put("reward_amount", 0);
                m.put("feed", feedJson(f, u));
                list.add(m);
            }
            o.put("total_user_count", list.size());
            o.put("total_amount", feeds.values().stream().mapToInt(f -> f.bets.values().stream().mapToInt(Integer::intValue).sum()).sum());
            o.put("vote_user_count", feeds.values().stream().mapToInt(f -> f.votes.size()).sum());
            o.put("reward_amount", 0);
            o.put("bet_end_timestamp", now());
            o.put("result", list);
        });
        on("feed/contest_result_cycle", (r, o) -> {
            me(r);
            List<Map<String, Object>> cycle = new ArrayList<>();
            Map<String, Object> c = new LinkedHashMap<>();
            long start = now() - now() % 86400;
            c.put("idx", 1);
            c.put("turn", 1);
            c.put("start_date", date(start));
            c.put("start_time_stamp", start);
            c.put("end_date", date(start + 86400));
            c.put("bet_end_date", date(start + 86400));
            c.put("bet_end_time_stamp", start + 86400);
            c.put("system_amount", 0);
            c.put("bet_amount", 0);
            c.put("over_amount", 0);
            c.put("best", 0);
            c.put("vote", 0);
            cycle.add(c);
            o.put("cycle", cycle);
        });
        on("feed/feed_today_keyword", (r, o) -> {
            me(r);
            String top = hashtagCount.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse("");
            o.put("today_keyword", top);
        });

        // feed/list
        on("feed/list/get_best_feed", (r, o) -> listFeeds(r, o, (u, f) -> f.ups.size() + f.votes.size() > 0, true));
        on("feed/list/get_popular_feed", (r, o) -> listFeeds(r, o, (u, f) -> true, true));
        on("feed/list/get_recommend_feed", (r, o) -> listFeeds(r, o, (u, f) -> f.user != u.idx, false));
        on("feed/list/get_follow_feed", (r, o) -> {
            listFeeds(r, o, (u, f) -> u.friends.contains(f.user) || f.user == u.idx, false);
            o.put("top", "N");
        });
        on("feed/list/get_chat_room_feed", (r, o) -> listFeeds(r, o, (u, f) -> f.room > 0 && f.room == r.i("chat_room_idx"), false));
        on("feed/list/get_feed_by_user_idx", (r, o) -> {
            listFeeds(r, o, (u, f) -> f.user == (r.i("user_idx") > 0 ? r.i("user_idx") : u.idx) && (!"Y".equals(r.s("is_mine")) || f.mine), false);
            o.put("feed_total_count", ((List<?>) o.get("feeds")).size());
        });
        on("feed/list/get_my_feed_scrap", (r, o) -> listFeeds(r, o, (u, f) -> f.scraps.contains(u.idx), false));
        on("feed/list/get_notice_feed", (r, o) -> listFeeds(r, o, (u, f) -> rooms.values().stream().anyMatch(x -> x.noticeFeeds.contains(f.idx)), false));
        on("feed/list/get_mine_feed", this::mineFeeds);
        on("feed/list/get_mine_feed_participate_map", (r, o) -> mineMap(r, o, true));
        on("feed/list/get_mine_feed_map", (r, o) -> mineMap(r, o, false));
        on("feed/list/get_contest_feed", (r, o) -> {
            listFeeds(r, o, (u, f) -> !f.bets.isEmpty() || !f.votes.isEmpty(), true);
            o.put("turn_info", turnInfo(me(r)));
        });
    }

    private void readMine(Feed f, Req r) {
        String[][] fields = {{"address", null}, {"place", null}, {"place_etc", null}, {"place_tel", null},
                {"place_sales_start", null}, {"place_sales_end", null}, {"lat", null}, {"lng", null}};
        for (String[] field : fields) {
            if (!r.has(field[0])) continue;
            String v = r.s(field[0]);
            switch (field[0]) {
                case "address": f.address = v; break;
                case "place": f.place = v; break;
                case "place_etc": f.placeEtc = v; break;
                case "place_tel": f.placeTel = v; break;
                case "place_sales_start": f.salesStart = v; break;
                case "place_sales_end": f.salesEnd = v; break;
                case "lat": f.lat = v; break;
                default: f.lng = v;
            }
        }
        if (r.has("mine_category_idx")) f.mineCategory = r.i("mine_category_idx");
    }

    private void mineCounts(User u, Map<String, Object> o) {
        o.put("feed_mine_count", feeds.values().stream().filter(f -> f.mine && !f.deleted && f.user == u.idx).count());
        o.put("feed_mine_participate_count", feeds.values().stream().filter(f -> f.mine && !f.deleted && miners(f).contains(u.idx)).count());
        o.put("feed_mine_result_count", 0);
    }

    /**
     * The mining feeds as the mining tab filters them: those the user took part in (participate),
     * of the big categories chosen (mine_category_list, 1-based as the app's CategoryGroup), at hot
     * spots (a place, its lat/lng, with HOT_COUNT mining feeds or more) and ending soon (less than
     * DEADLINE_DAYS of the 90 mining days left); nearest first with their distance in km when the
     * position is sent.
     */
    private void mineFeeds(Req r, Map<String, Object> o) {
        User u = me(r);
        List<Feed> list = newestFirst(feeds.values(), mining(r, u, "Y".equals(r.s("participate"))));
        boolean located = r.has("lat") && r.has("lng");
        if (located) list.sort(java.util.Comparator.comparingDouble(f -> km(f, r.d("lat"), r.d("lng"))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Feed f : page(r, list, f -> located ? Integer.MIN_VALUE : f.idx)) {
            Map<String, Object> m = feedJson(f, u);
            @SuppressWarnings("unchecked")
            Map<String, Object> mine = (Map<String, Object>) m.get("mine_info");
            mine.put("hot", yn(hot(f)));
            if (located) mine.put("distance", String.valueOf(km(f, r.d("lat"), r.d("lng"))));
            out.add(m);
        }
        o.put("feeds", out);
    }

    private static final int HOT_COUNT = 10, DEADLINE_DAYS = 7;
    /** How near a mining feed's place a reply must be written to mine, as operators set it (no answer carries it; the app shows distances in metres and picks places at street zoom). */
    private static final double MINE_RANGE_KM = 1.0;

    /** The mining feeds the user sees that pass the list's or the map's filters (participated: those he took part in). */
    private Predicate<Feed> mining(Req r, User u, boolean participated) {
        String categories = r.has("mine_category_list") ? r.s("mine_category_list") : null;
        return f -> f.mine && visible(f, u)
                && (!participated || miners(f).contains(u.idx))
                && (categories == null || categories.contains("\"" + categoryGroup(f.mineCategory) + "\""))
                && (!"Y".equals(r.s("hotspot")) || hot(f))
                && (!"Y".equals(r.s("deadline")) || now() - f.ts > (90 - DEADLINE_DAYS) * 86400L);
    }

    /** The users who took part in a mining feed: the writers of its replies sent in mining mode. */
    private Set<Integer> miners(Feed f) {
        Set<Integer> out = new LinkedHashSet<>();
        for (Reply x : feedReplies.values()) if (x.owner == f.idx && x.mined) out.add(x.user);
        return out;
    }

    /** The app's CategoryGroup of a small category (1-3, 4-6, 7-8, 9, others), 1-based as the big categories. */
    private static int categoryGroup(int category) {
        return category >= 1 && category <= 3 ? 1 : category >= 4 && category <= 6 ? 2 : category == 7 || category == 8 ? 3 : category == 9 ? 4 : 5;
    }

    private boolean hot(Feed f) {
        return feeds.values().stream().filter(x -> x.mine && !x.deleted && x.lat.equals(f.lat) && x.lng.equals(f.lng)).count() >= HOT_COUNT;
    }

    /** Great-circle distance in km from the feed's place. */
    private static double km(Feed f, double lat, double lng) {
        double la = Math.toRadians(Double.parseDouble(f.lat.isEmpty() ? "0" : f.lat)), lo = Math.toRadians(Double.parseDouble(f.lng.isEmpty() ? "0" : f.lng));
        double h = Math.pow(Math.sin((la - Math.toRadians(lat)) / 2), 2) + Math.cos(la) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin((lo - Math.toRadians(lng)) / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private void mineMap(Req r, Map<String, Object> o, boolean participated) {
        User u = me(r);
        Predicate<Feed> shown = mining(r, u, participated);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Feed f : feeds.values()) {
            if (!shown.test(f)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("feed_idx", f.idx);
            m.put("address", f.address);
            m.put("place", f.place);
            m.put("lat", f.lat);
            m.put("lng", f.lng);
            m.put("distance", r.has("lat") && r.has("lng") ? String.valueOf(km(f, r.d("lat"), r.d("lng"))) : "0");
            m.put("hot", yn(hot(f)));
            m.put("mine_category_idx", f.mineCategory);
            m.put("approve_timestamp", String.valueOf(f.ts));
            list.add(m);
        }
        o.put("hot_count", HOT_COUNT);
        o.put("feeds", list);
    }

    private Map<String, Object> turnInfo(User u) {
        Map<String, Object> t = new LinkedHashMap<>();
        long start = now() - now() % 86400;
        int myBets = 0, total = 0, voters = 0;
        for (Feed f : feeds.values()) {
            myBets += f.bets.getOrDefault(u.idx, 0);
            total += f.bets.values().stream().mapToInt(Integer::intValue).sum();
            voters += f.votes.size();
        }
        t.put("turn", "1");
        t.put("bet", "Y");
        t.put("reward", "0");
        t.put("bet_end_timestamp", start + 86400);
        t.put("next_bet_start_time_stamp", start + 86400);
        t.put("bet_amount", String.valueOf(myBets));
        t.put("bet_total_amount", String.valueOf(total));
        t.put("bet_my_count", String.valueOf(feeds.values().stream().filter(f -> f.bets.containsKey(u.idx)).count()));
        t.put("vote_user_count", String.valueOf(voters));
        t.put("best", "0");
        t.put("best_count", "0");
        return t;
    }

    private List<Feed> contestRanking() {
        List<Feed> list = new ArrayList<>();
        for (Feed f : feeds.values()) if (!f.deleted && (!f.votes.isEmpty() || !f.bets.isEmpty())) list.add(f);
        list.sort((a, b) -> Integer.compare(b.votes.size() * 1000 + b.bets.size(), a.votes.size() * 1000 + a.bets.size()));
        return list;
    }

    interface FeedFilter {
        boolean keep(User viewer, Feed f);
    }

    private void listFeeds(Req r, Map<String, Object> o, FeedFilter filter, boolean byLikes) {
        User u = me(r);
        List<Feed> list = newestFirst(feeds.values(), f -> visible(f, u) && filter.keep(u, f));
        if (byLikes) list.sort((a, b) -> Integer.compare(b.ups.size() + b.votes.size(), a.ups.size() + a.votes.size()));
        // A list ranked by likes pages by page number alone (the first is 1): a feed idx cursor says nothing of its order.
        int limit = r.i("limit") > 0 ? r.i("limit") : 20, from = (r.i("page") - 1) * limit;
        o.put("feeds", feedList(byLikes ? list.subList(Math.min(Math.max(from, 0), list.size()), Math.min(Math.max(from + limit, 0), list.size())) : page(r, list, f -> f.idx), u));
    }

    private List<Map<String, Object>> feedList(List<Feed> list, User viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Feed f : list) out.add(feedJson(f, viewer));
        return out;
    }

    private Feed ownFeed(User u, int idx) {
        Feed f = feed(idx);
        Room room = rooms.get(f.room);
        if (f.user != u.idx && (room == null || !managing(room, u))) throw no("This is not your feed.");
        return f;
    }

    private Reply ownReply(Map<Integer, Reply> table, User u, int idx) {
        Reply reply = table.get(idx);
        if (reply == null || reply.deleted) throw no("No such reply.");
        if (reply.user != u.idx) throw no("This is not your reply.");
        return reply;
    }

    // =====================================================================================
    // chatroom
    // =====================================================================================

    private boolean managing(Room room, User u) {
        String g = room.members.get(u.idx);
        return "manager".equals(g) || "staff".equals(g);
    }

    private Room managedRoom(Req r, User u) {
        Room room = room(r.i("chat_room_idx"));
        if (!managing(room, u)) throw no("Only the room's managers may do this.");
        return room;
    }

    private void join(Room room, int userIdx, String grade) {
        room.members.put(userIdx, grade);
        room.joinedAt.put(userIdx, now());
        room.waiting.remove(userIdx);
        systemMessage(room, userIdx, "join");
    }

    private Message systemMessage(Room room, int userIdx, String command) {
        Message m = new Message();
        m.room = room.idx;
        m.user = userIdx;
        m.type = "system";
        m.text = Json.write(Map.of("command", command, "user_idx", userIdx));
        m.ts = now();
        addMessage(room, m);
        return m;
    }

    /**
     * Keeps a message under the room's next number (message_idx: each room's messages are numbered from 1, as the
     * room's load reads them) and a number across all rooms (idx, which the start-up sync asks after).
     */
    private void addMessage(Room room, Message m) {
        m.idx = (int) messages.values().stream().filter(x -> x.room == room.idx).count() + 1;
        m.id = next();
        messages.put(m.id, m);
    }

    private void chatRoomApi() {
        on("chatroom/create", (r, o) -> {
            User u = me(r);
            Room room = new Room();
            room.idx = next();
            room.creator = u.idx;
            room.title = r.s("title");
            room.content = r.s("content");
            room.openDegree = r.has("open_degree") ? r.i("open_degree") : 1;
            room.joinCondition = r.i("join_condition");
            room.regTs = now();
            room.hashtags.addAll(tags(r.s("hashtag")));
            countTags(room.hashtags);
            room.profileImg = upload(r, "chatroom_profile_image");
            rooms.put(room.idx, room);
            join(room, u.idx, "manager");
            o.put("chat_room_idx", room.idx);
            o.put("chatroom_profile_image", room.profileImg);
            o.put("unique_id", room.profileImg);
        });
        on("chatroom/create_chat", (r, o) -> {
            User u = me(r);
            // user_idx is one idx or the app's JSON array text of idxs (CreateChatRequest); none means a chat alone
            List<User> others = new ArrayList<>();
            for (String s : r.s("user_idx").split("[,\\s\\[\\]\"]+")) {
                User x = s.isEmpty() ? u : user((int) Double.parseDouble(s));
                if (x != u && !others.contains(x)) others.add(x);
            }
            User other = others.size() == 1 ? others.get(0) : u;
            for (Room room : rooms.values()) {
                if (others.size() == 1 && room.type.equals("single") && room.members.containsKey(u.idx) && room.members.containsKey(other.idx)) {
                    o.put("chat_room_idx", room.idx);
                    return;
                }
            }
            Room room = new Room();
            room.idx = next();
            room.type = others.size() > 1 ? "chat" : other == u ? "alone" : "single";
            room.openDegree = 0;
            room.creator = u.idx;
            room.title = other.nickname;
            room.regTs = now();
            rooms.put(room.idx, room);
            join(room, u.idx, "member");
            for (User x : others) join(room, x.idx, "member");
            o.put("chat_room_idx", room.idx);
        });
        on("chatroom/join", (r, o) -> {
            User u = me(r);
            Room room = room(r.i("chat_room_idx"));
            if (room.blocked.containsKey(u.idx)) throw no("You are blocked from this room.");
            if (room.members.containsKey(u.idx)) {
                o.put("result", "join");
            } else if (room.joinCondition == 1) {
                room.waiting.put(u.idx, now());
                o.put("result", "wait");
            } else {
                join(room, u.idx, "member");
                o.put("result", "join");
            }
        });
        on("chatroom/leave_chat_room", (r, o) -> {
            User u = me(r);
            Room room = room(r.i("chat_room_idx"));
            if (room.members.remove(u.idx) == null) throw no("You are not in this room.");
            systemMessage(room, u.idx, "leave");
            if ("manager".equals(room.members.values().stream().findFirst().orElse("")) || room.members.isEmpty()) return;
            if (!room.members.containsValue("manager")) room.members.put(room.members.keySet().iterator().next(), "manager");
        });
        on("chatroom/add_chat_user", (r, o) -> inviteUsers(r));
        on("chatroom/invite_chat_user", (r, o) -> inviteUsers(r));
        on("chatroom/get_chat_room_info", (r, o) -> {
            User u = me(r);
            Room room = room(r.i("chat_room_idx"));
            if (room.openDegree == 0 && !room.members.containsKey(u.idx)) throw no("This room is private.");
            o.put("chat_room_info", roomJson(room, u));
        });
        on("chatroom/get_my_chat_room_list", (r, o) -> {
            User u = me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Room room : newestFirst(rooms.values(), x -> x.members.containsKey(u.idx))) list.add(roomJson(room, u));
            o.put("chat_room_list", list);
        });
        on("chatroom/get_manager_chat_room_list", (r, o) -> {
            User u = me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            User manager = r.i("user_idx") > 0 ? user(r.i("user_idx")) : u;
            for (Room room : newestFirst(rooms.values(), x -> managing(x, manager))) list.add(roomJson(room, u));
            o.put("chat_room_list", list);
        });
        on("chatroom/get_recommend_chat_room", (r, o) -> {
            User u = me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Room room : newestFirst(rooms.values(), x -> x.openDegree == 1 && x.type.equals("group") && !x.members.containsKey(u.idx))) {
                if (list.size() == r.i("limit")) break;
                list.add(roomJson(room, u));
            }
            o.put("chat_room_list", list);
        });
        on("chatroom/get_recommend_chat_room_category", (r, o) -> {
            me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("category_idx", 0);
            c.put("category_name", "All");
            c.put("category_description", "All open rooms");
            c.put("category_image", "");
            c.put("reg_timestamp", 0);
            list.add(c);
            o.put("category_list", list);
        });
        on("chatroom/get_chat_room_user_list", (r, o) -> {
            User u = me(r);
            Room room = room(r.i("chat_room_idx"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (int idx : room.members.keySet()) {
                User x = users.get(idx);
                if (r.has("user_grade") && !room.members.get(idx).equals(r.s("user_grade"))) continue;
                if (r.has("search") && !x.nickname.toLowerCase().contains(r.s("search").toLowerCase())) continue;
                list.add(memberJson(x, room, u));
            }
            o.put("chat_room_user_list", page(r, list, m -> 0));
        });
        on("chatroom/get_my_friends", (r, o) -> {
            User u = me(r);
            Room room = rooms.get(r.i("chat_room_idx"));
            o.put("user_list", page(r, userList(u, u.friends, x -> room == null || !room.members.containsKey(x)), m -> 0));
        });
        on("chatroom/get_block_user", (r, o) -> {
            User u = me(r);
            Room room = room(r.i("chat_room_idx"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : room.blocked.entrySet()) {
                Map<String, Object> m = userJson(users.get(e.getKey()), u);
                m.put("reg_date", date(e.getValue()));
                m.put("reg_date_timestamp", e.getValue());
                list.add(m);
            }
            o.put("block_user_list", list);
        });
        on("chatroom/register_block_user", (r, o) -> {
            Room room = managedRoom(r, me(r));
            for (String s : r.s("block_user_idx").split("[,\\s\\[\\]\"]+")) {
                if (s.isEmpty()) continue;
                int who = user((int) Double.parseDouble(s)).idx;
                room.members.remove(who);
                room.blocked.put(who, now());
            }
        });
        on("chatroom/remove_block_user", (r, o) -> {
            Room room = managedRoom(r, me(r));
            for (String s : r.s("block_user_idx").split("[,\\s\\[\\]\"]+")) if (!s.isEmpty()) room.blocked.remove((int) Double.parseDouble(s));
        });
        on("chatroom/get_wait_user_list", (r, o) -> {
            User u = me(r);
            Room room = managedRoom(r, u);
            List<Map<String, Object>> list = new ArrayList<>();
            for (int idx : room.waiting.keySet()) list.add(memberJson(users.get(idx), room, u));
            o.put("wait_user_list", list);
        });
        on("chatroom/wait_user_approve", (r, o) -> {
            Room room = managedRoom(r, me(r));
            for (String s : r.s("wait_user_idx").split("[,\\s\\[\\]\"]+")) {
                if (s.isEmpty()) continue;
                int who = (int) Double.parseDouble(s);
                if (!room.waiting.containsKey(who)) throw no("This user is not waiting.");
                join(room, who, "member");
            }
        });
        on("chatroom/delete_wait_user", (r, o) -> {
            Room room = managedRoom(r, me(r));
            for (String s : r.s("wait_user_idx").split("[,\\s\\[\\]\"]+")) if (!s.isEmpty()) room.waiting.remove((int) Double.parseDouble(s));
        });
        on("chatroom/check_user_authority", (r, o) -> {
            User u = me(r);
            Room room = room(r.i("chat_room_idx"));
            String g = room.members.getOrDefault(u.idx, "guest");
            Map<String, Object> a = new LinkedHashMap<>();
            boolean manager = g.equals("manager");
            a.put("manager", manager ? 1 : 0);
            for (String k : new String[]{"user_approve_manage", "feed_delete_manage", "user_off_manage", "invite_manage", "chatroom_manage"}) {
                a.put(k, manager || (g.equals("staff") && room.staffAuthority.getOrDefault(k, 1) == 1) ? 1 : 0);
            }
            o.put("user_authority", a);
        });
        on("chatroom/get_chat_room_staff_authority", (r, o) -> {
            me(r);
            Room room = room(r.i("chat_room_idx"));
            Map<String, Object> a = new LinkedHashMap<>();
            for (String k : new String[]{"user_approve_manage", "feed_delete_manage", "user_off_manage", "wallet_manage", "chatroom_manage"}) {
                a.put(k, room.staffAuthority.getOrDefault(k, 1));
            }
            o.put("authority", a);
        });
        on("chatroom/set_chat_room_staff_authority", (r, o) -> {
            Room room = managedRoom(r, me(r));
            for (String k : new String[]{"user_approve_manage", "feed_delete_manage", "user_off_manage", "wallet_manage", "chatroom_manage"}) {
                if (r.has(k)) room.staffAuthority.put(k, r.i(k));
            }
        });
        on("chatroom/add_staff", (r, o) -> setGrade(r, "staff"));
        on("chatroom/appoint_staff", (r, o) -> setGrade(r, "staff"));
        on("chatroom/remove_staff", (r, o) -> setGrade(r, "member"));
        on("chatroom/mandate_manager", (r, o) -> {
            User u = me(r);
            Room room = room(r.i("chat_room_idx"));
            if (!"manager".equals(room.members.get(u.idx))) throw no("Only the manager may hand the room over.");
            int to = r.has("to") ? r.i("to") : r.i("user_idx");
            if (!room.members.containsKey(to)) throw no("This user is not in the room.");
            room.mandateTo = to;
            Message sent = systemMessage(room, u.idx, "mandate_manager");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("idx", room.idx);
            m.put("chat_room_idx", room.idx);
            m.put("manager_idx", u.idx);
            m.put("user_idx", to);
            m.put("message_idx", sent.idx);
            m.put("reg_date", date(now()));
            o.put("mandate_info", m);
        });
        on("chatroom/accept_manager", (r, o) -> {
            User u = me(r);
            Room room = room(r.i("chat_room_idx"));
            if (room.mandateTo != u.idx) throw no("No hand-over is waiting for you.");
            room.members.replaceAll((k, g) -> g.equals("manager") ? "member" : g);
            room.members.put(u.idx, "manager");
            room.mandateTo = 0;
        });
        on("chatroom/refuse_manager", (r, o) -> {
            User u = me(r);
            Room room = room(r.i("chat_room_idx"));
            if (room.mandateTo == u.idx) room.mandateTo = 0;
        });
        on("chatroom/cancel_mandate_manager", (r, o) -> managedRoom(r, me(r)).mandateTo = 0);
        on("chatroom/get_hashtag", (r, o) -> {
            me(r);
            o.put("hashtag", new ArrayList<>(room(r.i("chat_room_idx")).hashtags));
        });
        on("chatroom/set_hashtag", (r, o) -> {
            Room room = managedRoom(r, me(r));
            room.hashtags.clear();
            room.hashtags.addAll(tags(r.s("hashtag")));
            countTags(room.hashtags);
        });
        on("chatroom/get_invite_link", (r, o) -> {
            me(r);
            o.put("invite_link", "https://messenger-api.example/room/" + room(r.i("chat_room_idx")).idx);
        });
        on("chatroom/register_profile_image", (r, o) -> {
            Room room = managedRoom(r, me(r));
            String id = upload(r, "chatroom_profile_image");
            if (!id.isEmpty()) room.profileImg = id;
            o.put("file_name", room.profileImg);
            o.put("unique_id", room.profileImg);
        });
        on("chatroom/register_background_image", (r, o) -> {
            Room room = managedRoom(r, me(r));
            String id = upload(r, "chatroom_background_image");
            if (!id.isEmpty()) room.backgroundImg = id;
            o.put("file_name", room.backgroundImg);
            o.put("unique_id", room.backgroundImg);
        });
        on("chatroom/remove_profile_image", (r, o) -> managedRoom(r, me(r)).profileImg = "");
        on("chatroom/set_favorite_chat_room", (r, o) -> {
            User u = me(r);
            Room room = room(r.i("chat_room_idx"));
            boolean favorite = r.has("favorite") ? r.i("favorite") > 0 || "Y".equalsIgnoreCase(r.s("favorite")) : !room.favoriteOf.contains(u.idx);
            if (favorite) room.favoriteOf.add(u.idx);
            else room.favoriteOf.remove(u.idx);
        });
        on("chatroom/set_notification", (r, o) -> {
            User u = me(r);
            Room room = room(r.i("chat_room_idx"));
            if ("N".equalsIgnoreCase(r.s("notification"))) room.mutedBy.add(u.idx);
            else room.mutedBy.remove(u.idx);
        });
        on("chatroom/update_chat_room_title", (r, o) -> {
            Room room = managedRoom(r, me(r));
            if (r.s("title").trim().isEmpty()) throw no("The title is empty.");
            room.title = r.s("title");
        });
        on("chatroom/update_feed_private", (r, o) -> {
            Room room = managedRoom(r, me(r));
            Feed f = feed(r.i("feed_idx"));
            if (f.room != room.idx) throw no("This feed is not in this room.");
            room.privateReason = r.s("private_reason");
            f.openDegree = r.i("is_public") == 1 ? 0 : 2;
        });
        on("chatroom/update_init_view", (r, o) -> managedRoom(r, me(r)).initView = "feed".equals(r.s("init_view")) ? "feed" : "chat");
        on("chatroom/update_join_condition", (r, o) -> {
            Room room = managedRoom(r, me(r));
            room.joinCondition = r.has("join_condition") ? r.i("join_condition") : 1 - room.joinCondition;
        });
        on("chatroom/update_use_refeed", (r, o) -> {
            Room room = managedRoom(r, me(r));
            room.useRefeed = r.has("use_refeed") ? r.i("use_refeed") : 1 - room.useRefeed;
        });
        on("chatroom/set_write_feed_authority", (r, o) -> {
            Room room = managedRoom(r, me(r));
            if (r.has("auth_group")) room.writeFeedAuthority = r.s("auth_group");
            room.writers.clear();
            for (String s : r.s("user_idx").split("[,\\s\\[\\]]+")) if (!s.isEmpty()) room.writers.add((int) Double.parseDouble(s));
        });
        on("chatroom/get_write_feed_authority", (r, o) -> {
            User u = me(r);
            Room room = room(r.i("chat_room_idx"));
            o.put("auth_group", room.writeFeedAuthority);
            List<Map<String, Object>> list = new ArrayList<>();
            for (int idx : room.writers) if (room.members.containsKey(idx)) list.add(memberJson(users.get(idx), room, u));
            o.put("write_feed_user_list", list);
        });
        on("chatroom/check_write_feed_authority", (r, o) -> {
            User u = me(r);
            if (!canWriteFeed(room(r.i("chat_room_idx")), u.idx)) throw no("You may not write feeds in this room.");
        });
    }

    private void inviteUsers(Req r) {
        User u = me(r);
        Room room = room(r.i("chat_room_idx"));
        if (!room.members.containsKey(u.idx)) throw no("You are not in this room.");
        for (String s : r.s("user_idx").split("[,\\s\\[\\]\"]+")) {
            if (s.isEmpty()) continue;
            User x = user((int) Double.parseDouble(s));
            if (!room.members.containsKey(x.idx) && !room.blocked.containsKey(x.idx)) join(room, x.idx, "member");
        }
    }

    private void setGrade(Req r, String grade) {
        Room room = room(r.i("chat_room_idx"));
        if (!"manager".equals(room.members.get(me(r).idx))) throw no("Only the manager may change staff.");
        String to = r.has("to") ? r.s("to") : r.has("staff_user_idx") ? r.s("staff_user_idx") : r.s("user_idx");
        for (String s : to.split("[,\\s\\[\\]\"]+")) {
            if (s.isEmpty()) continue;
            int who = (int) Double.parseDouble(s);
            if (!room.members.containsKey(who)) throw no("This user is not in the room.");
            room.members.put(who, grade);
        }
    }

    // =====================================================================================
    // chat
    // =====================================================================================

    private Room memberRoom(Req r, User u) {
        Room room = room(r.i("chat_room_idx"));
        if (!room.members.containsKey(u.idx)) throw no("You are not in this room.");
        return room;
    }

    private void chatApi() {
        Handler write = (r, o) -> {
            User u = me(r);
            Room room = memberRoom(r, u);
            Message m = new Message();
            m.room = room.idx;
            m.user = u.idx;
            m.type = r.s("message_type").isEmpty() ? "text" : r.s("message_type");
            m.text = r.s("message");
            m.image = upload(r, "chat_upload_file");
            m.media = upload(r, "chat_media_file");
            // a sticker keeps its caption as its message; its image is the full address of its picture (ChatAdapter loads it as it stands), a colour of its own
            if (r.has("sticker_id")) {
                String picture = "sticker_" + r.s("sticker_id") + ".png";
                files.computeIfAbsent(picture, k -> solidPng(k.hashCode() & 0xffffff));
                m.image = domain + picture;
            }
            m.ts = now();
            m.readers.add(u.idx);
            addMessage(room, m);
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(messageJson(m));
            o.put("message_list", list);
        };
        on("chat/write", write);
        on("chat/write_file", write);
        on("chat/relay", write);
        on("chat/reply", (r, o) -> {
            Map<String, Object> origin = new LinkedHashMap<>();
            String[][] fields = {{"origin_image_height", "image_height"}, {"origin_user_nickname", "user_nickname"},
                    {"origin_message_type", "message_type"}, {"origin_user_idx", "user_idx"}, {"origin_chat_image", "chat_image"},
                    {"origin_image_width", "image_width"}, {"origin_message", "message"}, {"origin_chat_media_file", "chat_media_file"},
                    {"origin_message_idx", "message_idx"}};
            for (String[] f : fields) origin.put(f[1], f[1].endsWith("idx") || f[1].startsWith("image_") ? (Object) r.i(f[0]) : r.s(f[0]));
            Map<String, Object> text = new LinkedHashMap<>();
            text.put("reply", r.s("message"));
            text.put("origin", origin);
            r.params.put("message", Json.write(text));
            r.params.put("message_type", "reply");
            write.handle(r, o);
        });
        on("chat/get_message", (r, o) -> {
            User u = me(r);
            Room room = memberRoom(r, u);
            int after = r.i("last_message_idx");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Message m : messages.values()) {
                if (m.room == room.idx && m.idx > after && m.ts >= room.joinedAt.getOrDefault(u.idx, 0L) - 1) list.add(messageJson(m));
            }
            o.put("message_list", list);
        });
        on("chat/get_message_list", (r, o) -> {
            User u = me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            // the messages after idx (the highest number across rooms the app has stored) in the user's rooms
            for (Message m : messages.values()) {
                if (m.id > r.i("idx") && rooms.get(m.room).members.containsKey(u.idx)) list.add(messageJson(m));
            }
            o.put("message_list", list);
        });
        // the room's messages that some member hasn't read (the app sets every other one read)
        on("chat/get_non_read_message", (r, o) -> {
            User u = me(r);
            Room room = memberRoom(r, u);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Message m : messages.values()) {
                if (m.room == room.idx && !m.readers.containsAll(room.members.keySet())) list.add(messageJson(m));
            }
            o.put("message_list", list);
        });
        on("chat/set_read_message", (r, o) -> {
            User u = me(r);
            Room room = memberRoom(r, u);
            int from = r.i("start_message_idx"), to = Math.max(r.i("last_message_idx"), from);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Message m : messages.values()) {
                if (m.room == room.idx && m.idx >= from && m.idx <= to) {
                    m.readers.add(u.idx);
                    list.add(messageJson(m));
                }
            }
            o.put("message_list", list);
        });
        // a manager or staff member hides a message from the whole room; each hiding takes the room's next hidden idx
        on("chat/set_hidden_message", (r, o) -> {
            User u = me(r);
            Room room = memberRoom(r, u);
            if ("member".equals(room.members.get(u.idx))) throw no("Only the manager or staff may hide messages.");
            Message m = messages.values().stream().filter(x -> x.room == room.idx && x.idx == r.i("message_idx")).findFirst().orElse(null);
            if (m == null) throw no("No such message.");
            if (m.hiddenIdx == 0) m.hiddenIdx = (int) messages.values().stream().filter(x -> x.room == room.idx && x.hiddenIdx > 0).count() + 1;
        });
        // the room's hidings after hidden_idx, the highest the app has stored
        on("chat/get_hidden_message", (r, o) -> {
            Room room = memberRoom(r, me(r));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Message m : messages.values()) {
                if (m.room != room.idx || m.hiddenIdx <= r.i("hidden_idx")) continue;
                Map<String, Object> x = new LinkedHashMap<>();
                x.put("hidden_idx", m.hiddenIdx);
                x.put("chat_room_idx", m.room);
                x.put("message_idx", m.idx);
                list.add(x);
            }
            o.put("message_list", list);
        });
    }

    // =====================================================================================
    // search
    // =====================================================================================

    private static boolean matches(String text, String query) {
        return query.isEmpty() || (text != null && text.toLowerCase().contains(query.toLowerCase()));
    }

    /** The operators' recommended tags, answered after those in use. */
    private static final String[] RECOMMENDED_TAGS = {"music", "travel", "food", "books", "sports"};

    private void searchApi() {
        on("search/get_realtime_hashtag", (r, o) -> o.put("hashtag", topTags(10)));
        on("search/get_recommend_hashtag", (r, o) -> {
            List<String> tags = topTags(10);
            for (String t : RECOMMENDED_TAGS) if (!tags.contains(t)) tags.add(t);
            o.put("hashtag", tags);
        });
        on("search/main_user_search", (r, o) -> o.put("user_list", page(r, searchUsers(me(r), r.s("search")), m -> 0)));
        on("search/main_chat_room_search", (r, o) -> o.put("chat_room_list", page(r, searchRooms(me(r), room -> matches(room.title, r.s("search")) || matches(room.content, r.s("search"))), m -> 0)));
        on("search/main_feed_search", (r, o) -> o.put("feed_list", page(r, searchFeeds(me(r), f -> matches(f.content + " " + f.refeedContent, r.s("search")) && (!"Y".equals(r.s("is_mine")) || f.mine)), m -> (Integer) m.get("feed_idx"))));
        on("search/main_search", (r, o) -> {
            User u = me(r);
            String q = r.s("search");
            o.put("user_list", page(r, "user_", searchUsers(u, q), m -> 0));
            o.put("chat_room_list", page(r, "chat_room_", searchRooms(u, room -> matches(room.title, q)), m -> 0));
            o.put("feed_list", page(r, "feed_", searchFeeds(u, f -> !f.mine && matches(f.content + " " + f.refeedContent, q)), m -> 0));
            o.put("mine_feed_list", page(r, "feed_", searchFeeds(u, f -> f.mine && matches(f.content, q)), m -> 0));
            o.put("fork_list", page(r, "fork_", searchForks(u, f -> matches(f.subject, q) || matches(f.content, q)), m -> 0));
        });
        on("search/search_chat_room_by_hashtag", (r, o) -> o.put("chat_room_list", page(r, searchRooms(me(r), room -> hasTag(room.hashtags, r.s("search"))), m -> 0)));
        on("search/search_feed_by_hashtag", (r, o) -> o.put("feed_list", page(r, searchFeeds(me(r), f -> hasTag(f.hashtags, r.s("search"))), m -> (Integer) m.get("feed_idx"))));
        on("search/search_fork", (r, o) -> o.put("fork_list", page(r, searchForks(me(r), f -> matches(f.subject, r.s("search")) || matches(f.content, r.s("search"))), m -> (Integer) m.get("fork_idx"))));
        on("search/search_fork_by_hashtag", (r, o) -> o.put("fork_list", searchForks(me(r), f -> hasTag(f.hashtags, r.s("search")))));
        on("search/total_hashtag_search", (r, o) -> {
            User u = me(r);
            String q = r.s("search");
            o.put("chat_room_list", searchRooms(u, room -> hasTag(room.hashtags, q)));
            o.put("feed_list", searchFeeds(u, f -> hasTag(f.hashtags, q)));
            o.put("fork_list", searchForks(u, f -> hasTag(f.hashtags, q)));
        });
    }

    /** True if any of the query's tags (one tag, or the app's JSON list of tags) is one of tags. */
    private static boolean hasTag(List<String> tags, String query) {
        for (String q : tags(query)) for (String t : tags) if (t.equalsIgnoreCase(q)) return true;
        return false;
    }

    private List<String> topTags(int n) {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(hashtagCount.entrySet());
        list.sort((a, b) -> b.getValue() - a.getValue());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < Math.min(n, list.size()); i++) out.add(list.get(i).getKey());
        return out;
    }

    private List<Map<String, Object>> searchUsers(User viewer, String q) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.left || u == viewer || viewer.blocked.contains(u.idx)) continue;
            boolean byId = !"N".equals(u.flags.get("id_search")) && u.id.equalsIgnoreCase(q);
            boolean byMail = !"N".equals(u.flags.get("email_search")) && u.email.equalsIgnoreCase(q);
            if (byId || byMail || matches(u.nickname, q)) list.add(userJson(u, viewer));
        }
        return list;
    }

    private List<Map<String, Object>> searchRooms(User viewer, Predicate<Room> keep) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Room room : newestFirst(rooms.values(), x -> x.type.equals("group") && (x.openDegree == 1 || x.members.containsKey(viewer.idx)))) {
            if (keep.test(room)) list.add(roomJson(room, viewer));
        }
        return list;
    }

    private List<Map<String, Object>> searchFeeds(User viewer, Predicate<Feed> keep) {
        return feedList(newestFirst(feeds.values(), f -> visible(f, viewer) && keep.test(f)), viewer);
    }

    private List<Map<String, Object>> searchForks(User viewer, Predicate<Fork> keep) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Fork f : newestFirst(forks.values(), x -> keep.test(settled(x)))) list.add(forkJson(f, viewer));
        return list;
    }

    // =====================================================================================
    // info
    // =====================================================================================

    private void infoApi() {
        on("info/get_app_version", (r, o) -> {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("android", appVersion);
            v.put("android_min_version", appMinVersion);
            v.put("apk_url", apkUrl);
            o.put("version_data", v);
            o.put("public_key", publicKey);
        });
        on("info/get_tel_country", (r, o) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            String[][] countries = {{"KR", "Korea", "82"}, {"US", "United States", "1"}, {"JP", "Japan", "81"}, {"GB", "United Kingdom", "44"}};
            for (String[] c : countries) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("country_code", c[0]);
                m.put("country_name", c[1]);
                m.put("teleCode", c[2]);
                list.add(m);
            }
            o.put("result", list);
        });
        on("info/check_reward_info", (r, o) -> {
            o.put("recommend_event", 0);
            o.put("hashtag_event", 0);
        });
        on("info/check_password", (r, o) -> {
            User u = me(r);
            if (!passwordMatches(u, r, r.s("user_password"))) throw no("The password is wrong.");
        });
        on("info/get_alarm_list", (r, o) -> {
            User u = me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> a : u.alarms) if ((Integer) a.get("log_idx") > r.i("log_idx")) list.add(a);
            o.put("alarm_log_list", list);
        });
        on("info/get_alarm_log_list", (r, o) -> o.put("alarm_log_list", page(r, me(r).alarms, a -> (Integer) a.get("log_idx"))));
        on("info/get_faq", (r, o) -> {
            me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("title", "How do I add a friend?");
            m.put("content", "Search by ID or e-mail and tap Add.");
            m.put("reg_date_timestamp", "0");
            list.add(m);
            o.put("faq", list);
        });
        on("info/register_question", (r, o) -> {
            User u = me(r);
            Map<String, Object> q = new LinkedHashMap<>();
            q.put("question", r.s("content"));
            q.put("answer", "");
            q.put("question_timestamp", String.valueOf(now()));
            q.put("answer_timestamp", "");
            q.put("family", String.valueOf(next()));
            // uniqueId is the JSON array of the uploads' ids, "[]" for a question of text alone
            q.put("image", images(tags(r.s("uniqueId")).toArray(new String[0])));
            q.put("reply_image", new ArrayList<>());
            u.questions.add(0, q);
        });
        on("info/get_my_question", (r, o) -> o.put("questions", me(r).questions));
        on("info/question_file_upload", (r, o) -> {
            me(r);
            o.put("unique_id", upload(r, "question_file_upload"));
        });
        on("info/get_notice_list", (r, o) -> {
            me(r);
            o.put("notice_list", page(r, notices, n -> (Integer) n.get("notice_idx")));
        });
        on("info/get_notice_alert", (r, o) -> o.put("notice_list", notices));
        on("info/get_event_list", (r, o) -> {
            me(r);
            // proc "process" asks for the events still running, an empty one for all
            boolean running = now() < eventStart + 30 * 86400L;
            o.put("event_list", page(r, running || !r.s("proc").equals("process") ? List.of(eventJson()) : List.of(), m -> (Integer) m.get("event_idx")));
        });
        on("info/get_event", (r, o) -> {
            me(r);
            o.put("event", eventJson());
        });
        on("info/get_event_reply_list", (r, o) -> {
            User u = me(r);
            List<Map<String, Object>> list = replyList(eventReplies, EVENT_IDX, u, r, x -> true);
            o.put("reply_count", list.size());
            o.put("event_reply_list", list);
        });
        on("info/register_event_reply", (r, o) -> {
            User u = me(r);
            addReply(eventReplies, EVENT_IDX, u, r);
            List<Map<String, Object>> list = replyList(eventReplies, EVENT_IDX, u, r, x -> true);
            o.put("reply_count", list.size());
            o.put("event_reply_list", list);
        });
        on("info/register_event_reply_up", (r, o) -> {
            User u = me(r);
            Reply reply = eventReplies.get(r.i("reply_idx"));
            if (reply == null) throw no("No such reply.");
            if (!reply.ups.remove(u.idx)) reply.ups.add(u.idx);
            o.put("up", reply.ups.size());
            o.put("my_up_count", reply.ups.contains(u.idx) ? 1 : 0);
        });
        on("info/event_reply_report", (r, o) -> {
            Reply reply = eventReplies.get(r.i("reply_idx"));
            if (reply == null) throw no("No such reply.");
            reply.reports.add(me(r).idx);
        });
        on("info/event_reply_file_upload", (r, o) -> {
            me(r);
            o.put("unique_id", upload(r, "reply_upload_file", "reply_media_file"));
        });
        on("info/get_random_coupon", (r, o) -> {
            List<Map<String, Object>> all = coupons(me(r));
            int limit = r.has("limit") && r.i("limit") > 0 ? r.i("limit") : 10;
            int from = Math.min(all.size(), Math.max(0, r.has("page") ? r.i("page") - 1 : 0) * limit);
            o.put("coupon_list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit))));
        });
        on("info/get_shortcut", (r, o) -> {
            User u = me(r);
            o.put("shortcut_list", List.of("invite_friend", "privacy_boundary", "random_coupon", "best_feed", "fork", "game", "pia_link",
                    "event", "notice", "cs", "security", "my_account", "setting_block", "setting_tag", "setting_language", "setting_alarm",
                    "version", "help", "qna", "my_coupon", "my_pin", "my_betting", "my_ad", "my_question", "copy_recommand", "game_code01",
                    "game_code02", "icon_shop"));
            o.put("my_shortcut_info", u.shortcuts);
        });
        on("info/register_shortcut", (r, o) -> {
            User u = me(r);
            if (!u.shortcuts.contains(r.s("shortcut"))) u.shortcuts.add(r.s("shortcut"));
        });
        on("info/delete_shortcut", (r, o) -> me(r).shortcuts.remove(r.s("shortcut")));
        on("info/get_exhibit_category", (r, o) -> {
            me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (String t : topTags(5)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("type", "hashtag");
                m.put("hashtag", t);
                m.put("search_content", t);
                m.put("event_idx", 0);
                // each category's picture, kept among the files as the built-in event's is
                String image = "category_" + Integer.toHexString(t.hashCode()) + ".png";
                files.computeIfAbsent(image, k -> solidPng(k.hashCode() & 0xffffff));
                m.put("image", images(image));
                list.add(m);
            }
            o.put("exhibit_category", list);
        });
    }

    private static final int EVENT_IDX = 1;
    private static final String EVENT_IMAGE = "event_1.png";
    /** The built-in event runs 30 days from the day the stand-in starts. */
    private final long eventStart = now() - now() % 86400;

    private Map<String, Object> eventJson() {
        Map<String, Object> e = new LinkedHashMap<>();
        long start = eventStart;
        e.put("event_idx", EVENT_IDX);
        e.put("title", "Welcome event");
        e.put("content", "Write a reply to join.");
        e.put("event_type", "reply");
        e.put("is_reply", "Y");
        e.put("event_link", "");
        e.put("link", "");
        e.put("language", "en");
        e.put("chat_room_idx", 0);
        e.put("start_date_timestamp", start);
        e.put("end_date_timestamp", start + 30 * 86400L);
        e.put("reg_date_timestamp", start);
        e.put("web_image", new ArrayList<>());
        e.put("image", new ArrayList<>());
        e.put("main_image", images(EVENT_IMAGE));
        return e;
    }

    /** A small solid square as PNG: the built-in event's main image, kept among the files as an upload is. */
    private static byte[] solidPng() {
        return solidPng(0x3366cc);
    }

    /** The same in a colour of its own, so that pictures kept under different names (stickers, categories) tell apart. */
    private static byte[] solidPng(int rgb) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
        return png(img);
    }

    /** The text's QR code (ZXing), black on white: the picture an authenticator app scans. */
    private static byte[] qrPng(String text) {
        try {
            com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(qr.getWidth(), qr.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < qr.getWidth(); x++) for (int y = 0; y < qr.getHeight(); y++) img.setRGB(x, y, qr.get(x, y) ? 0 : 0xffffff);
            return png(img);
        } catch (com.google.zxing.WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(java.awt.image.BufferedImage img) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // =====================================================================================
    // wallet
    // =====================================================================================

    private void walletApi() {
        on("wallet/get_my_balance_list", (r, o) -> {
            User u = me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (String c : COINS) balance(u, c);
            for (Map.Entry<String, Double> e : u.balance.entrySet()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("coin_name", e.getKey());
                m.put("symbol_name", e.getKey());
                m.put("token_name", e.getKey());
                m.put("balance", String.valueOf(e.getValue()));
                m.put("saving_balance", "0");
                m.put("use_staking", "Y");
                m.put("use_exchange", "Y");
                // PIA swaps to TNC, at the rate of wallet/get_exchange_coin_rate
                boolean swap = e.getKey().equals("PIA");
                m.put("use_exchange_coin", swap ? "Y" : "N");
                m.put("exchange_coin_name", swap ? "TNC" : "");
                m.put("exchange_symbol_name", swap ? "TNC" : "");
                m.put("image", new ArrayList<>());
                list.add(m);
            }
            o.put("balance_list", list);
        });
        on("wallet/check_account", (r, o) -> me(r));
        Handler send = (r, o) -> {
            User u = me(r);
            checkPassword(u, r, "user_password", "password");
            User to = userById(r.s("to"));
            if (to == null) throw no("No account with this ID.");
            move(u, to, r.s("balance_type"), r.d("amount"), r.s("memo"));
        };
        on("wallet/transfer", send);
        on("wallet/transfer_token", send);
        on("wallet/get_my_transfer_log", (r, o) -> {
            User u = me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> t : u.transfers) {
                if (r.has("balance_type") && !r.s("balance_type").equalsIgnoreCase((String) t.get("balance_type"))) continue;
                if (r.has("in_out") && !"all".equals(r.s("in_out")) && !r.s("in_out").equals(t.get("in_out"))) continue;
                list.add(t);
            }
            o.put("transfer_list", page(r, list, t -> 0));
        });
        on("wallet/get_exchange_rate", (r, o) -> {
            o.put("snac", "1");
            o.put("pia", "10");
        });
        on("wallet/get_exchange_coin_rate", (r, o) -> {
            o.put("pia", "1");
            o.put("tnc", "1");
        });
        on("wallet/register_exchange", (r, o) -> {
            User u = me(r);
            checkPassword(u, r, "user_password");
            String from = r.s("balance_from").toUpperCase(), to = r.s("balance_to").toUpperCase();
            double amount = r.d("amount");
            // the rates of wallet/get_exchange_rate (1 PIA = 10 SNAC), less the app's fee of 1,000 SNAC
            double got = from.equals("PIA") && to.equals("SNAC") ? amount * 10 - 1000 : from.equals("SNAC") && to.equals("PIA") ? (amount - 1000) / 10 : amount;
            move(u, null, from, amount, "exchange to " + to);
            u.balance.put(to, balance(u, to) + got);
            u.exchanges.add(0, exchange(from, to, amount, got, ""));
        });
        on("wallet/register_exchange_coin", (r, o) -> {
            User u = me(r);
            checkPassword(u, r, "user_password");
            move(u, null, "PIA", r.d("amount"), r.s("memo"));
            u.exchanges.add(0, exchange("PIA", "TNC", r.d("amount"), r.d("amount"), r.s("memo")));
        });
        on("wallet/get_exchange_list", (r, o) -> {
            User u = me(r);
            o.put("snac", "1");
            o.put("pia", "10");
            o.put("exchange_list", page(r, u.exchanges, e -> (Integer) e.get("exchange_idx")));
        });
        on("wallet/get_exchange_coin_list", (r, o) -> o.put("exchange_list", page(r, me(r).exchanges, e -> (Integer) e.get("exchange_idx"))));
        on("wallet/staking_fund", (r, o) -> {
            User u = me(r);
            checkPassword(u, r, "user_password");
            double amount = r.d("amount");
            move(u, null, "PIA", amount, "staking");
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("idx", next());
            f.put("block_num", seq);
            f.put("amount", String.valueOf(amount));
            f.put("from_id", u.id);
            f.put("user_type", 0);
            f.put("month", r.i("month"));
            f.put("interest", 0);
            f.put("day_diff", 0);
            f.put("reg_timestamp", now());
            f.put("end_timestamp", now() + r.i("month") * 30L * 86400);
            f.put("total", String.valueOf(amount));
            f.put("memo", r.s("memo"));
            f.put("fund_name", "staking " + r.i("month") + "m");
            u.funds.add(0, f);
        });
        on("wallet/check_staking", (r, o) -> o.put("is_staking", me(r).funds.isEmpty() ? 0 : 1));
        on("wallet/get_fund_info", (r, o) -> {
            User u = me(r);
            o.put("sum_fund", String.valueOf(u.funds.stream().mapToDouble(f -> Double.parseDouble((String) f.get("amount"))).sum()));
            o.put("fund_list", u.funds);
        });
        on("wallet/get_fund_order_amount", (r, o) -> {
            me(r);
            // one row a staker, the largest first: his funds summed, with the period and name of his largest plan
            java.util.function.ToDoubleFunction<Map<String, Object>> amount = f -> Double.parseDouble((String) f.get("amount"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (User x : users.values()) {
                if (x.funds.isEmpty()) continue;
                Map<String, Object> m = new LinkedHashMap<>(x.funds.stream().max(java.util.Comparator.comparingDouble(amount)).get());
                m.put("amount", String.valueOf(x.funds.stream().mapToDouble(amount).sum()));
                list.add(m);
            }
            list.sort(java.util.Comparator.comparingDouble(amount).reversed());
            o.put("fund_list", list);
        });
        on("wallet/get_user_info", (r, o) -> {
            me(r);
            o.put("user_type", 0);
            List<Map<String, Object>> list = new ArrayList<>();
            for (int month : new int[]{6, 12}) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("user_type", 0);
                m.put("month", month);
                m.put("fund_name", "staking " + month + "m");
                m.put("percent_interest", String.valueOf(month / 3));
                list.add(m);
            }
            o.put("interest_list", list);
        });
        on("wallet/create_otp_key", (r, o) -> {
            User u = otpUser(r);
            Map<String, Object> d = otpData(u);
            // a 160-bit secret in base32, as authenticator apps take it
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 32; i++) key.append(BASE32.charAt(random.nextInt(32)));
            otpIssued.put(u.idx, key.toString());
            d.put("encodedKey", key.toString());
            // the key's otpauth text as a QR code picture, kept among the files; its address in http, which the screen turns into https
            String picture = "otp_" + next() + ".png";
            files.put(picture, qrPng("otpauth://totp/" + u.id + "?secret=" + key));
            d.put("url", domain.replace("https:", "http:") + picture);
            o.put("otp_data", d);
        });
        on("wallet/register_otp_key", (r, o) -> {
            User u = otpUser(r);
            if (!r.s("otp_key").equals(otpIssued.get(u.idx))) throw no("This OTP key was not issued to you.");
            checkOtp(r.s("otp_key"), r.s("user_code"));
            u.otpKey = r.s("otp_key");
        });
        on("wallet/check_otp_register", (r, o) -> {
            User u = otpUser(r);
            o.put("count", u.otpKey.isEmpty() ? 0 : 1);
            o.put("otp_data", otpData(u));
        });
        on("wallet/check_otp_key", (r, o) -> {
            User u = otpUser(r);
            if (u.otpKey.isEmpty()) throw no("No OTP key is registered.");
            checkOtp(u.otpKey, r.s("user_code"));
        });
        on("wallet/remove_otp_key", (r, o) -> {
            User u = otpUser(r);
            if (!u.otpKey.isEmpty()) checkOtp(u.otpKey, r.s("user_code"));
            u.otpKey = "";
        });
        on("wallet/mine", (r, o) -> {
            User u = me(r);
            // the scanned code's type, as BarcodeCaptureActivity reads it; the mall code marks the log entry
            if (!r.s("mall_type").startsWith("mine")) throw no("This code cannot be mined.");
            u.balance.put("SNAC", balance(u, "SNAC") + 1);
            u.transfers.add(0, transfer(u, u, "SNAC", 1, "mine " + r.s("mall_code"), "in", now()));
            o.put("count", 1);
            o.put("amount", "1");
        });
        on("wallet/mine_coupon", (r, o) -> {
            User u = me(r);
            Map<String, Object> c = coupons(u).stream().filter(m -> m.get("coupon_idx").equals(r.i("coupon_idx"))).findFirst().orElse(null);
            if (c == null) throw no("No such coupon.");
            if ("Y".equals(c.get("is_use"))) throw no("This coupon is already used.");
            String coin = (String) c.get("balance_type");
            String key = coin.equals("PIA") ? "_pia" : "_snac";
            int min = (Integer) c.get("min" + key), amount = min + random.nextInt((Integer) c.get("max" + key) - min + 1);
            u.balance.put(coin, balance(u, coin) + amount);
            u.transfers.add(0, transfer(u, u, coin, amount, "coupon", "in", now()));
            c.put("is_use", "Y");
            c.put("result_amount", amount);
            o.put("amount", String.valueOf(amount));
            o.put("balance_type", coin);
        });
        on("wallet/order", (r, o) -> {
            User u = userById(r.s("user_id"));
            if (u == null || !passwordMatches(u, r, r.s("user_password"))) throw no("The ID or password is wrong.");
            move(u, null, "SNAC", r.d("amount"), "order " + r.s("order_number") + " " + r.s("item_name"));
        });
        on("wallet/pay_snac", (r, o) -> {
            User u = me(r);
            checkPassword(u, r, "user_password", "password");
            move(u, null, "SNAC", r.d("amount"), "pay");
        });
    }

    /** A user's random coupons: one SNAC and one PIA coupon to start with, as the balances start from plain figures. */
    private List<Map<String, Object>> coupons(User u) {
        if (u.coupons.isEmpty()) {
            u.coupons.add(coupon("Welcome coupon", "SNAC", 10, 100));
            u.coupons.add(coupon("PIA coupon", "PIA", 1, 10));
        }
        return u.coupons;
    }

    private Map<String, Object> coupon(String name, String coin, int min, int max) {
        Map<String, Object> m = new LinkedHashMap<>();
        int idx = next();
        m.put("coupon_idx", idx);
        m.put("reply_idx", 0);
        m.put("coupon_code", "CPN" + idx);
        m.put("coupon_explain", "Random " + coin);
        m.put("coupon_name", name);
        m.put("max_snac", coin.equals("SNAC") ? max : 0);
        m.put("min_snac", coin.equals("SNAC") ? min : 0);
        m.put("max_pia", coin.equals("PIA") ? max : 0);
        m.put("min_pia", coin.equals("PIA") ? min : 0);
        m.put("gubun", "random");
        m.put("reg_timestamp", now());
        m.put("result_amount", 0);
        m.put("balance_type", coin);
        m.put("is_use", "N");
        return m;
    }

    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    /** The OTP key create_otp_key last issued to each user, which registration must bring back. */
    private final Map<Integer, String> otpIssued = new HashMap<>();

    /** The code must be the key's time-based one-time password (RFC 6238: HMAC-SHA1, 30 s steps, 6 digits) at the stand-in's clock, or the step's before, as one typed just as it changed. */
    private void checkOtp(String key, String code) {
        byte[] secret = new byte[key.length() * 5 / 8];
        for (int i = 0; i < secret.length * 8; i++) if ((BASE32.indexOf(key.charAt(i / 5)) >> (4 - i % 5) & 1) == 1) secret[i / 8] |= (byte) (0x80 >> (i % 8));
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(secret, "HmacSHA1"));
            for (long step = now() / 30; step >= now() / 30 - 1; step--) {
                byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
                int at = h[h.length - 1] & 15;
                if (String.format("%06d", (java.nio.ByteBuffer.wrap(h, at, 4).getInt() & 0x7fffffff) % 1000000).equals(code)) return;
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw no("The OTP code is wrong.");
    }

    private User otpUser(Req r) {
        if (r.has("session_key") || r.has("key")) return me(r);
        User u = userById(r.s("user_id"));
        if (u == null) throw no("No account with this ID.");
        if (r.has("password") || r.has("user_password")) checkPassword(u, r, "password", "user_password");
        return u;
    }

    private Map<String, Object> exchange(String from, String to, double amount, double got, String wallet) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("exchange_idx", next());
        m.put("balance_from", from);
        m.put("balance_to", to);
        m.put("amount", amount);
        m.put("exchange_amount", got);
        m.put("exchange_status", 1);
        m.put("wallet_id", wallet);
        m.put("exchange_timestamp", now());
        m.put("reg_timestamp", now());
        return m;
    }

    // =====================================================================================
    // park (forks)
    // =====================================================================================

    private void parkApi() {
        on("park/register_fork", (r, o) -> {
            User u = me(r);
            checkPassword(u, r, "password");
            Fork f = new Fork();
            f.idx = next();
            f.user = u.idx;
            f.subject = r.s("subject");
            f.content = r.s("content");
            f.linkFirst = r.s("fork_link_first");
            f.linkSecond = r.s("fork_link_second");
            f.applyAmount = r.i("apply_amount");
            f.ts = f.start = now();
            f.end = f.start + 7 * 86400;
            f.hashtags.addAll(tags(r.s("hashtag")));
            countTags(f.hashtags);
            if (r.has("unique_id")) for (String id : r.s("unique_id").split("[,\\s\\[\\]\"]+")) if (!id.isEmpty()) f.images.add(image(id));
            forks.put(f.idx, f);
            o.put("fork_idx", f.idx);
        });
        on("park/fork_file_upload", (r, o) -> {
            me(r);
            String id = upload(r, "fork_upload_file");
            o.put("file_idx", id);
            o.put("file_name", id);
            o.put("unique_id", id);
        });
        on("park/get_fork_by_idx", (r, o) -> o.put("fork_data", forkJson(fork(r.i("fork_idx")), me(r))));
        on("park/get_fork_list", (r, o) -> {
            User u = me(r);
            o.put("fork_list", page(r, searchForks(u, f -> !r.has("proc") || "all".equals(r.s("proc")) || f.proc.equals(r.s("proc"))), m -> (Integer) m.get("fork_idx")));
        });
        on("park/get_main_fork_list", (r, o) -> o.put("fork_list", searchForks(me(r), f -> f.proc.equals("recent"))));
        // my forks are the ones the user wrote (every fork stands approved), by the approval filter
        on("park/get_my_fork_list", (r, o) -> {
            User u = me(r);
            o.put("percent", winPercent(u, true));
            o.put("fork_list", page(r, searchForks(u, f -> f.user == u.idx && (r.s("approve").isEmpty() || r.s("approve").equals("approve"))), m -> (Integer) m.get("fork_idx")));
        });
        // the forks bet on, by the result filter
        on("park/get_fork_bet_result", (r, o) -> {
            User u = me(r);
            o.put("percent", winPercent(u, true));
            List<Map<String, Object>> bets = searchForks(u, f -> f.selection.containsKey(u.idx));
            bets.removeIf(m -> !r.s("bet_result").isEmpty() && !r.s("bet_result").equals(m.get("bet_result")));
            o.put("fork_list", page(r, bets, m -> (Integer) m.get("fork_idx")));
        });
        on("park/register_fork_bet", (r, o) -> {
            User u = me(r);
            Fork f = fork(r.i("fork_idx"));
            checkPassword(u, r, "password");
            if (f.proc.equals("past")) throw no("This fork has ended.");
            if (f.selection.containsKey(u.idx)) throw no("You have already bet on this fork.");
            int amount = r.i("bet_amount");
            move(u, null, "SNAC", amount, "fork bet " + f.idx);
            f.selection.put(u.idx, r.s("selection"));
            f.betAmount.put(u.idx, amount);
        });
        on("park/register_fork_reply", (r, o) -> {
            User u = me(r);
            Fork f = fork(r.i("fork_idx"));
            Reply reply = addReply(forkReplies, f.idx, u, r);
            List<Map<String, Object>> list = replyList(forkReplies, f.idx, u, r, x -> x.family == reply.family);
            long total = forkReplies.values().stream().filter(x -> x.owner == f.idx && !x.deleted).count();
            for (Map<String, Object> m : list) m.put("total_reply_count", total);
            o.put("reply_idx", reply.idx);
            o.put("reply_count", total);
            o.put("total_reply_count", total);
            o.put("fork_reply_list", list);
        });
        on("park/get_fork_reply_list", (r, o) -> {
            User u = me(r);
            Fork f = fork(r.i("fork_idx"));
            o.put("fork_reply_list", replyList(forkReplies, f.idx, u, r, x -> !r.has("selection") || x.selection.equals(r.s("selection"))));
        });
        on("park/get_fork_reply_list_by_family", (r, o) -> {
            User u = me(r);
            Fork f = fork(r.i("fork_idx"));
            o.put("fork_reply_list", replyList(forkReplies, f.idx, u, r, x -> x.family == r.i("reply_family")));
        });
        on("park/modify_fork_reply", (r, o) -> ownReply(forkReplies, me(r), r.i("reply_idx")).content = r.s("content"));
        on("park/delete_fork_reply", (r, o) -> ownReply(forkReplies, me(r), r.i("reply_idx")).deleted = true);
        on("park/fork_reply_report", (r, o) -> {
            Reply reply = forkReplies.get(r.i("reply_idx"));
            if (reply == null) throw no("No such reply.");
            reply.reports.add(me(r).idx);
        });
        on("park/register_fork_reply_up", (r, o) -> {
            User u = me(r);
            Reply reply = forkReplies.get(r.i("reply_idx"));
            if (reply == null) throw no("No such reply.");
            if (!reply.ups.remove(u.idx)) reply.ups.add(u.idx);
            o.put("up", reply.ups.size());
            o.put("my_up_count", reply.ups.contains(u.idx) ? 1 : 0);
        });
    }

    // =====================================================================================
    // game, ad, useraddress, notification
    // =====================================================================================

    /** The one game on offer, under the code the app keys it by (its Seq). */
    private static final String GAME_CODE = "1";
    /** Who played each game (game code, then user idx: {total score, last play time}), from the game links redeemed; no request reports a score. */
    private final Map<String, Map<Integer, long[]>> gamePlays = new HashMap<>();
    /** The game key last issued to each user for each game code ("user idx/game code"), until a link is asked with it. */
    private final Map<String, String> gameKeys = new HashMap<>();

    private void gameApi() {
        on("game/app_game_list", (r, o) -> {
            Map<String, Object> g = rankInfo(GAME_CODE, me(r));
            g.remove("rank_user_list");
            g.put("game_info", gameInfo());
            o.put("game_list", List.of(g));
        });
        on("game/app_game_info", (r, o) -> {
            o.putAll(rankInfo(r.s("game_code"), me(r)));
            o.put("game_info", gameInfo());
        });
        on("game/app_my_game_info", (r, o) -> {
            o.putAll(rankInfo(r.s("game_code"), me(r)));
            o.put("game_info", gameInfo());
        });
        on("game/app_game_rank_list", (r, o) -> o.putAll(rankInfo(r.s("game_code"), me(r))));
        on("game/app_game_turn_list", (r, o) -> {
            me(r);
            Map<String, Object> t = new LinkedHashMap<>();
            long start = now() - now() % 86400;
            t.put("turn", 1);
            t.put("game_code", r.s("game_code"));
            t.put("start_timestamp", start);
            t.put("end_timestamp", start + 7 * 86400);
            o.put("turn_list", List.of(t));
        });
        on("game/app_game_key", (r, o) -> {
            User u = me(r);
            if (!passwordMatches(u, r, r.s("password"))) throw no("The password is wrong.");
            String key = String.format("%06d", random.nextInt(1000000));
            gameKeys.put(u.idx + "/" + r.s("game_code"), key);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("user_id", u.id);
            d.put("user_idx", u.idx);
            d.put("otpCode", key);
            o.put("data", d);
        });
        on("game/get_game_link", (r, o) -> {
            User u = me(r);
            String key = gameKeys.remove(u.idx + "/" + r.s("game_code"));
            if (key == null || !key.equals(r.s("otpCode"))) throw no("The game key is wrong.");
            gamePlays.computeIfAbsent(r.s("game_code"), c -> new LinkedHashMap<>()).computeIfAbsent(u.idx, i -> new long[2])[1] = now();
            o.put("game_url", "https://messenger-api.example/game/" + r.s("game_code") + "?otp=" + key);
        });
    }

    private static Map<String, Object> gameInfo() {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("Seq", Integer.parseInt(GAME_CODE));
        g.put("Type", "web");
        g.put("Code", GAME_CODE);
        g.put("DelFlag", false);
        g.put("Title", "Puzzle");
        g.put("Description", "A puzzle game");
        g.put("Title_En", "Puzzle");
        g.put("Description_En", "A puzzle game");
        g.put("Icon", "");
        g.put("GameUrl", "https://messenger-api.example/game/" + GAME_CODE);
        g.put("Main", 1);
        g.put("New", 0);
        g.put("Popular", 0);
        g.put("Recommend", 0);
        g.put("ManagerID", "");
        g.put("IpAddress", "");
        g.put("DetailSeq", 1);
        g.put("PlayDetail", "");
        g.put("AppId", GAME_CODE);
        g.put("SecretKey", "");
        g.put("TitleImages", "");
        g.put("playSnac", 0);
        g.put("ImgList", new ArrayList<>());
        g.put("DetailUrl", "");
        g.put("StartUrl", "https://messenger-api.example/game/" + GAME_CODE);
        g.put("PlayCnt", 0);
        g.put("Lobby", "");
        return g;
    }

    /** A game's turn (rank_info), the viewer's place in it (my_rank, rank 0 until he plays) and its players by score (rank_user_list). */
    private Map<String, Object> rankInfo(String code, User viewer) {
        Map<String, Object> out = new LinkedHashMap<>(), info = new LinkedHashMap<>();
        long start = now() - now() % 86400;
        info.put("game_code", code);
        info.put("turn", 1);
        info.put("total_snac", 0);
        info.put("start_date", date(start));
        info.put("start_timestamp", start);
        info.put("end_date", date(start + 7 * 86400));
        info.put("end_timestamp", start + 7 * 86400);
        Map<Integer, long[]> plays = gamePlays.getOrDefault(code, new HashMap<>());
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> mine = null;
        int rank = 0;
        for (Map.Entry<Integer, long[]> e : plays.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue()[0], a.getValue()[0])).collect(java.util.stream.Collectors.toList())) {
            User u = users.get(e.getKey());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("rank", ++rank);
            m.put("user_idx", u.idx);
            m.put("user_id", u.id);
            m.put("user_nickname", u.nickname);
            m.put("user_profile_img", u.profileImg);
            m.put("total_score", e.getValue()[0]);
            m.put("last_play_date", e.getValue()[1] * 1000); // in milliseconds, as lego/LegoAdapter formats it
            list.add(m);
            if (u == viewer) mine = m;
        }
        if (mine == null) {
            mine = new LinkedHashMap<>();
            mine.put("rank", 0);
            mine.put("user_idx", viewer.idx);
            mine.put("user_nickname", viewer.nickname);
            mine.put("user_id", viewer.id);
            mine.put("total_score", 0);
            mine.put("last_play_date", 0);
            mine.put("user_profile_img", viewer.profileImg);
        }
        // the game list reads the turn of the user's rank with it
        mine.put("turn", info.get("turn"));
        mine.put("start_timestamp", start);
        mine.put("end_timestamp", start + 7 * 86400);
        out.put("rank_info", info);
        out.put("my_rank", mine);
        out.put("rank_user_list", list);
        return out;
    }

    private void adApi() {
        on("ad/get_my_ad_info", (r, o) -> {
            User u = me(r);
            Map<String, Object> m = new LinkedHashMap<>();
            long mine = feeds.values().stream().filter(f -> f.user == u.idx && !f.deleted).count();
            m.put("total_ad_count", String.valueOf(mine));
            // no ad view pays its ad's owner, so the profit stays 0
            m.put("total_snac", "0");
            m.put("total_view_count", String.valueOf(feeds.values().stream().filter(f -> f.user == u.idx).mapToInt(f -> f.hits.size()).sum()));
            m.put("total_my_ad_view_count", String.valueOf(feeds.values().stream().filter(f -> f.user == u.idx).mapToInt(f -> f.adViews.size()).sum()));
            o.put("ad_info", m);
        });
        on("ad/get_my_ad_info_list", (r, o) -> {
            User u = me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            // period "month" keeps the ads of the last 30 days (any other, all); order "popular" puts the most viewed first
            long since = r.s("period").equals("month") ? now() - 30 * 86400L : Long.MIN_VALUE;
            List<Feed> ads = newestFirst(feeds.values(), f -> f.user == u.idx && !f.deleted && f.ts >= since);
            if (r.s("order").equals("popular")) ads.sort((a, b) -> b.hits.size() - a.hits.size());
            for (Feed f : page(r, ads, f -> f.idx)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("feed_idx", f.idx);
                m.put("content", f.content);
                m.put("content_pure", f.content);
                m.put("reg_date", date(f.ts));
                m.put("reg_timestamp", f.ts);
                m.put("view_count", String.valueOf(f.hits.size()));
                list.add(m);
            }
            o.put("ad_info_list", list);
        });
        on("ad/register_video_view", (r, o) -> {
            Feed f = feed(r.i("feed_idx"));
            f.hits.add(me(r).idx);
            f.adViews.add(r.s("ad_file_idx"));
        });
    }

    private void userAddressApi() {
        on("useraddress/user_address_init", (r, o) -> {
            User u = me(r);
            u.addressBook.clear();
            Object parsed = r.has("user_address") ? Json.read(r.s("user_address")) : new ArrayList<>();
            if (parsed instanceof List) {
                for (Object item : (List<?>) parsed) {
                    if (!(item instanceof Map)) continue;
                    Map<String, Object> m = new LinkedHashMap<>();
                    Map<?, ?> in = (Map<?, ?>) item;
                    m.put("tel_idx", String.valueOf(next()));
                    m.put("name", String.valueOf(in.get("name")));
                    m.put("tel", String.valueOf(in.containsKey("tel") ? in.get("tel") : in.get("user_tel")));
                    u.addressBook.add(m);
                }
            }
            o.put("user_address", u.addressBook);
        });
        on("useraddress/user_address_update", (r, o) -> me(r));
        on("useraddress/user_address_info", (r, o) -> o.put("user_address", me(r).addressBook));
        on("useraddress/recommend_friend", (r, o) -> {
            User u = me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> entry : u.addressBook) {
                for (User x : users.values()) {
                    if (x.left || x == u || !x.tel.equals(entry.get("tel"))) continue;
                    Map<String, Object> m = userJson(x, u);
                    m.put("name", entry.get("name"));
                    list.add(m);
                }
            }
            o.put("recommend_friend", list);
        });
        on("useraddress/register_friend", (r, o) -> {
            User u = me(r);
            User f = user(r.i("friend_idx"));
            u.friends.add(f.idx);
            if (r.has("name")) u.nickFor.put(f.idx, r.s("name"));
        });
    }

    private void notificationApi() {
        on("notification/set_fcm_info", (r, o) -> me(r).fcmToken = r.s("token"));
        on("notification/send_notification", (r, o) -> me(r));
        on("notification/send_topic_notification", (r, o) -> me(r));
        on("notification/send_multi_notification", (r, o) -> {
            // code is the kind of push; it goes to the staff member named, or else to the room's other members
            User u = me(r);
            Room room = room(r.i("chat_room_idx"));
            Collection<Integer> to = r.i("staff_user_idx") > 0 ? List.of(user(r.i("staff_user_idx")).idx) : room.members.keySet();
            // pushes to a room and read receipts stay out of the alarm history, as FCMMessagingService keeps them
            if (r.s("launch").equals("room") || r.s("launch").equals("talk_read")) return;
            for (int idx : to) if (idx != u.idx) alarm(idx, r.s("code"), u, r.s("launch"), r.i("idx"), r.s("msg"));
        });
    }
}
