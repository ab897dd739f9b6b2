// Stand-in for the app server's command handlers and their state (accounts, sessions, users, follows,
// songs, works, comments, likes, favourites, gifts, balances, rooms, families, messages), in memory.
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public final class Api {
    public static final int BAD_TOKEN = 205001, WRONG_PASSWORD = 205002, WRONG_CODE = 205003, NO_USER = 205004,
            ACCOUNT_EXISTS = 205043, ACCOUNT_ILLEGAL = 205041, PASSWORD_LENGTH = 205042, NO_WORK = 204008,
            NO_MELODY = 204026, NO_COMMENT = 204009, ALREADY_COLLECTED = 207002, NO_BALANCE = 215002,
            NO_ROOM = 206001, ROOM_PASSWORD = 206002, NO_FAMILY = 208001, IN_FAMILY = 208002, NO_FILE = 209001,
            NOT_ALLOWED = 403, UNKNOWN_CMD = 404;
    /** Commands (besides the "_" ones) a caller may send without a session. */
    private static final Set<String> OPEN = Set.of("plugin.getConfig", "admob.getCacheAdList", "melody.recommend",
            "melody.downloadReport", "melody.updateDownloadMelody");

    final String base;
    private final int imPort;
    private final AtomicLong ids = new AtomicLong(5000);
    final Map<String, Handler> handlers = new HashMap<>();
    /** The chat connection, which carries notices (follows, comments, gifts) to users. */
    ImBridge im;

    final Map<Integer, Map<String, Object>> users = new ConcurrentHashMap<>();
    private final Map<String, Integer> logins = new ConcurrentHashMap<>();
    private final Map<Integer, String> passwords = new ConcurrentHashMap<>();
    final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> phoneCodes = new ConcurrentHashMap<>();
    private final Map<Integer, Set<Integer>> focus = new ConcurrentHashMap<>();
    private final Map<Integer, Set<Integer>> black = new ConcurrentHashMap<>();
    private final Map<Integer, Map<String, Object>> melodies = new ConcurrentHashMap<>();
    final Map<Long, Map<String, Object>> works = new ConcurrentHashMap<>();
    private final Map<Long, Map<String, Object>> comments = new ConcurrentHashMap<>();
    private final Map<Long, Set<Integer>> praises = new ConcurrentHashMap<>();
    private final Map<Integer, Set<Long>> collects = new ConcurrentHashMap<>();
    private final Map<Long, List<Map<String, Object>>> gains = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> gifts = new ArrayList<>();
    private final Map<Integer, Map<Integer, Integer>> giftStock = new ConcurrentHashMap<>();
    private final Map<Integer, List<Map<String, Object>>> wallet = new ConcurrentHashMap<>();
    final Map<Integer, Map<String, Object>> rooms = new ConcurrentHashMap<>();
    /** Room red packets by id: {info, shares (coins still to take), opened (uid -> coins)}. */
    final Map<Integer, Map<String, Object>> packets = new ConcurrentHashMap<>();
    /** Room votes by room: {id, roomId, uid, nick, head, title, users [{uid, nick, head, vote}]}. */
    final Map<Integer, List<Map<String, Object>>> votes = new ConcurrentHashMap<>();
    private final Map<Integer, Set<Integer>> roomFans = new ConcurrentHashMap<>();
    private final Map<Integer, Set<Integer>> roomBlack = new ConcurrentHashMap<>();
    private final Map<Integer, Map<String, Object>> families = new ConcurrentHashMap<>();
    private final Map<Integer, List<Map<String, Object>>> applies = new ConcurrentHashMap<>();
    private final Map<Integer, List<Map<String, Object>>> groups = new ConcurrentHashMap<>();
    private final Map<Integer, Map<Integer, Integer>> friendGroup = new ConcurrentHashMap<>();
    private final Map<Integer, Map<Integer, String>> remarks = new ConcurrentHashMap<>();
    private final Map<Integer, List<Map<String, Object>>> photos = new ConcurrentHashMap<>();
    private final Map<Integer, List<Map<String, Object>>> sheets = new ConcurrentHashMap<>();
    final List<Map<String, Object>> products = new ArrayList<>();
    /** The store products that recharge coins: {id, type ("bean" or "point"), coins, amount, currency}. */
    final List<Map<String, Object>> recharges = new ArrayList<>();
    /** Family sizes by member limit: {price (gold), roomUsers (the people cap of the family's room)}. */
    final Map<Integer, Map<String, Object>> familySizes = new LinkedHashMap<>();
    /** The sound effects a KTV room's presenter plays: {id, name, icon, url}. */
    final List<Map<String, Object>> effects = new ArrayList<>();
    /** The running event: {issue, votes (a user's votes), judgeNum (works a user rates)}; its votes by work: work -> voters. */
    final Map<String, Object> event = new LinkedHashMap<>();
    final Map<Long, List<Integer>> eventVotes = new ConcurrentHashMap<>();
    private final Map<Integer, List<Map<String, Object>>> accessories = new ConcurrentHashMap<>();
    final Map<Long, Map<Integer, Integer>> judges = new ConcurrentHashMap<>();
    private final Map<Integer, List<Map<String, Object>>> adRecords = new ConcurrentHashMap<>();
    final List<Map<String, Object>> contracts = new ArrayList<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    /** Home banners and rank tiles, seeded. */
    final List<Map<String, Object>> banners = new ArrayList<>(), rankTabs = new ArrayList<>();
    /** Feed entries (shares): {id, type, uid, song, comment, createAt}, newest last. */
    final List<Map<String, Object>> dynamics = new ArrayList<>();
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();

    interface Handler {
        Object handle(Req r);
    }

    /** An error reply: {code, message}. */
    public static final class Fail extends RuntimeException {
        final int code;
        final Map<String, Object> more;

        Fail(int code, String message) {
            this(code, message, Map.of());
        }

        /** An error reply that carries more fields beside code and message. */
        Fail(int code, String message, Map<String, Object> more) {
            super(message);
            this.code = code;
            this.more = more;
        }
    }

    /** One decoded request: its parameters, the caller's uid (0 = none) and uploaded files. */
    final class Req {
        final Map<String, String> p;
        final int uid;
        final Map<String, byte[]> files;
        final Map<String, String> names;

        Req(Map<String, String> p, int uid, Map<String, byte[]> files, Map<String, String> names) {
            this.p = p;
            this.uid = uid;
            this.files = files;
            this.names = names;
        }

        String s(String... keys) {
            for (String k : keys) if (p.get(k) != null && !p.get(k).isEmpty()) return p.get(k);
            return "";
        }

        long l(String... keys) {
            String v = s(keys);
            try {
                return v.isEmpty() ? 0 : Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int i(String... keys) {
            return (int) l(keys);
        }

        int me() {
            if (uid == 0) throw new Fail(BAD_TOKEN, "please log in");
            return uid;
        }

        /** Stores the uploaded file of field name and returns its URL, or "" when none was sent. */
        String save(String field) {
            byte[] b = files.get(field);
            if (b == null) return "";
            String n = names.getOrDefault(field, field).replaceAll("[^A-Za-z0-9._-]", "_");
            String path = "up/" + ids.incrementAndGet() + "/" + n;
            stored.put(path, b);
            return base + "/files/" + path;
        }
    }

    Api(String base, int imPort) {
        this.base = base;
        this.imPort = imPort;
        Handlers.register(this);
        seed();
    }

    void on(String cmd, Handler h) {
        handlers.put(cmd, h);
    }

    Map<String, Object> call(Map<String, String> p, Map<String, byte[]> files, Map<String, String> names) {
        String cmd = p.getOrDefault("cmd", "");
        try {
            Handler h = handlers.get(cmd);
            if (h == null) throw new Fail(UNKNOWN_CMD, "unknown command " + cmd);
            String token = p.get("token");
            Integer uid = token == null ? null : tokens.get(token);
            boolean open = cmd.contains("._") || OPEN.contains(cmd);
            if (!open && uid == null) throw new Fail(BAD_TOKEN, "please log in");
            Object out = h.handle(new Req(p, uid == null ? 0 : uid, files, names));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", 0);
            if (out instanceof Top) {
                reply.putAll((Top) out);
            } else if (out != null) {
                reply.put("data", out);
            }
            return reply;
        } catch (Fail f) {
            Map<String, Object> e = m("code", f.code, "message", f.getMessage());
            e.putAll(f.more);
            return e;
        }
    }

    /** Writes the state (uploads included, the media made on demand left out) to dir/state.bin. */
    synchronized void save(File dir) throws IOException, IllegalAccessException {
        Map<String, Object> state = new HashMap<>();
        for (Field f : Api.class.getDeclaredFields()) {
            Object v = Modifier.isStatic(f.getModifiers()) || f.getName().equals("handlers") ? null : f.get(this);
            if (v instanceof Map || v instanceof List) state.put(f.getName(), v);
        }
        Map<String, byte[]> up = new HashMap<>(stored);
        up.keySet().removeIf(k -> !k.startsWith("up/"));
        state.put("stored", up);
        state.put("ids", ids.get());
        Files.createDirectories(dir.toPath());
        try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(new File(dir, "state.bin")))) {
            o.writeObject(state);
        }
    }

    /** Replaces the state with the one save() wrote to dir, if any. */
    @SuppressWarnings("unchecked")
    synchronized void load(File dir) throws IOException, ReflectiveOperationException {
        File file = new File(dir, "state.bin");
        if (!file.exists()) return;
        Map<String, Object> state;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            state = (Map<String, Object>) in.readObject();
        }
        for (Field f : Api.class.getDeclaredFields()) {
            Object v = state.get(f.getName());
            if (v instanceof Map) {
                ((Map<Object, Object>) f.get(this)).clear();
                ((Map<Object, Object>) f.get(this)).putAll((Map<Object, Object>) v);
            } else if (v instanceof List) {
                ((List<Object>) f.get(this)).clear();
                ((List<Object>) f.get(this)).addAll((List<Object>) v);
            }
        }
        ids.set((Long) state.get("ids"));
    }

    byte[] file(String path) {
        byte[] b = stored.get(path);
        if (b != null) return b;
        String[] s = path.split("/");
        try {
            if (s.length == 3 && s[0].equals("m")) {
                int id = Integer.parseInt(s[1]);
                if (!melodies.containsKey(id)) return null;
                switch (s[2]) {
                    case "music.wav": b = Media.wav(id, false); break;
                    case "original.wav": b = Media.wav(id, true); break;
                    case "lyric.lrc": b = Media.lyric(id).getBytes(StandardCharsets.UTF_8); break;
                    case "pitch.mel": b = Media.mel(id).getBytes(StandardCharsets.UTF_8); break;
                    case "icon.png": b = Media.png(id); break;
                    default: return null;
                }
            } else if (s.length == 2 && s[0].equals("img")) {
                b = Media.png(s[1].hashCode());
            } else if (s.length == 2 && s[0].equals("fx")) {
                b = Media.wav(Integer.parseInt(s[1].replace(".wav", "")), false);
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        stored.put(path, b);
        return b;
    }

    /** The picture of a user: an uploaded head, else one made from the uid. */
    byte[] avatar(String uid) {
        Map<String, Object> u = uid.isEmpty() ? null : users.get(Integer.parseInt(uid));
        if (u == null) return null;
        String head = String.valueOf(u.get("head"));
        int at = head.indexOf("/files/");
        return at < 0 ? null : file(head.substring(at + 7));
    }

    // ---- state helpers ----

    /** A reply whose fields sit at the top level, next to "code" (other replies go under "data"). */
    static final class Top extends LinkedHashMap<String, Object> {
        private static final long serialVersionUID = 1L;
    }

    static Top top(Object... kv) {
        Top t = new Top();
        t.putAll(m(kv));
        return t;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    String img(String name) {
        return base + "/files/img/" + name + ".png";
    }

    Map<String, Object> user(int uid) {
        Map<String, Object> u = users.get(uid);
        if (u == null) throw new Fail(NO_USER, "no such user " + uid);
        return u;
    }

    int newUser(String nick) {
        int uid = (int) nextId();
        users.put(uid, m("uid", uid, "nickname", nick, "head", img("head" + uid), "sex", 0, "sign", "",
                "area", "", "birth", "", "level", 1, "bean", 500, "point", 100, "family", 0, "status", 1,
                "seeDynamic", 1));
        groups.put(uid, new ArrayList<>(List.of(m("group", 0, "name", "Friends"))));
        return uid;
    }

    String session(int uid) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, uid);
        return t;
    }

    Set<Integer> focusOf(int uid) {
        return focus.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    Set<Integer> blackOf(int uid) {
        return black.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    List<Integer> fansOf(int uid) {
        return focus.entrySet().stream().filter(e -> e.getValue().contains(uid)).map(Map.Entry::getKey)
                .sorted().collect(Collectors.toList());
    }

    /** UserInfo as the app reads it, seen by viewer. */
    Map<String, Object> userInfo(int uid, int viewer) {
        Map<String, Object> u = new LinkedHashMap<>(user(uid));
        u.put("fanNum", fansOf(uid).size());
        u.put("focusNum", focusOf(uid).size());
        u.put("songNum", worksOf(uid).size());
        u.put("isFan", viewer != 0 && focusOf(viewer).contains(uid));
        // The follow relation as the app's follow and fan lists read it: 1 the viewer follows them, 2 they follow the viewer, 3 both.
        u.put("fanType", viewer == 0 ? 0 : (focusOf(viewer).contains(uid) ? 1 : 0) | (focusOf(uid).contains(viewer) ? 2 : 0));
        u.put("inBlackList", viewer != 0 && blackOf(viewer).contains(uid));
        u.put("photoWall", photos.getOrDefault(uid, List.of()));
        long now = System.currentTimeMillis() / 1000;
        // The frame the user wears (shown, not run out).
        accessories.getOrDefault(uid, List.of()).stream().filter(x -> x.get("type").equals(1) && ((Number) x.get("show")).longValue() > 0
                && (Long) x.get("endTime") > now).findFirst().ifPresent(x -> u.put("avatarBox", x));
        String remark = remarks.getOrDefault(viewer, Map.of()).get(uid);
        if (remark != null) u.put("remark", remark);
        return u;
    }

    List<Map<String, Object>> userList(Collection<Integer> uids, int viewer) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (int uid : uids) if (users.containsKey(uid)) l.add(userInfo(uid, viewer));
        return l;
    }

    Map<String, Object> melody(int id) {
        Map<String, Object> s = melodies.get(id);
        if (s == null) throw new Fail(NO_MELODY, "no such song " + id);
        return s;
    }

    Collection<Map<String, Object>> allMelodies() {
        List<Map<String, Object>> l = new ArrayList<>(melodies.values());
        l.sort(Comparator.comparingInt(s -> (Integer) s.get("id")));
        return l;
    }

    Map<String, Object> work(long id) {
        Map<String, Object> w = works.get(id);
        if (w == null || Boolean.TRUE.equals(w.get("isDel"))) throw new Fail(NO_WORK, "no such work " + id);
        return w;
    }

    List<Map<String, Object>> worksOf(int uid) {
        return works.values().stream().filter(w -> ((Integer) w.get("uid")) == uid && !Boolean.TRUE.equals(w.get("isDel")))
                .sorted(Comparator.comparingLong(w -> -(Long) w.get("id"))).collect(Collectors.toList());
    }

    /** SongSummary as the app reads it, with live counts. */
    Map<String, Object> summary(Map<String, Object> w) {
        Map<String, Object> s = new LinkedHashMap<>(w);
        long id = (Long) w.get("id");
        int uid = (Integer) w.get("uid");
        Map<String, Object> u = users.get(uid);
        s.put("nick", u == null ? "" : u.get("nickname"));
        s.put("nickname", s.get("nick"));
        s.put("head", u == null ? "" : u.get("head"));
        s.put("praiseCount", praises.getOrDefault(id, Set.of()).size());
        s.put("commentCount", comments.values().stream().filter(c -> c.get("songId").equals(id)).count());
        s.put("giftCount", gains.getOrDefault(id, List.of()).stream().mapToInt(g -> (Integer) g.get("qty")).sum());
        Map<String, Object> packet = workPacket(id);
        s.put("hasPacket", packet != null);
        if (packet != null) s.put("packetNum", ((List<?>) packet.get("shares")).size());
        return s;
    }

    List<Map<String, Object>> summaries(Collection<Map<String, Object>> ws) {
        return ws.stream().map(this::summary).collect(Collectors.toList());
    }

    /** Whether viewer may see a work: public (showType 0), the singer's own, or for the singer's friends (showType 2). */
    boolean visible(Map<String, Object> w, int viewer) {
        int uid = (Integer) w.get("uid");
        return w.get("showType").equals(0) || uid == viewer || w.get("showType").equals(2) && friendsOf(uid).contains(viewer);
    }

    /** The works everyone may see (public ones), newest first. */
    List<Map<String, Object>> liveWorks() {
        return works.values().stream().filter(w -> !Boolean.TRUE.equals(w.get("isDel")) && w.get("showType").equals(0))
                .sorted(Comparator.comparingLong(w -> -(Long) w.get("id"))).collect(Collectors.toList());
    }

    /** The red packet of a work, or null: a packet whose info names the work's id as "songId". */
    @SuppressWarnings("unchecked")
    Map<String, Object> workPacket(long song) {
        return packets.values().stream().filter(p -> Long.valueOf(song).equals(((Map<String, Object>) p.get("info")).get("songId")))
                .findFirst().orElse(null);
    }

    static <T> List<T> page(List<T> all, Req r) {
        int qty = r.i("qty");
        if (qty <= 0) qty = 20;
        int from = r.p.containsKey("start") ? r.i("start") : r.i("page") * qty;
        if (from >= all.size() || from < 0) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + qty)));
    }

    Map<Long, Map<String, Object>> comments() {
        return comments;
    }

    /** The work a request names ("song" or "id"), which must exist. */
    long id(Req r) {
        long id = r.l("song", "id", "songId");
        work(id);
        return id;
    }

    Map<String, Object> comment(long id) {
        Map<String, Object> c = comments.get(id);
        if (c == null) throw new Fail(NO_COMMENT, "no such comment " + id);
        return c;
    }

    List<Map<String, Object>> commentsOf(long song) {
        return comments.values().stream().filter(c -> c.get("songId").equals(song))
                .sorted(Comparator.comparingLong(c -> -(Long) c.get("id"))).collect(Collectors.toList());
    }

    Set<Integer> praisesOf(long song) {
        return praises.computeIfAbsent(song, k -> ConcurrentHashMap.newKeySet());
    }

    Set<Long> collectsOf(int uid) {
        return collects.computeIfAbsent(uid, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    List<Map<String, Object>> gainsOf(long song) {
        return gains.computeIfAbsent(song, k -> new ArrayList<>());
    }

    List<Map<String, Object>> gifts() {
        return gifts;
    }

    Map<Integer, Integer> stockOf(int uid) {
        return giftStock.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
    }

    /** Changes a balance ("bean" or "point") by delta; fails when it would go below zero. */
    synchronized void pay(int uid, String coin, int delta, String what) {
        Map<String, Object> u = user(uid);
        int now = (Integer) u.get(coin);
        if (now + delta < 0) throw new Fail(NO_BALANCE, "not enough " + coin);
        u.put(coin, now + delta);
        // "wallet" is the record list the app asks for (2 gold, 3 diamonds); "type" what the row shows (1 gain, 2 gift, 0 other).
        wallet.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, m("id", nextId(), "wallet", coin.equals("bean") ? 2 : 3,
                "type", delta > 0 ? 1 : what.startsWith("send ") ? 2 : 0, "item", m("value", Math.abs(delta), "unit", coin.equals("bean") ? "gold" : "diamonds"),
                "text", what, "time", System.currentTimeMillis() / 1000));
    }

    List<Map<String, Object>> walletOf(int uid) {
        return wallet.getOrDefault(uid, List.of());
    }

    Map<String, Object> room(int id) {
        Map<String, Object> r = rooms.get(id);
        if (r == null) throw new Fail(NO_ROOM, "no such room " + id);
        return r;
    }

    Set<Integer> roomFansOf(int room) {
        return roomFans.computeIfAbsent(room, k -> ConcurrentHashMap.newKeySet());
    }

    Set<Integer> roomBlackOf(int room) {
        return roomBlack.computeIfAbsent(room, k -> ConcurrentHashMap.newKeySet());
    }

    Map<String, Object> roomInfo(int id, int viewer) {
        Map<String, Object> r = new LinkedHashMap<>(room(id));
        r.put("focus", viewer != 0 && roomFansOf(id).contains(viewer) ? 1 : 0);
        r.put("needPwd", String.valueOf(r.getOrDefault("pwd", "")).isEmpty() ? 0 : 1);
        r.remove("pwd");
        Map<String, Object> o = users.get((Integer) r.get("owner"));
        r.put("ownerName", o == null ? "" : o.get("nickname"));
        return r;
    }

    Map<String, Object> family(int id) {
        Map<String, Object> f = families.get(id);
        if (f == null) throw new Fail(NO_FAMILY, "no such family " + id);
        return f;
    }

    Map<Integer, Map<String, Object>> familiesMap() {
        return families;
    }

    Collection<Map<String, Object>> families() {
        return families.values();
    }

    List<Map<String, Object>> appliesOf(int family) {
        return applies.computeIfAbsent(family, k -> new ArrayList<>());
    }

    List<Map<String, Object>> groupsOf(int uid) {
        return groups.computeIfAbsent(uid, k -> new ArrayList<>(List.of(m("group", 0, "name", "Friends"))));
    }

    Map<Integer, Integer> friendGroupOf(int uid) {
        return friendGroup.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
    }

    Map<Integer, String> remarksOf(int uid) {
        return remarks.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
    }

    List<Map<String, Object>> photosOf(int uid) {
        return photos.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    List<Map<String, Object>> sheetsOf(int uid) {
        return sheets.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    List<Map<String, Object>> accessoriesOf(int uid) {
        return accessories.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    List<Map<String, Object>> adRecordsOf(int uid) {
        return adRecords.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** Friends = mutual follows. */
    List<Integer> friendsOf(int uid) {
        return focusOf(uid).stream().filter(f -> focusOf(f).contains(uid)).sorted().collect(Collectors.toList());
    }

    // ---- accounts ----

    /** Account login key: "acct:name", "phone:area-number", "fb:token"... */
    Integer login(String key) {
        return logins.get(key);
    }

    int register(String key, String nick, String password) {
        synchronized (logins) {
            if (logins.containsKey(key)) throw new Fail(ACCOUNT_EXISTS, "account exists");
            int uid = newUser(nick);
            logins.put(key, uid);
            if (password != null) passwords.put(uid, password);
            return uid;
        }
    }

    boolean passwordMatches(int uid, String password) {
        return password != null && password.equals(passwords.get(uid));
    }

    boolean hasPassword(int uid) {
        return passwords.containsKey(uid);
    }

    void setPassword(int uid, String password) {
        passwords.put(uid, password);
    }

    /** Makes and sets a new password for an account, as the mail would send it; tests read it with password(). */
    void resetPassword(String account, int uid) {
        String password = String.format("%08d", (int) (Math.random() * 100_000_000));
        setPassword(uid, password);
        System.out.println("stand-in server: new password for " + account + " is " + password);
    }

    public String password(String account) {
        return passwords.get(logins.get("acct:" + account));
    }

    /** Makes and keeps a one-time login code for a phone; tests read it with phoneCode(). */
    String sendCode(String phoneKey) {
        String code = String.format("%06d", (int) (Math.random() * 1_000_000));
        phoneCodes.put(phoneKey, code);
        System.out.println("stand-in server: login code for " + phoneKey + " is " + code);
        return code;
    }

    public String phoneCode(String area, String phone) {
        return phoneCodes.get(area + "-" + phone);
    }

    boolean takeCode(String phoneKey, String code) {
        return code != null && phoneCodes.remove(phoneKey, code);
    }

    static String unbase64(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    int imPort() {
        return imPort;
    }

    // ---- seed ----

    private void seed() {
        String[][] songs = {{"Morning Road", "Local Band"}, {"Blue Harbor", "Local Band"}, {"Paper Lanterns", "Test Trio"},
                {"Quiet Engine", "Test Trio"}, {"Northern Steps", "Sample Choir"}, {"Window Rain", "Sample Choir"},
                {"Copper Moon", "Stand-in Duo"}, {"Open Field", "Stand-in Duo"}};
        int n = 0;
        for (String[] s : songs) {
            int id = 101 + n++;
            String f = base + "/files/m/" + id + "/";
            String mb = String.format(java.util.Locale.ROOT, "%.2f", (44 + Media.RATE * 2L * Media.lengthMs(id) / 1000) / 1048576.0);
            melodies.put(id, m("id", id, "name", s[0], "artist", s[1], "icon", f + "icon.png", "music", f + "music.wav",
                    "original", f + "original.wav", "mp3", f + "original.wav", "lyric", f + "lyric.lrc", "mel", f + "pitch.mel",
                    "ktvMv", "", "size", mb,
                    "singCount", String.valueOf(10 * (9 - n)), "isChorus", 0, "haveChorus", false, "isNew", true,
                    "newMusic", f + "music.wav", "newLyric", f + "lyric.lrc", "newMel", f + "pitch.mel",
                    "newSize", mb, "dataType", 0, "uid", 0, "time", System.currentTimeMillis() / 1000 - (108 - id) * 86400L));
        }
        gifts.add(m("id", 1, "name", "Rose", "price", 10, "qty", 0, "icon", "gift1.png", "type", 0, "description", "a rose",
                "isBig", 0, "weight", 1, "giftType", 0, "fileResource", ""));
        gifts.add(m("id", 2, "name", "Mic", "price", 50, "qty", 0, "icon", "gift2.png", "type", 0, "description", "a golden mic",
                "isBig", 0, "weight", 2, "giftType", 0, "fileResource", ""));
        gifts.add(m("id", 3, "name", "Crown", "price", 200, "qty", 0, "icon", "gift3.png", "type", 1, "description", "a crown",
                "isBig", 1, "weight", 3, "giftType", 0, "fileResource", ""));
        products.add(m("id", 1, "type", 1, "title", "Golden Frame", "subtitle", "an avatar frame for 30 days", "sold", 0,
                "configs", List.of(m("id", 11, "name", "30 days", "price", 120, "priceType", 1, "desc", "")),
                "pictures", List.of(img("frame1")), "accessory", m("id", 1, "type", 1, "name", "Golden Frame", "url", img("frame1"), "days", 30)));
        products.add(m("id", 2, "type", 2, "title", "Star Box", "subtitle", "a chat box for 7 days", "sold", 0,
                "configs", List.of(m("id", 21, "name", "7 days", "price", 30, "priceType", 0, "desc", "")),
                "pictures", List.of(img("box2")), "accessory", m("id", 2, "type", 2, "name", "Star Box", "url", img("box2"), "days", 7)));
        recharges.add(m("id", "points_100", "type", "point", "coins", "100", "amount", "0.99", "currency", "USD"));
        recharges.add(m("id", "points_550", "type", "point", "coins", "550", "amount", "4.99", "currency", "USD"));
        for (int[] size : new int[][]{{20, 50, 100}, {50, 100, 200}, {100, 200, 300}, {250, 500, 400}, {300, 600, 600}, {350, 700, 800},
                {400, 800, 1600}, {450, 900, 3200}}) familySizes.put(size[0], m("roomUsers", size[1], "price", size[2]));
        for (String fx : new String[]{"Applause", "Cheers", "Drum roll"})
            effects.add(m("id", effects.size() + 1, "name", fx, "icon", img("fx-" + fx.hashCode()), "url", base + "/files/fx/" + Math.abs(fx.hashCode()) + ".wav"));
        event.putAll(m("issue", 1, "votes", 3, "judgeNum", 5));
        int aria = register("acct:aria", "Aria", "aria-pass");
        int bo = register("acct:bo", "Bo", "bo-pass");
        focusOf(aria).add(bo);
        long[] seeded = new long[4];
        for (int k = 0; k < 4; k++) {
            int singer = k % 2 == 0 ? aria : bo;
            seeded[k] = addWork(singer, 101 + k, (String) melodies.get(101 + k).get("name"), "first take",
                    (String) melodies.get(101 + k).get("original"), 0, 0);
            // Their listens, likes and gifts.
            works.get(seeded[k]).put("listen", new int[]{10, 3, 40, 25}[k]);
        }
        praisesOf(seeded[0]).addAll(List.of(aria, bo));
        praisesOf(seeded[3]).add(aria);
        gainsOf(seeded[1]).add(m("uid", aria, "name", "Aria", "cost", 30, "qty", 3));
        banners.add(m("type", 0, "img", img("banner-popular"), "url", base + "/app/popular/index.html", "title", "Popular singers",
                "duration", ""));
        banners.add(m("type", 0, "img", img("banner-help"), "url", base + "/app/help/index.html", "title", "How to sing", "duration", ""));
        rankTabs.add(m("title", "Singers", "icon", img("rank-singers"), "url", base + "/app/rank/singers.html",
                "images", List.of(img("head" + aria), img("head" + bo))));
        rankTabs.add(m("title", "Gifts", "icon", img("rank-gifts"), "url", base + "/app/rank/gifts.html", "images", List.of(img("gift1"))));
        int roomId = (int) nextId();
        rooms.put(roomId, m("id", roomId, "name", "Evening Room", "icon", img("room" + roomId), "desc", "sing along",
                "owner", aria, "onlineUsers", 0, "users", 50, "pwd", "", "adminList", new ArrayList<>(), "topUsers", 200,
                "background", img("bg" + roomId), "hasPackets", false, "hasVote", false, "permit", true, "speakInterval", 0,
                "family", 0));
        int packetId = (int) nextId();
        packets.put(packetId, m("info", m("id", packetId, "songId", seeded[1], "totalCoin", 30, "topCoin", 10, "totalQty", 3, "qty", 3,
                "mess", "thanks for listening", "type", 3, "toUid", 0, "owner", m("userId", bo, "nickname", "Bo", "totalCoins", 30)),
                "shares", new ArrayList<>(List.of(10, 10, 10)), "opened", new LinkedHashMap<Integer, Integer>()));
    }

    long addWork(int uid, int melodyId, String name, String desc, String mp3, int isChorus, long chorusSource) {
        long id = nextId();
        Map<String, Object> mel = melody(melodyId);
        works.put(id, m("id", id, "melodyId", melodyId, "name", name, "uid", uid, "mp3", mp3, "lyric", mel.get("lyric"),
                "photo", mel.get("icon"), "desc", desc, "createTime", System.currentTimeMillis() / 1000, "listen", 0,
                "shareCount", 0, "isChorus", isChorus, "chorusSourceId", chorusSource, "mode", "", "length", Media.lengthMs(melodyId) / 1000,
                "startTime", 0, "endTime", Media.lengthMs(melodyId), "micVol", 1.0, "musicVol", 1.0, "eqIndex", 0, "musicPitch", 0,
                "showType", 0, "isShort", 0, "originalArtist", mel.get("artist"), "top", 0L, "isDel", false));
        return id;
    }
}
