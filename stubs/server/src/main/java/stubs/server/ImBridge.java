// Stand-in for the app server's chat and KTV room connection: the server end of the line-delimited
// JSON protocol written at the top of stubs/java/stubs/improto/ImProtoBridge.java (one JSON object per
// line, field "t" = kind).
package stubs.server;

import static stubs.server.Api.m;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class ImBridge {
    private final StandInServer server;
    private final ServerSocket socket;
    private final Thread acceptor;
    private final Map<Integer, Conn> online = new ConcurrentHashMap<>();
    private final Map<Integer, List<Map<String, Object>>> offline = new ConcurrentHashMap<>();
    /** roomId -> members; queue entries {number, uid, id, opusId, name, nick}. */
    private final Map<Integer, List<Integer>> members = new ConcurrentHashMap<>();
    private final Map<Integer, List<Map<String, Object>>> queues = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> forbidden = new ConcurrentHashMap<>();
    private final ScheduledExecutorService turns = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ktv-turns");
        t.setDaemon(true);
        return t;
    });
    private int number;

    private final class Conn {
        final Socket s;
        int uid;
        int room;
        String nick = "";

        Conn(Socket s) {
            this.s = s;
        }

        synchronized void send(Map<String, Object> line) {
            try {
                OutputStream o = s.getOutputStream();
                o.write((Json.write(line) + "\n").getBytes(StandardCharsets.UTF_8));
                o.flush();
            } catch (IOException e) {
                close();
            }
        }

        void ev(String type, Map<String, Object> data) {
            send(m("t", "ev", "type", type, "data", data));
        }

        void close() {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    ImBridge(StandInServer server, int port) throws IOException {
        this.server = server;
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptor = new Thread(this::accept, "stand-in-im");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
            acceptor.join(2000); // the port is free once the blocked accept has returned
        } catch (IOException | InterruptedException ignored) {
            // closing
        }
        for (Conn c : online.values()) c.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Conn c = new Conn(socket.accept());
                Thread t = new Thread(() -> serve(c), "stand-in-im-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Conn c) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.s.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isBlank()) continue;
                @SuppressWarnings("unchecked")
                Map<String, Object> msg = (Map<String, Object>) Json.parse(line);
                synchronized (this) {
                    handle(c, msg);
                }
            }
        } catch (IOException | RuntimeException e) {
            // connection ends
        } finally {
            synchronized (this) {
                leave(c);
                if (c.uid != 0) online.remove(c.uid, c);
            }
            c.close();
        }
    }

    private void handle(Conn c, Map<String, Object> msg) {
        String t = String.valueOf(msg.get("t"));
        Api api = server.api;
        if (t.equals("login")) {
            Integer uid = api.tokens.get(String.valueOf(msg.get("token")));
            if (uid == null || msg.get("uid") != null && num(msg.get("uid")) != uid) {
                c.ev("im::onLoginFailed", m("code", Api.BAD_TOKEN, "msg", "bad token"));
                return;
            }
            c.uid = uid;
            c.nick = String.valueOf(api.users.get(uid).get("nickname"));
            Conn old = online.put(uid, c);
            if (old != null && old != c) old.close();
            c.ev("im::onLogined", m("uid", uid));
            List<Map<String, Object>> pending = offline.remove(uid);
            if (pending != null) for (Map<String, Object> p : pending) c.send(p);
            return;
        }
        if (c.uid == 0) return;
        switch (t) {
            case "cmd":
                command(c, String.valueOf(msg.get("cmd")), msg.get("args"));
                break;
            case "req":
                reply(c, msg);
                break;
            case "voice":
                if (c.room != 0) {
                    Map<String, Object> v = num(msg.get("playTime")) == 0
                            ? m("t", "pvoice", "uid", c.uid, "clientId", c.uid, "pcm", msg.get("pcm"))
                            : m("t", "voice", "roomId", c.room, "audioSize", msg.get("size"), "offset", 0,
                            "clientId", c.uid, "pcm", msg.get("pcm"));
                    for (int u : members.getOrDefault(c.room, List.of())) if (u != c.uid) to(u, v);
                }
                break;
            case "ping":
                c.send(m("t", "pong"));
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void command(Conn c, String cmd, Object args) {
        Map<String, Object> o = args instanceof Map ? (Map<String, Object>) args : Map.of();
        List<Object> l = args instanceof List ? (List<Object>) args : List.of();
        Api api = server.api;
        switch (cmd) {
            case "logout":
                leave(c);
                online.remove(c.uid, c);
                break;
            case "im::setNick":
                c.nick = String.valueOf(o.getOrDefault("nick", c.nick));
                break;
            case "im::sendMessage": {
                int to = num(o.get("toUid"));
                int result = !api.users.containsKey(to) ? Api.NO_USER
                        : api.blackOf(to).contains(c.uid) ? Api.NOT_ALLOWED : 0;
                if (result == 0) {
                    Map<String, Object> chat = m("fromUid", c.uid, "fromNick", c.nick, "time", System.currentTimeMillis(),
                            "type", o.get("type"), "msg", o.get("msg"));
                    toOrLater(to, m("t", "ev", "type", "im::onChatMessage", "data", chat));
                }
                c.ev("im::onSendResult", m("toUid", to, "time", o.get("time"), "result", result));
                break;
            }
            case "kara::joinRoom": {
                int room = num(arg(l, 0));
                Map<String, Object> info = api.rooms.get(room);
                int result = info == null ? Api.NO_ROOM
                        : !String.valueOf(info.getOrDefault("pwd", "")).isEmpty() && !info.get("pwd").equals(str(arg(l, 1)))
                        && (Integer) info.get("owner") != c.uid ? Api.ROOM_PASSWORD
                        : api.roomBlackOf(room).contains(c.uid) ? Api.NOT_ALLOWED : 0;
                if (result != 0) {
                    c.ev("kara::onJoinRoom", m("roomId", room, "result", result));
                    break;
                }
                leave(c);
                c.room = room;
                List<Integer> ms = members.computeIfAbsent(room, k -> new CopyOnWriteArrayList<>());
                ms.add(c.uid);
                info.put("onlineUsers", ms.size());
                c.ev("kara::onJoinRoom", m("roomId", room, "result", 0, "users", ms, "queue", queue(room),
                        "forbid", Boolean.TRUE.equals(forbidden.get(room))));
                if (!queue(room).isEmpty()) c.ev("kara::onUpdateSongInfo", songInfo(queue(room).get(0)));
                toRoom(room, c.uid, "kara::onUserEnter", m("roomId", room, "uid", c.uid, "nick", c.nick));
                toRoom(room, 0, "kara::onOnlineUsersChanged", m("roomId", room, "count", ms.size()));
                break;
            }
            case "kara::connect":
                c.ev("kara::onConnected", m());
                break;
            case "kara::leaveRoom":
                leave(c);
                break;
            case "kara::changeQueue": {
                List<Map<String, Object>> q = queue(c.room);
                int n = num(arg(l, 0)), pos = num(arg(l, 1));
                q.stream().filter(e -> num(e.get("number")) == n).findFirst().ifPresent(e -> {
                    q.remove(e);
                    q.add(Math.max(1, Math.min(pos, q.size())), e);
                    toRoom(c.room, 0, "kara::onUpdateQueue", m("roomId", c.room, "queue", q));
                });
                break;
            }
            case "kara::joinQueue": {
                // args: [seconds, opusId, song JSON {id, name, lyric, isChorus, nick}]
                if (c.room == 0) break;
                if (Boolean.TRUE.equals(forbidden.get(c.room))) {
                    c.ev("kara::onQueueForbidden", m("roomId", c.room, "forbid", true));
                    break;
                }
                Object song;
                try {
                    song = Json.parse(str(arg(l, 2)));
                } catch (RuntimeException notJson) {
                    song = null;
                }
                Map<String, Object> d = song instanceof Map ? (Map<String, Object>) song : m("name", str(arg(l, 2)));
                Map<String, Object> e = m("number", ++number, "uid", c.uid, "time", num(arg(l, 0)), "id", str(d.get("id")),
                        "opusId", str(arg(l, 1)), "name", str(d.get("name")), "nick", c.nick, "isChorus", num(d.get("isChorus")),
                        "lyric", str(d.get("lyric")));
                queue(c.room).add(e);
                toRoom(c.room, 0, "kara::onUpdateQueueAdd", m("time", e.get("time"), "number", e.get("number"), "uids", String.valueOf(c.uid),
                        "data", m("id", e.get("id"), "isChorus", e.get("isChorus"), "name", e.get("name"), "lyric", e.get("lyric"), "nick", c.nick)));
                if (queue(c.room).size() == 1) presenterUp(c.room, e);
                break;
            }
            case "kara::forbidQueue": {
                if (manages(c)) {
                    forbidden.put(c.room, num(arg(l, 0)) == 1);
                    toRoom(c.room, 0, "kara::onQueueForbidden", m("roomId", c.room, "forbid", forbidden.get(c.room)));
                }
                break;
            }
            case "kara::jumpQueue": {
                List<Map<String, Object>> q = queue(c.room);
                q.stream().filter(e -> (Integer) e.get("uid") == c.uid).findFirst().ifPresent(e -> {
                    q.remove(e);
                    q.add(Math.min(1, q.size()), e);
                    toRoom(c.room, 0, "kara::onUpdateQueue", m("roomId", c.room, "queue", q));
                });
                break;
            }
            case "kara::leaveQueue":
            case "kara::giveUpPresenter": {
                List<Map<String, Object>> q = queue(c.room);
                int n = cmd.equals("kara::leaveQueue") ? num(arg(l, 0)) : -1;
                for (Map<String, Object> e : new ArrayList<>(q)) {
                    if ((Integer) e.get("uid") == c.uid && (n < 0 || num(e.get("number")) == n)) removeEntry(c.room, e);
                }
                break;
            }
            case "kara::kickUser": {
                int target = num(arg(l, 0));
                if (!manages(c)) {
                    c.ev("kara::onKickUserFailed", m("uid", target, "result", Api.NOT_ALLOWED));
                    break;
                }
                Conn t = online.get(target);
                if (t != null && t.room == c.room) {
                    t.ev("kara::onKicked", m("roomId", c.room, "by", c.uid));
                    leave(t);
                }
                break;
            }
            case "kara::muteUser": {
                // the owner or an admin bans the target's room chat; the target's app keeps the ban
                int target = num(arg(l, 0));
                Conn t = online.get(target);
                if (manages(c) && t != null && t.room == c.room) {
                    t.ev("kara::onMuted", m("roomId", c.room, "by", c.uid));
                }
                break;
            }
            case "kara::kickPresenter": {
                int target = num(arg(l, 0));
                if (!manages(c)) {
                    c.ev("kara::onKickPresenterFailed", m("uid", target, "result", 5));
                    break;
                }
                for (Map<String, Object> e : new ArrayList<>(queue(c.room))) if ((Integer) e.get("uid") == target) removeEntry(c.room, e);
                break;
            }
            case "kara::givePresenter": {
                int target = num(arg(l, 0));
                List<Map<String, Object>> q = queue(c.room);
                Map<String, Object> mine = q.isEmpty() ? null : q.get(0);
                Map<String, Object> theirs = q.stream().filter(e -> (Integer) e.get("uid") == target).findFirst().orElse(null);
                if (mine == null || (Integer) mine.get("uid") != c.uid || theirs == null) {
                    c.ev("kara::onGivePresenterFailed", m("uid", target, "result", mine == null || (Integer) mine.get("uid") != c.uid ? 1 : 2));
                    break;
                }
                q.remove(theirs);
                q.add(1, theirs);
                removeEntry(c.room, mine);
                break;
            }
            case "kara::openVote":
            case "kara::closeVote": {
                Map<String, Object> info = api.rooms.get(c.room);
                boolean admin = manages(c);
                if (cmd.equals("kara::openVote")) {
                    c.ev("kara::onOpenVote", m("code", admin ? 0 : Api.NOT_ALLOWED));
                    if (admin) {
                        info.put("hasVote", true);
                        Map<String, Object> me = api.user(c.uid);
                        List<Map<String, Object>> users = new ArrayList<>();
                        for (int u : Handlers.ids(str(arg(l, 2)))) {
                            if (api.users.containsKey(u)) users.add(m("uid", u, "nick", api.user(u).get("nickname"), "head", api.user(u).get("head"), "vote", 0));
                        }
                        int start = (int) (System.currentTimeMillis() / 1000);
                        // the app shows a vote record's id as the vote's time (seconds)
                        api.votes.computeIfAbsent(c.room, k -> new CopyOnWriteArrayList<>()).add(0, m("id", start, "roomId", c.room,
                                "uid", c.uid, "nick", me.get("nickname"), "head", me.get("head"), "title", str(arg(l, 1)), "users", users));
                        toRoom(c.room, 0, "kara::onVoteStart", m("type", 0, "startTime", start,
                                "title", str(arg(l, 1)), "uid", c.uid));
                    }
                } else if (admin) {
                    info.put("hasVote", false);
                    c.ev("kara::onCloseVote", m("roomId", c.room));
                    List<Map<String, Object>> votes = api.votes.get(c.room);
                    // the app opens the ended vote's results by this id
                    toRoom(c.room, 0, "kara::onVoteEnd", m("uid", c.uid, "result", 0, "time", votes == null ? 0 : votes.get(0).get("id")));
                }
                break;
            }
            case "kara::sendMessage":
                roomMsg(c.room, c.uid, num(arg(l, 0)), str(arg(l, 1)));
                break;
            default:
                break;
        }
    }

    private void reply(Conn c, Map<String, Object> msg) {
        String cmd = String.valueOf(msg.get("cmd"));
        Map<String, Object> detail;
        int result = 0;
        if (cmd.equals("room.init")) {
            detail = m("data", m("heartBeat", m("interval", 30), "giftBox", m("openTime", 0, "interval", 0)));
        } else if (cmd.equals("room.heartBeat")) {
            detail = m("data", m("interval", c.room == 0 ? 0 : 30));
        } else {
            result = Api.UNKNOWN_CMD;
            detail = m("message", "unknown request " + cmd);
        }
        c.send(m("t", "reply", "id", msg.get("id"), "tag", msg.get("tag"), "result", result, "detail", detail));
    }

    private List<Map<String, Object>> queue(int room) {
        return queues.computeIfAbsent(room, k -> new CopyOnWriteArrayList<>());
    }

    /** The song now sung: status 1 with its seconds, uid and {name, lyric}; status 0 when nobody sings. */
    private static Map<String, Object> songInfo(Map<String, Object> e) {
        if (e == null) return m("status", 0, "playTime", 0, "uid", 0);
        return m("status", 1, "playTime", e.get("time"), "uid", e.get("uid"),
                "song", Json.write(m("name", e.get("name"), "lyric", e.get("lyric"))));
    }

    /** e takes the mic; its turn ends after its seconds unless it left before. */
    private void presenterUp(int room, Map<String, Object> e) {
        toRoom(room, 0, "kara::onPresenterUp", m("uid", e.get("uid"), "number", e.get("number")));
        toRoom(room, 0, "kara::onUpdateSongInfo", songInfo(e));
        turns.schedule(() -> {
            List<Map<String, Object>> q = queue(room);
            if (!q.isEmpty() && q.get(0) == e) removeEntry(room, e);
        }, Math.max(1, num(e.get("time"))), TimeUnit.SECONDS);
    }

    private void removeEntry(int room, Map<String, Object> e) {
        List<Map<String, Object>> q = queue(room);
        boolean wasPresenter = !q.isEmpty() && q.get(0) == e;
        q.remove(e);
        toRoom(room, 0, "kara::onUpdateQueueRemove", m("roomId", room, "number", e.get("number"), "uid", e.get("uid")));
        if (wasPresenter) {
            toRoom(room, 0, "kara::onPresenterDown", m("uid", e.get("uid")));
            if (!q.isEmpty()) presenterUp(room, q.get(0));
            else toRoom(room, 0, "kara::onUpdateSongInfo", songInfo(null));
        }
    }

    private void leave(Conn c) {
        int room = c.room;
        if (room == 0) return;
        c.room = 0;
        for (Map<String, Object> e : new ArrayList<>(queue(room))) if ((Integer) e.get("uid") == c.uid) removeEntry(room, e);
        List<Integer> ms = members.getOrDefault(room, new ArrayList<>());
        ms.remove(Integer.valueOf(c.uid));
        Map<String, Object> info = server.api.rooms.get(room);
        if (info != null) info.put("onlineUsers", ms.size());
        toRoom(room, 0, "kara::onUserLeave", m("roomId", room, "uid", c.uid));
        toRoom(room, 0, "kara::onOnlineUsersChanged", m("roomId", room, "count", ms.size()));
    }

    /** A room chat line of the given type from uid, to everyone in the room. */
    void roomMsg(int room, int uid, int type, String msg) {
        Map<String, Object> k = m("t", "kmsg", "type", type, "uid", uid, "clientId", uid, "msg", msg);
        for (int u : members.getOrDefault(room, List.of())) to(u, k);
    }

    private void toRoom(int room, int except, String type, Map<String, Object> data) {
        for (int u : members.getOrDefault(room, List.of())) if (u != except) to(u, m("t", "ev", "type", type, "data", data));
    }

    /** A notice (1 follow, 3 comment, 6 reply, 8 gift, ...) for uid, kept until uid logs in when offline. */
    synchronized void notice(int uid, int type, Map<String, Object> data) {
        toOrLater(uid, m("t", "ev", "type", "im::onHaloMessage", "data", m("type", type, "id", (int) server.api.nextId(), "data", data)));
    }

    private void toOrLater(int uid, Map<String, Object> line) {
        Conn c = online.get(uid);
        if (c != null) c.send(line);
        else offline.computeIfAbsent(uid, k -> new ArrayList<>()).add(line);
    }

    private void to(int uid, Map<String, Object> line) {
        Conn c = online.get(uid);
        if (c != null) c.send(line);
    }

    /** Whether the connection's user owns or administers the room they are in. */
    private boolean manages(Conn c) {
        Map<String, Object> info = server.api.rooms.get(c.room);
        return info != null && ((Integer) info.get("owner") == c.uid || ((List<?>) info.get("adminList")).contains(c.uid));
    }

    private static Object arg(List<Object> l, int i) {
        return i < l.size() ? l.get(i) : null;
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static int num(Object o) {
        try {
            return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
