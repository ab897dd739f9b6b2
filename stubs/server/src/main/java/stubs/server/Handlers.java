// Stand-in for the app server's command table: each command's reply in the shape its reader expects.
package stubs.server;

import static stubs.server.Api.m;
import static stubs.server.Api.page;
import static stubs.server.Api.top;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Handlers {
    private static final int AD_REWARD = 20;
    private static final List<Map<String, Object>> TABS = List.of(m("type", 1, "name", "Frames"), m("type", 2, "name", "Chat boxes"));
    private Handlers() {
    }

    static void register(Api a) {
        start(a);
        accounts(a);
        home(a);
        songs(a);
        works(a);
        people(a);
        friends(a);
        gifts(a);
        rooms(a);
        families(a);
        more(a);
    }

    private static Map<String, Object> loginReply(Api a, int uid) {
        Map<String, Object> u = a.user(uid);
        return top("user", m("uid", uid, "token", a.session(uid), "nick", u.get("nickname"), "status", u.get("status"),
                "hasPassword", a.hasPassword(uid) ? 1 : 0, "limitStatus", 0));
    }

    private static void start(Api a) {
        a.on("user._gateway", r -> List.of(m("name", "local", "region", "local", "ip", "127.0.0.1", "port", a.imPort())));
        a.on("plugin.getConfig", r -> m("uid", r.uid, "limitStatus", 0, "limitArea", "", "payUrl", "",
                "ktvKeepAlive", 1, "ktvUserComingCd", 60000));
        a.on("plugin._versionInfo", r -> top("version", "1.8.0.0696", "versionCode", 1800696, "minVersionCode", 0,
                "isTestUser", false, "url", "", "changeLog", ""));
        a.on("admob.getCacheAdList", r -> top("list", List.of()));
        a.on("exception._uploadException", r -> {
            synchronized (a.reports) {
                a.reports.add(m("uid", r.i("uid"), "type", r.s("logType"), "content", r.s("logContent"),
                        "file", r.save(r.files.isEmpty() ? "" : r.files.keySet().iterator().next())));
            }
            return null;
        });
    }

    private static void accounts(Api a) {
        a.on("user._login", r -> {
            Integer uid;
            switch (r.i("type")) {
                case 1:
                    uid = a.login("acct:" + r.s("user"));
                    if (uid == null) throw new Api.Fail(Api.NO_USER, "no such account");
                    if (!a.passwordMatches(uid, Api.unbase64(r.s("pwd")))) throw new Api.Fail(Api.WRONG_PASSWORD, "wrong password");
                    break;
                case 4: {
                    String key = r.s("area") + "-" + r.s("phone");
                    if (!a.takeCode(key, r.s("code"))) throw new Api.Fail(Api.WRONG_CODE, "wrong verification code");
                    uid = a.login("phone:" + key);
                    if (uid == null) uid = a.register("phone:" + key, "User " + r.s("phone"), null);
                    break;
                }
                default: {
                    String token = r.s("fbToken", "lineToken", "weixinToken", "googleToken");
                    if (token.isEmpty()) throw new Api.Fail(Api.NOT_ALLOWED, "no sign-in token");
                    String key = "t" + r.i("type") + ":" + token;
                    uid = a.login(key);
                    if (uid == null) uid = a.register(key, "Guest " + (token.length() > 6 ? token.substring(0, 6) : token), null);
                }
            }
            return loginReply(a, uid);
        });
        a.on("user._bindFbForNew", r -> {
            int uid = r.i("bindUid");
            a.user(uid);
            return loginReply(a, uid);
        });
        a.on("user._register", r -> {
            String acct = r.s("user", "account");
            String pwd = Api.unbase64(r.s("pwd"));
            if (!acct.matches("[A-Za-z0-9_.@-]{3,32}")) throw new Api.Fail(Api.ACCOUNT_ILLEGAL, "illegal account name");
            if (pwd.length() < 6 || pwd.length() > 20) throw new Api.Fail(Api.PASSWORD_LENGTH, "password must have 6 to 20 characters");
            int uid = a.register("acct:" + acct, r.s("nickname").isEmpty() ? acct : r.s("nickname"), pwd);
            return m("uid", uid);
        });
        a.on("user._resetPassword", r -> {
            Integer uid = a.login("acct:" + r.s("account"));
            if (uid == null) throw new Api.Fail(Api.NO_USER, "no such account");
            a.resetPassword(r.s("account"), uid);
            return null;
        });
        a.on("mobilephone._sendLoginCode", r -> {
            if (r.s("phone").isEmpty()) throw new Api.Fail(Api.WRONG_CODE, "no phone number");
            a.sendCode(r.s("area") + "-" + r.s("phone"));
            return null;
        });
        a.on("user.getAccountStatus", r -> m("uid", r.me(), "hasPassword", a.hasPassword(r.me()) ? 1 : 0));
        a.on("user.checkUserStatus", r -> m("uid", r.me(), "status", a.user(r.me()).get("status")));
        a.on("user.checkUserDebugStatus", r -> m("uid", r.me(), "songEdit", false));
    }

    private static void home(Api a) {
        a.on("activity._getActivityBanner", r -> a.banners);
        a.on("activity.getRankTabs", r -> a.rankTabs);
        a.on("activity._homeFloatIcon", r -> m());
        // The home charts, each by its own count: gifts, likes, listens, time (ties: newest first).
        String[][] charts = {{"song._charmSong", "giftCount"}, {"song._songRank", "praiseCount"}, {"song._top", "listen"},
                {"song._newSong", "createTime"}};
        for (String[] c : charts) {
            a.on(c[0], r -> top("songList", page(a.summaries(a.liveWorks()).stream()
                    .sorted(Comparator.comparingLong(s -> -((Number) s.get(c[1])).longValue())).collect(Collectors.toList()), r)));
        }
        for (String c : new String[]{"song._recommend", "song._newSongOfNewPerson", "songeval._theVoiceList", "judge._getJudgeSongList"}) {
            a.on(c, r -> top("songList", page(a.summaries(a.liveWorks()), r)));
        }
        a.on("song._mv", r -> top("songList", List.of()));
        a.on("find._findList", r -> {
            int star = a.users.keySet().stream().min((x, y) -> x.equals(y) ? 0 : a.fansOf(y).size() != a.fansOf(x).size()
                    ? a.fansOf(y).size() - a.fansOf(x).size() : x - y).orElseThrow();
            return List.of(List.of(m("img", a.img("find-popular"), "title", "Popular singers", "text", "who the listeners follow",
                            "url", a.base + "/app/popular/index.html", "tips", 1),
                    m("img", a.user(star).get("head"), "title", a.user(star).get("nickname"), "text", "the most followed singer",
                            "url", "alravex://alravex.app/profile?uid=" + star, "tips", 0)),
                    List.of(m("img", a.img("find-help"), "title", "Help", "text", "questions and answers", "url", a.base + "/app/help/index.html")));
        });
    }

    private static List<Map<String, Object>> search(Api a, String q, boolean byArtist) {
        String k = q.toLowerCase();
        return a.allMelodies().stream().filter(s -> String.valueOf(s.get(byArtist ? "artist" : "name")).toLowerCase().contains(k)
                || !byArtist && String.valueOf(s.get("artist")).toLowerCase().contains(k)).collect(Collectors.toList());
    }

    private static void songs(Api a) {
        for (String c : new String[]{"melody.recommend", "melody._singRank", "melody._hot", "melody._hotRecommend"}) {
            a.on(c, r -> top("melodyList", page(a.allMelodies().stream().sorted(Comparator.comparingLong(s -> -rankCount(a, c, s)))
                    .collect(Collectors.toList()), r)));
        }
        a.on("song._chorusRank", r -> top("melodyList", page(a.allMelodies().stream().filter(s -> Boolean.TRUE.equals(s.get("haveChorus")))
                .collect(Collectors.toList()), r)));
        a.on("melody._search", r -> top("melodyList", page(search(a, r.s("string", "keyword"), false), r)));
        a.on("melody._searchByArtist", r -> top("melodyList", page(search(a, r.s("string", "artist", "keyword"), true), r)));
        a.on("melody._searchById", r -> a.melody(r.i("id")));
        a.on("melody._hotSearch", r -> a.allMelodies().stream().limit(6).map(s -> m("name", s.get("name"), "type", 0))
                .collect(Collectors.toList()));
        // The seeded artists' types, by which the hot singer tabs ask: 1 male, 2 female, 3 band.
        Map<Object, Integer> types = Map.of("Stand-in Duo", 1, "Sample Choir", 2, "Local Band", 3, "Test Trio", 3);
        a.on("artist._hotArtist", r -> m("list", a.allMelodies().stream().map(s -> s.get("artist")).distinct()
                .filter(n -> r.i("type") <= 0 || types.get(n) == r.i("type"))
                .map(n -> m("name", n, "icon", a.img("artist" + n.hashCode()), "id", Math.abs(n.hashCode()), "type", types.get(n)))
                .collect(Collectors.toList())));
        a.on("artist._searchArtist", r -> m("list", a.allMelodies().stream().map(s -> (String) s.get("artist")).distinct()
                .filter(n -> n.toLowerCase().contains(r.s("string").toLowerCase()))
                .map(n -> m("name", n, "icon", a.img("artist" + n.hashCode()), "id", Math.abs(n.hashCode())))
                .collect(Collectors.toList())));
        a.on("melody._singCount", r -> {
            // Joining a chorus names the chorus: its song is sung.
            Map<String, Object> chorus = a.works.get(r.l("song", "id"));
            Map<String, Object> s = a.melody(chorus == null ? r.i("song", "id") : (Integer) chorus.get("melodyId"));
            synchronized (s) {
                s.put("singCount", String.valueOf(Integer.parseInt((String) s.get("singCount")) + 1));
            }
            return null;
        });
        a.on("melody.downloadReport", r -> {
            a.melody(r.i("melodyId"));
            return null;
        });
        a.on("melody.updateDownloadMelody", r -> null);
    }

    /** What a song list ranks by: sings, the song's time, or its works' listens (hot) or likes (recommend); ties by id. */
    private static long rankCount(Api a, String list, Map<String, Object> song) {
        if (list.equals("melody._singRank")) return Long.parseLong((String) song.get("singCount"));
        if (list.equals("melody._hotRecommend")) return (Long) song.get("time");
        return a.summaries(a.liveWorks()).stream().filter(w -> w.get("melodyId").equals(song.get("id")))
                .mapToLong(w -> ((Number) w.get(list.equals("melody._hot") ? "listen" : "praiseCount")).longValue()).sum();
    }

    /** The user's short works (isShort) that viewer may see: the videos, or the audios. */
    private static List<Map<String, Object>> shorts(Api a, int uid, int viewer, boolean video) {
        return a.summaries(a.worksOf(uid).stream().filter(w -> w.get("isShort").equals(1) && "video".equals(w.get("mode")) == video
                && a.visible(w, viewer)).collect(Collectors.toList()));
    }

    private static void works(Api a) {
        a.on("song._getSong", r -> {
            Map<String, Object> w = a.work(r.l("id", "song"));
            synchronized (w) {
                w.put("listen", (Integer) w.get("listen") + 1);
            }
            return a.summary(w);
        });
        a.on("song._getUserSongList", r -> {
            int uid = r.i("uid", "singer") == 0 ? r.me() : r.i("uid", "singer");
            a.user(uid);
            String k = r.s("string").toLowerCase();
            List<Map<String, Object>> all = a.summaries(a.worksOf(uid).stream()
                    .filter(w -> String.valueOf(w.get("name")).toLowerCase().contains(k) && a.visible(w, r.uid))
                    .sorted((x, y) -> Long.compare((Long) y.get("top"), (Long) x.get("top"))).collect(Collectors.toList()));
            List<Map<String, Object>> audios = shorts(a, uid, r.uid, false), videos = shorts(a, uid, r.uid, true);
            return top("songList", page(all, r), "count", all.size(), "shortAudioList", audios, "shortVideoList", videos,
                    "shortAudioNum", audios.size(), "shortVideoNum", videos.size());
        });
        a.on("song._getUserSongIds", r -> {
            int uid = r.i("uid", "user") == 0 ? r.me() : r.i("uid", "user");
            return top("user", uid, "data", a.worksOf(uid).stream().map(w -> w.get("id")).collect(Collectors.toList()));
        });
        for (String c : new String[]{"song.uploadSong", "song.createChorus", "song.uploadMv", "song.createMvChorus"}) {
            a.on(c, r -> {
                int me = r.me();
                int melodyId = r.i("melodyId");
                // A join names the chorus it joins where a song names its melody.
                Map<String, Object> joined = r.i("isChorus") == 1 ? a.works.get((long) melodyId) : null;
                if (joined != null) melodyId = (Integer) joined.get("melodyId");
                a.melody(melodyId);
                int coin = r.i("coin");
                if (coin > 0) a.pay(me, "point", -coin, "reward on work");
                String mp3 = r.save("song");
                if (mp3.isEmpty() && !c.contains("Mv")) throw new Api.Fail(Api.NO_FILE, "no recording");
                String title = r.s("title").isEmpty() ? (String) a.melody(melodyId).get("name") : r.s("title");
                long id = a.addWork(me, melodyId, title, r.s("desc"), mp3, c.contains("Chorus") || joined != null ? 1 : 0,
                        joined == null ? 0 : (Long) joined.get("id"));
                if (c.contains("Chorus")) a.melody(melodyId).put("haveChorus", true);
                Map<String, Object> w = a.works.get(id);
                for (String k : new String[]{"length", "startTime", "endTime", "eqIndex", "musicPitch", "showType"})
                    if (!r.s(k).isEmpty()) w.put(k, r.i(k));
                for (String k : new String[]{"micVol", "musicVol"}) if (!r.s(k).isEmpty()) w.put(k, Double.parseDouble(r.s(k)));
                w.put("chorusInfo", joined == null ? r.s("chorusInfo") : joined.get("chorusInfo"));
                if (joined != null) {
                    w.put("partner", joined.get("uid"));
                    w.put("chorusCreator", joined.get("uid"));
                }
                String voice = r.save("voice");
                if (!voice.isEmpty()) a.works.get(id).put("voice", voice);
                a.works.get(id).put("isShort", r.i("isShort"));
                if (c.contains("Mv")) w.put("mode", "video");
                return top("songId", id);
            });
        }
        a.on("song.getUploadMvAuth", r -> m("auth", Long.toHexString(a.nextId() * 7919), "total", r.i("total"), "ext", r.s("ext")));
        a.on("song.delSong", r -> {
            del(a, r, r.l("song", "id"));
            return null;
        });
        a.on("song.delSongList", r -> {
            for (String id : r.s("song").replaceAll("[\\[\\]\\s]", "").split(",")) if (!id.isEmpty()) del(a, r, Long.parseLong(id));
            return null;
        });
        a.on("song.editSongDesc", r -> {
            Map<String, Object> w = own(a, r, r.l("id"));
            w.put("desc", r.s("desc"));
            if (!r.s("title").isEmpty()) w.put("name", r.s("title"));
            return null;
        });
        a.on("song.changSongShow", r -> {
            own(a, r, r.l("id")).put("showType", r.i("showType"));
            return null;
        });
        a.on("song.setTopSong", r -> {
            long id = r.l("song");
            long top = r.i("top") == 0 ? 0 : System.currentTimeMillis() / 1000;
            own(a, r, id).put("top", top);
            return m("song", id, "top", top);
        });
        a.on("comment.listComment", r -> {
            a.work(r.l("song"));
            List<Map<String, Object>> all = a.commentsOf(r.l("song")).stream().map(c -> comment(a, c)).collect(Collectors.toList());
            return m("list", page(all, r), "total", all.size());
        });
        a.on("comment.addComment", r -> {
            int me = r.me();
            long song = r.l("song");
            a.work(song);
            if (r.s("comment").trim().isEmpty()) throw new Api.Fail(Api.NOT_ALLOWED, "empty comment");
            long id = a.nextId();
            Map<String, Object> c = m("id", id, "songId", song, "uid", me, "content", r.s("comment"), "toUid", r.i("toUid"),
                    "toId", r.l("toId"), "showTime", r.i("showTime"), "createAt", System.currentTimeMillis() / 1000);
            if (r.l("toId") != 0) c.put("toText", a.comment(r.l("toId")).get("content"));
            a.comments().put(id, c);
            Map<String, Object> w = a.work(song);
            int to = r.l("toId") != 0 ? r.i("toUid") : (Integer) w.get("uid");
            if (to != me && a.users.containsKey(to)) a.im.notice(to, r.l("toId") != 0 ? 6 : 3, m("fromUid", me, "fromNick", a.user(me).get("nickname"),
                    "songId", song, "songTitle", w.get("name"), "text", r.s("comment"), "songPhoto", w.get("photo"), "commentId", id));
            return comment(a, c);
        });
        for (String c : new String[]{"comment.delComment", "comment.delSongComment"}) {
            a.on(c, r -> {
                long id = r.l("id");
                Map<String, Object> cm = a.comment(id);
                int owner = (Integer) a.work((Long) cm.get("songId")).get("uid");
                if ((Integer) cm.get("uid") != r.me() && owner != r.me()) throw new Api.Fail(Api.NOT_ALLOWED, "not your comment");
                a.comments().remove(id);
                return m("id", id, "song", cm.get("songId"));
            });
        }
        a.on("comment._checkComment", r -> {
            Map<String, Object> c = a.comments().get(r.l("id"));
            return c == null || !c.get("songId").equals(r.l("song")) ? m("exist", false) : m("exist", true, "comment", comment(a, c));
        });
        a.on("praise.myPraiseStatus", r -> top("status", a.praisesOf(a.id(r)).contains(r.me())));
        a.on("praise.addPraise", r -> {
            long song = a.id(r);
            a.praisesOf(song).add(r.me());
            return top("total", a.praisesOf(song).size());
        });
        a.on("praise._getPraisePeople", r -> page(a.praisesOf(a.id(r)).stream().sorted().collect(Collectors.toList()), r));
        a.on("praise._getPraisePeopleList", r -> page(a.userList(a.praisesOf(a.id(r)), r.uid), r));
        a.on("collect.status", r -> m("status", a.collectsOf(r.me()).contains(a.work(r.l("id")).get("id"))));
        a.on("collect.add", r -> {
            long id = r.l("id");
            a.work(id);
            if (!a.collectsOf(r.me()).add(id)) throw new Api.Fail(Api.ALREADY_COLLECTED, "already in favourites");
            return m("status", true);
        });
        a.on("collect.del", r -> {
            a.collectsOf(r.me()).remove(r.l("id"));
            return m("status", false);
        });
        a.on("collect.list", r -> {
            List<Map<String, Object>> all = new ArrayList<>();
            synchronized (a.collectsOf(r.me())) {
                for (long id : a.collectsOf(r.me())) if (a.works.containsKey(id)) all.add(0, a.summary(a.works.get(id)));
            }
            return m("start", r.i("start") + page(all, r).size(), "list", page(all, r));
        });
    }

    private static Map<String, Object> own(Api a, Api.Req r, long id) {
        Map<String, Object> w = a.work(id);
        if ((Integer) w.get("uid") != r.me()) throw new Api.Fail(Api.NOT_ALLOWED, "not your work");
        return w;
    }

    private static void del(Api a, Api.Req r, long id) {
        own(a, r, id).put("isDel", true);
    }

    private static Map<String, Object> comment(Api a, Map<String, Object> c) {
        Map<String, Object> o = new java.util.LinkedHashMap<>(c);
        Map<String, Object> u = a.users.get((Integer) c.get("uid"));
        o.put("nickname", u == null ? "" : u.get("nickname"));
        o.put("head", u == null ? "" : u.get("head"));
        Map<String, Object> to = a.users.get((Integer) c.get("toUid"));
        if (to != null) o.put("toNick", to.get("nickname"));
        return o;
    }

    private static void people(Api a) {
        a.on("user._getInfo", r -> a.userInfo(r.i("singer", "uid") == 0 ? r.me() : r.i("singer", "uid"), r.uid));
        a.on("user._getUsersInfo", r -> {
            List<Map<String, Object>> l = a.userList(ids(r.s("uids")), r.uid);
            for (Map<String, Object> u : l) u.put("nick", u.get("nickname"));
            return l;
        });
        a.on("user.editInfo", r -> {
            Map<String, Object> u = a.user(r.me());
            for (String k : new String[]{"nickname", "birth", "area", "sign"}) if (r.p.containsKey(k)) u.put(k, r.s(k));
            if (r.p.containsKey("sex")) u.put("sex", r.i("sex"));
            return null;
        });
        a.on("user.uploadHeadPortrait", r -> {
            String url = r.save("head");
            if (url.isEmpty()) throw new Api.Fail(Api.NO_FILE, "no picture");
            a.user(r.me()).put("head", url);
            return top("head", url);
        });
        a.on("user.uploadPhotoWall", r -> {
            String url = r.save("wall");
            if (url.isEmpty()) throw new Api.Fail(Api.NO_FILE, "no picture");
            synchronized (a.photosOf(r.me())) {
                a.photosOf(r.me()).add(m("id", a.nextId(), "url", url, "thumb", url, "uid", r.me(), "top", 0));
            }
            return top("head", url);
        });
        a.on("user.getPhotoWall", r -> top("list", a.photosOf(r.me())));
        a.on("user.getPhotoWallList", r -> top("list", page(a.photosOf(r.i("singer") == 0 ? r.me() : r.i("singer")), r)));
        a.on("user.delPhotoWall", r -> {
            synchronized (a.photosOf(r.me())) {
                List<Integer> gone = ids(r.s("id"));
                if (!a.photosOf(r.me()).removeIf(p -> gone.contains(((Long) p.get("id")).intValue())))
                    throw new Api.Fail(Api.NO_FILE, "no such photo");
            }
            return null;
        });
        a.on("user.setPhotoWallTop", r -> {
            List<Map<String, Object>> ps = a.photosOf(r.me());
            synchronized (ps) {
                Map<String, Object> p = ps.stream().filter(x -> x.get("id").equals(r.l("id"))).findFirst()
                        .orElseThrow(() -> new Api.Fail(Api.NO_FILE, "no such photo"));
                ps.remove(p);
                ps.add(0, p);
            }
            return null;
        });
        a.on("user.addFocus", r -> {
            int to = r.i("focusUid", "uid");
            a.user(to);
            if (to == r.me()) throw new Api.Fail(Api.NOT_ALLOWED, "cannot follow yourself");
            if (a.blackOf(to).contains(r.me())) throw new Api.Fail(Api.NOT_ALLOWED, "blocked by this user");
            if (a.focusOf(r.me()).add(to)) a.im.notice(to, 1, m("fromUid", r.me(), "fromNick", a.user(r.me()).get("nickname")));
            return m("uid", to, "isFan", true);
        });
        a.on("user.addFocusByUids", r -> {
            for (int to : ids(r.s("focusUids"))) if (a.users.containsKey(to) && to != r.me()) a.focusOf(r.me()).add(to);
            return null;
        });
        a.on("user.cancelFocus", r -> {
            int to = r.i("focusUid", "uid");
            a.focusOf(r.me()).remove(to);
            return m("uid", to, "isFan", false);
        });
        a.on("user.getFocusList", r -> page(a.userList(a.focusOf(r.i("uid") == 0 ? r.me() : r.i("uid")).stream().sorted()
                .collect(Collectors.toList()), r.uid), r));
        a.on("user.getMyFanList", r -> page(a.userList(a.fansOf(r.i("uid") == 0 ? r.me() : r.i("uid")), r.uid), r));
        a.on("user.changeUserDynamicShow", r -> null);
        a.on("user.setNoticeSwitch", r -> {
            if (r.i("type") < 1 || r.i("type") > 9) throw new Api.Fail(Api.NOT_ALLOWED, "no such notice " + r.i("type"));
            @SuppressWarnings("unchecked")
            Map<Integer, Integer> switches = (Map<Integer, Integer>) a.user(r.me()).computeIfAbsent("noticeSwitch", k -> new java.util.LinkedHashMap<>());
            switches.put(r.i("type"), r.i("value"));
            return null;
        });
        a.on("user.searchUser", r -> {
            String k = r.s("string").toLowerCase();
            List<Integer> byNick = a.users.values().stream().filter(u -> String.valueOf(u.get("nickname")).toLowerCase().contains(k))
                    .map(u -> (Integer) u.get("uid")).sorted().collect(Collectors.toList());
            Map<String, Object> out = m("nickList", page(a.userList(byNick, r.uid), r));
            if (k.matches("\\d+") && a.users.containsKey(Integer.parseInt(k))) out.put("idList", a.userInfo(Integer.parseInt(k), r.uid));
            return out;
        });
        a.on("blacklist.UserBlackList", r -> m("blacklist", a.userList(a.blackOf(r.me()), r.uid).stream()
                .map(u -> m("uid", u.get("uid"), "objUser", u.get("uid"), "nickname", u.get("nickname"), "name", u.get("nickname"), "head", u.get("head")))
                .collect(Collectors.toList())));
        a.on("blacklist.checkUser", r -> m("objUser", r.i("objUser"), "inBlackList", a.blackOf(r.me()).contains(r.i("objUser"))));
        a.on("blacklist.putUserIn", r -> {
            int o = r.i("objUser");
            a.user(o);
            a.blackOf(r.me()).add(o);
            a.focusOf(r.me()).remove(o);
            a.focusOf(o).remove(r.me());
            return m("objUser", o, "inBlackList", true);
        });
        a.on("blacklist.pushUserOut", r -> {
            a.blackOf(r.me()).remove(r.i("objUser"));
            return m("objUser", r.i("objUser"), "inBlackList", false);
        });
    }

    static List<Integer> ids(String list) {
        List<Integer> l = new ArrayList<>();
        for (String s : list.replaceAll("[\\[\\]\"\\s]", "").split("[,;]")) {
            if (s.matches("-?\\d+")) l.add(Integer.parseInt(s));
        }
        return l;
    }

    private static void friends(Api a) {
        a.on("friend.friendGroup", r -> {
            int me = r.me();
            List<Integer> fr = a.friendsOf(me);
            return top("list", a.groupsOf(me).stream().map(g -> m("group", g.get("group"), "name", g.get("name"),
                    "users", fr.stream().filter(f -> a.friendGroupOf(me).getOrDefault(f, 0).equals(g.get("group"))).count()))
                    .collect(Collectors.toList()));
        });
        a.on("friend.friendGroupUsers", r -> {
            int me = r.me();
            int g = r.i("group");
            List<Integer> in = a.friendsOf(me).stream().filter(f -> a.friendGroupOf(me).getOrDefault(f, 0) == g)
                    .collect(Collectors.toList());
            return top("group", g, "data", page(a.userList(in, me), r));
        });
        a.on("friend.createGroup", r -> {
            if (r.s("name").isBlank()) throw new Api.Fail(Api.NOT_ALLOWED, "empty group name");
            Map<String, Object> g = m("group", (int) a.nextId(), "name", r.s("name"), "users", 0);
            synchronized (a.groupsOf(r.me())) {
                a.groupsOf(r.me()).add(g);
            }
            return g;
        });
        a.on("friend.editGroup", r -> {
            if (r.s("name").isBlank()) throw new Api.Fail(Api.NOT_ALLOWED, "empty group name");
            group(a, r).put("name", r.s("name"));
            return null;
        });
        a.on("friend.delGroup", r -> {
            Map<String, Object> g = group(a, r);
            if ((Integer) g.get("group") == 0) throw new Api.Fail(Api.NOT_ALLOWED, "the default group stays");
            a.groupsOf(r.me()).remove(g);
            a.friendGroupOf(r.me()).values().removeIf(v -> v.equals(g.get("group")));
            return null;
        });
        a.on("friend.changeFriendGroup", r -> {
            group(a, r);
            int f = r.i("friendUid");
            if (!a.friendsOf(r.me()).contains(f)) throw new Api.Fail(Api.NO_USER, "not a friend");
            a.friendGroupOf(r.me()).put(f, r.i("group"));
            return null;
        });
        a.on("friend.remarkFriend", r -> {
            a.user(r.i("friendUid"));
            a.remarksOf(r.me()).put(r.i("friendUid"), r.s("remark"));
            return null;
        });
        a.on("room.getUsersRoom", r -> ids(r.s("uids")).stream().filter(a.users::containsKey)
                .map(u -> m("uid", u, "room", a.rooms.values().stream().filter(x -> x.get("owner").equals(u))
                        .map(x -> x.get("id")).findFirst().orElse(0))).collect(Collectors.toList()));
        a.on("im.upload", r -> {
            a.user(r.i("toUid") == 188 ? r.me() : r.i("toUid"));
            String url = r.files.isEmpty() ? "" : r.save(r.files.keySet().iterator().next());
            if (url.isEmpty()) throw new Api.Fail(Api.NO_FILE, "no file");
            return top("url", url, "data", m("url", url));
        });
    }

    private static Map<String, Object> group(Api a, Api.Req r) {
        synchronized (a.groupsOf(r.me())) {
            return a.groupsOf(r.me()).stream().filter(g -> g.get("group").equals(r.i("group"))).findFirst()
                    .orElseThrow(() -> new Api.Fail(Api.NOT_ALLOWED, "no such group"));
        }
    }

    private static void gifts(Api a) {
        a.on("tool.getGiftList", r -> r.uid == 0 ? a.gifts() : a.gifts().stream().map(g -> {
            Map<String, Object> o = new java.util.LinkedHashMap<>(g);
            o.put("qty", a.stockOf(r.uid).getOrDefault((Integer) g.get("id"), 0));
            return o;
        }).collect(Collectors.toList()));
        a.on("accessory.getCacheAccessoryList", r -> List.of());
        a.on("tool.getUserCoin", r -> {
            Map<String, Object> u = a.user(r.me());
            return top("beans", u.get("bean"), "points", u.get("point"));
        });
        a.on("coin.myWallet", r -> {
            Map<String, Object> u = a.user(r.me());
            int type = r.i("type");
            return m("beans", u.get("bean"), "points", u.get("point"), "list", pageFrom1(a.walletOf(r.me()).stream()
                    .filter(w -> type == 0 || w.get("wallet").equals(type)).collect(Collectors.toList()), r));
        });
        a.on("tool.buyGift", r -> {
            Map<String, Object> g = gift(a, r.i("gift", "giftId", "id"));
            int qty = Math.max(1, r.i("qty", "count"));
            a.pay(r.me(), (Integer) g.get("type") == 0 ? "bean" : "point", -qty * (Integer) g.get("price"), "buy " + g.get("name"));
            int now = a.stockOf(r.me()).merge((Integer) g.get("id"), qty, Integer::sum);
            return m("gift", g.get("id"), "qty", now);
        });
        a.on("tool.sendGift", r -> {
            int me = r.me();
            Map<String, Object> g = gift(a, r.i("gift", "giftId", "id"));
            int qty = Math.max(1, r.i("qty", "count"));
            int type = r.i("type");
            long song = type == 0 ? r.l("receiver") : type == 1 ? 0 : r.l("song", "songId");
            List<Integer> to = ids(r.s("receivers"));
            if (type != 0 && r.i("receiver") != 0) to.add(r.i("receiver"));
            if (song != 0) to.add((Integer) a.work(song).get("uid"));
            if (to.isEmpty()) throw new Api.Fail(Api.NO_USER, "no receiver");
            for (int u : to) a.user(u);
            int id = (Integer) g.get("id");
            String coin = (Integer) g.get("type") == 0 ? "bean" : "point";
            synchronized (a) {
                int stock = a.stockOf(me).getOrDefault(id, 0);
                int fromStock = Math.min(stock, qty * to.size());
                a.pay(me, coin, -(qty * to.size() - fromStock) * (Integer) g.get("price"), "send " + g.get("name"));
                a.stockOf(me).put(id, stock - fromStock);
            }
            if (song != 0) {
                List<Map<String, Object>> gl = a.gainsOf(song);
                synchronized (gl) {
                    gl.add(m("uid", me, "name", a.user(me).get("nickname"), "cost", qty * (Integer) g.get("price"), "qty", qty));
                }
            }
            for (int u : to) a.im.notice(u, 8, m("fromUid", me, "fromNick", a.user(me).get("nickname"), "songId", song, "text", g.get("name") + " " + qty));
            if (type == 1) a.im.roomMsg(r.i("song"), me, 21, Json.write(m("name", g.get("name"), "icon", g.get("icon"), "count", qty, "uid", me,
                    "giftId", id, "isBig", g.get("isBig"), "giftType", g.get("giftType"), "fileResource", g.get("fileResource"),
                    "receivers", to.stream().map(x -> m("uid", x, "head", a.user(x).get("head"))).collect(Collectors.toList()))));
            Map<String, Object> u = a.user(me);
            return m("gift", id, "qty", qty, "remain", a.stockOf(me).getOrDefault(id, 0), "bean", u.get("bean"), "point", u.get("point"));
        });
        a.on("tool._getSongGainData", r -> {
            long song = a.id(r);
            Map<Integer, Map<String, Object>> by = new java.util.LinkedHashMap<>();
            for (Map<String, Object> g : new ArrayList<>(a.gainsOf(song))) {
                by.computeIfAbsent((Integer) g.get("uid"), k -> m("uid", k, "name", g.get("name"), "cost", 0));
                by.get(g.get("uid")).merge("cost", g.get("cost"), (x, y) -> (Integer) x + (Integer) y);
            }
            List<Map<String, Object>> l = new ArrayList<>(by.values());
            l.sort((x, y) -> (Integer) y.get("cost") - (Integer) x.get("cost"));
            Map<String, Object> w = a.work(song);
            return m("song", m("id", song, "name", w.get("name")), "singer", m("id", w.get("uid"), "name", a.user((Integer) w.get("uid")).get("nickname")),
                    "total", l.stream().mapToInt(x -> (Integer) x.get("cost")).sum(), "list", pageFrom1(l, r));
        });
        for (String c : new String[]{"tool._gainGiftTopList", "tool._sendGiftTopList"}) {
            a.on(c, r -> m("list", a.users.values().stream().sorted((x, y) -> (Integer) y.get("point") - (Integer) x.get("point"))
                    .limit(20).map(u -> a.userInfo((Integer) u.get("uid"), r.uid)).collect(Collectors.toList())));
        }
        a.on("commodity._getProductList", r -> m("pointList", a.recharges.stream()
                .filter(x -> x.get("type").equals(r.i("type") == 2 ? "bean" : "point")).collect(Collectors.toList()), "webPayUrl", ""));
        a.on("commodity.createOrder", r -> {
            String order = "order" + a.nextId();
            return m("orderId", order, "productId", r.s("productId"), "purchaseToken", order, "profileId", String.valueOf(r.uid));
        });
        a.on("commodity.finishOrder", r -> {
            throw new Api.Fail(Api.NOT_ALLOWED, "unpaid");
        });
        a.on("commodity.getPayUrl", r -> m("payUrl", "", "uid", r.me()));
        a.on("coin.shareAddCoin", r -> null);
        a.on("shop.getProductListTabs", r -> TABS);
        a.on("shop.getProductList", r -> page(a.products.stream().filter(p -> r.i("type") <= 0 || p.get("type").equals(r.i("type")))
                .collect(Collectors.toList()), r));
        a.on("shop.getProduct", r -> product(a, r.i("productId", "id")));
        a.on("shop.buyProduct", r -> {
            int me = r.me();
            Map<String, Object> p = product(a, r.i("productId"));
            @SuppressWarnings("unchecked")
            Map<String, Object> c = ((List<Map<String, Object>>) p.get("configs")).stream().filter(x -> x.get("id").equals(r.i("configId")))
                    .findFirst().orElseThrow(() -> new Api.Fail(Api.NOT_ALLOWED, "no such option"));
            int amount = Math.max(1, r.i("amount"));
            int to = r.i("toUser") == 0 ? me : r.i("toUser");
            a.user(to);
            a.pay(me, (Integer) c.get("priceType") != 0 ? "bean" : "point", -amount * (Integer) c.get("price"), "buy " + p.get("title"));
            synchronized (p) {
                p.put("sold", (Integer) p.get("sold") + amount);
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> acc = (Map<String, Object>) p.get("accessory");
            List<Map<String, Object>> owned = a.accessoriesOf(to);
            synchronized (owned) {
                long now = System.currentTimeMillis() / 1000, add = amount * 86400L * (Integer) acc.get("days");
                Map<String, Object> o = owned.stream().filter(x -> x.get("id").equals(acc.get("id"))).findFirst().orElse(null);
                if (o == null) owned.add(m("id", acc.get("id"), "type", acc.get("type"), "name", acc.get("name"), "url", acc.get("url"),
                        "uid", to, "firstTime", now, "endTime", now + add, "show", 0));
                else o.put("endTime", Math.max(now, (Long) o.get("endTime")) + add);
            }
            Map<String, Object> u = a.user(me);
            return top("message", "Bought " + p.get("title"), "data", m("totalBean", u.get("bean"), "totalPoint", u.get("point")));
        });
        a.on("accessory.getAccessoryListTabs", r -> TABS);
        a.on("accessory.getUserAccessoryList", r -> a.accessoriesOf(r.me()).stream().filter(x -> x.get("type").equals(r.i("accessoryType"))
                && (Long) x.get("endTime") > System.currentTimeMillis() / 1000).collect(Collectors.toList()));
        a.on("accessory.setUserAccessoryStatus", r -> {
            Map<String, Object> o = a.accessoriesOf(r.me()).stream().filter(x -> x.get("id").equals(r.i("id", "accessoryId")))
                    .findFirst().orElseThrow(() -> new Api.Fail(Api.NOT_ALLOWED, "no such accessory"));
            o.put("show", r.i("status", "show") > 0 ? System.currentTimeMillis() / 1000 : 0);
            return o;
        });
        a.on("admob.getActionList", r -> top("list", List.of(m("id", 1, "type", 0, "title", "Daily tasks"),
                m("id", 2, "type", 1, "title", "Read the help page", "text", "how gold and diamonds work", "button", "Open",
                        "url", a.base + "/app/help/index.html"),
                m("id", 3, "type", 2, "position", "reward_task", "title", "Watch a video", "text", "earn " + AD_REWARD + " gold",
                        "button", "Watch", "config", m("unitId", "reward-unit-1")))));
        a.on("admob.getRecordList", r -> page(a.adRecordsOf(r.me()), r));
        a.on("admob.createAd", r -> {
            Map<String, Object> rec = m("id", a.nextId(), "uid", r.me(), "payload", Long.toHexString(a.nextId() * 7919), "position", r.s("position"),
                    "createTime", System.currentTimeMillis() / 1000, "state", 0, "rewardText", AD_REWARD + " gold", "stateText", "started");
            synchronized (a.adRecordsOf(r.me())) {
                a.adRecordsOf(r.me()).add(0, rec);
            }
            return m("uid", String.valueOf(r.me()), "payload", rec.get("payload"));
        });
        a.on("admob.finishAd", r -> {
            Map<String, Object> rec = a.adRecordsOf(r.me()).stream().filter(x -> x.get("payload").equals(r.s("payload")) && x.get("state").equals(0))
                    .findFirst().orElseThrow(() -> new Api.Fail(Api.NOT_ALLOWED, "no such ad"));
            rec.put("state", 1);
            rec.put("stateText", "rewarded");
            rec.put("finishTime", System.currentTimeMillis() / 1000);
            a.pay(r.me(), "bean", AD_REWARD, "ad reward");
            return m("uid", String.valueOf(r.me()), "payload", rec.get("payload"), "rewardMsg", "+" + AD_REWARD + " gold");
        });
        a.on("admob.errorAd", r -> null);
        a.on("redpacket.openRedpacket", r -> {
            int me = r.me();
            Map<String, Object> p = a.workPacket(a.id(r));
            if (p == null) throw new Api.Fail(Api.NOT_ALLOWED, "no red packet");
            @SuppressWarnings("unchecked")
            List<Integer> shares = (List<Integer>) p.get("shares");
            @SuppressWarnings("unchecked")
            Map<Integer, Integer> opened = (Map<Integer, Integer>) p.get("opened");
            synchronized (p) {
                if (opened.containsKey(me) || shares.isEmpty()) return top("hasCoin", false, "qty", shares.size(), "coin", 0);
                int coin = shares.remove(0);
                opened.put(me, coin);
                @SuppressWarnings("unchecked")
                Map<String, Object> info = (Map<String, Object>) p.get("info");
                info.put("qty", shares.size());
                a.pay(me, "bean", coin, "work red packet");
                return top("hasCoin", true, "qty", shares.size(), "coin", coin);
            }
        });
    }

    /** A page of a list whose pages the app counts from 1. */
    private static <T> List<T> pageFrom1(List<T> all, Api.Req r) {
        int qty = r.i("qty") > 0 ? r.i("qty") : 20, from = (r.i("page") - 1) * qty;
        return from < 0 || from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + qty)));
    }

    private static Map<String, Object> product(Api a, int id) {
        return a.products.stream().filter(p -> p.get("id").equals(id)).findFirst()
                .orElseThrow(() -> new Api.Fail(Api.NOT_ALLOWED, "no such product " + id));
    }

    private static Map<String, Object> gift(Api a, int id) {
        return a.gifts().stream().filter(g -> g.get("id").equals(id)).findFirst()
                .orElseThrow(() -> new Api.Fail(Api.NOT_ALLOWED, "no such gift " + id));
    }

    private static void rooms(Api a) {
        a.on("room._getAllRoom", r -> {
            List<Integer> ids = a.rooms.keySet().stream().sorted().collect(Collectors.toList());
            if (r.i("type") == 3) ids.removeIf(id -> !a.roomFansOf(id).contains(r.uid));
            if (r.i("type") == 2) ids.removeIf(id -> Integer.valueOf(0).equals(a.rooms.get(id).getOrDefault("family", 0)));
            return top("type", r.i("type"), "data", page(ids.stream().map(id -> a.roomInfo(id, r.uid)).collect(Collectors.toList()), r));
        });
        a.on("room._getRoom", r -> a.roomInfo(r.i("id", "roomId", "room"), r.uid));
        a.on("room.searchRoom", r -> {
            String k = r.s("string").toLowerCase();
            Map<String, Object> out = m("nameList", a.rooms.keySet().stream().sorted()
                    .filter(id -> String.valueOf(a.rooms.get(id).get("name")).toLowerCase().contains(k))
                    .map(id -> a.roomInfo(id, r.uid)).collect(Collectors.toList()));
            if (k.matches("\\d+") && a.rooms.containsKey(Integer.parseInt(k))) out.put("idList", a.roomInfo(Integer.parseInt(k), r.uid));
            return out;
        });
        a.on("room.focus", r -> {
            int id = r.i("room", "roomId", "id");
            a.room(id);
            boolean on = !r.p.containsKey("focus") || r.i("focus") == 1;
            if (on) a.roomFansOf(id).add(r.me());
            else a.roomFansOf(id).remove(r.me());
            return m("room", id, "focus", on ? 1 : 0);
        });
        a.on("room.getAudioList", r -> {
            a.room(r.i("room"));
            return a.effects;
        });
        a.on("room.singStatData", r -> m("roomId", r.i("room"), "uid", r.me(), "praise", r.i("praise"), "fansAdd", 0, "total", 1,
                "startTime", r.i("startTime"), "endTime", r.i("endTime"), "listeners", 0));
        a.on("room.editRoomInfo", r -> {
            Map<String, Object> room = myRoom(a, r);
            for (String k : new String[]{"name", "desc"}) if (r.p.containsKey(k)) room.put(k, r.s(k));
            for (String k : new String[]{"users", "banAudioGift", "banAnimationGift", "banAnimationMount"})
                if (r.p.containsKey(k)) room.put(k, r.i(k));
            return top("user", m("roomId", room.get("id"), "result", true));
        });
        a.on("room.changeRoomPassword", r -> {
            myRoom(a, r).put("pwd", r.s("pwd"));
            return null;
        });
        for (String c : new String[]{"room._uploadRoomPic", "room._uploadRoomBackground"}) {
            a.on(c, r -> {
                Map<String, Object> room = myRoom(a, r);
                String url = r.files.isEmpty() ? "" : r.save(r.files.keySet().iterator().next());
                if (url.isEmpty()) throw new Api.Fail(Api.NO_FILE, "no picture");
                room.put(c.endsWith("Pic") ? "icon" : "background", url);
                return m("url", url);
            });
        }
        a.on("room.addRoomAdminer", r -> {
            int u = r.i("user");
            a.user(u);
            @SuppressWarnings("unchecked")
            List<Object> admins = (List<Object>) myRoom(a, r).get("adminList");
            synchronized (admins) {
                if (!admins.contains(u)) admins.add(u);
            }
            return null;
        });
        for (String c : new String[]{"room.delRoomAdminer", "room.delRoomAdminers"}) {
            a.on(c, r -> {
                @SuppressWarnings("unchecked")
                List<Object> admins = (List<Object>) myRoom(a, r).get("adminList");
                synchronized (admins) {
                    admins.removeAll(ids(r.s("user", "users")));
                }
                return null;
            });
        }
        a.on("room.getRoomUserCtrl", r -> m("list", a.rooms.values().stream()
                .filter(x -> (Integer) x.get("owner") == r.me() || ((List<?>) x.get("adminList")).contains(r.me()))
                .map(x -> a.roomInfo((Integer) x.get("id"), r.uid)).collect(Collectors.toList())));
        a.on("room.getRoomVote", r -> a.votes.getOrDefault(r.i("roomId"), List.of()).stream().filter(v -> v.get("id").equals(r.i("voteId")))
                .findFirst().map(v -> page(voteUsers(v), r)).orElse(List.of()));
        a.on("room.getRoomVoteRecords", r -> page(a.votes.getOrDefault(r.i("roomId"), List.of()).stream().map(v -> m("id", v.get("id"),
                "roomId", v.get("roomId"), "uid", v.get("uid"), "nick", v.get("nick"), "head", v.get("head"), "title", v.get("title"),
                "voteCount", voteUsers(v).stream().mapToInt(u -> (Integer) u.get("vote")).sum())).collect(Collectors.toList()), r));
        a.on("roomblacklist.roomBlacklist", r -> {
            a.room(r.i("roomId"));
            List<Map<String, Object>> l = a.userList(a.roomBlackOf(r.i("roomId")), r.uid);
            for (Map<String, Object> u : l) u.put("name", u.get("nickname"));
            return m("blacklist", l);
        });
        a.on("roomblacklist.addInBlacklist", r -> {
            myRoom(a, r);
            a.user(r.i("user"));
            a.roomBlackOf(r.i("roomId")).add(r.i("user"));
            return m("user", r.i("user"));
        });
        a.on("roomblacklist.delFromBlacklist", r -> {
            myRoom(a, r);
            a.roomBlackOf(r.i("roomId")).remove(r.i("user"));
            return m("user", r.i("user"));
        });
        a.on("redpacket._checkRoomPacket", r -> {
            int room = r.i("roomId", "room");
            List<Map<String, Object>> open = new ArrayList<>();
            for (Map<String, Object> p : a.packets.values()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> info = (Map<String, Object>) p.get("info"), owner = (Map<String, Object>) info.get("owner");
                if (Integer.valueOf(room).equals(info.get("roomId")) && !((List<?>) p.get("shares")).isEmpty()) {
                    Map<String, Object> o = new java.util.LinkedHashMap<>(info);
                    o.put("uid", owner.get("userId"));
                    o.put("username", owner.get("nickname"));
                    open.add(o);
                }
            }
            return top("roomId", room, "roomPackets", Json.write(open));
        });
        a.on("redpacket.openRoomPacket", r -> {
            int me = r.me();
            Map<String, Object> p = a.packets.get(r.i("packetId"));
            if (p == null) throw new Api.Fail(Api.NOT_ALLOWED, "no red packet");
            @SuppressWarnings("unchecked")
            Map<String, Object> info = (Map<String, Object>) p.get("info");
            int to = (Integer) info.get("toUid");
            if (to != 0 && to != me) throw new Api.Fail(Api.NOT_ALLOWED, "not your red packet");
            @SuppressWarnings("unchecked")
            List<Integer> shares = (List<Integer>) p.get("shares");
            @SuppressWarnings("unchecked")
            Map<Integer, Integer> opened = (Map<Integer, Integer>) p.get("opened");
            synchronized (p) {
                Integer had = opened.get(me);
                if (had != null) throw new Api.Fail(PACKET_OPENED, "already opened", openReply(had, info));
                if (shares.isEmpty()) throw new Api.Fail(PACKET_EMPTY, "no coins left");
                int coin = shares.remove(0);
                opened.put(me, coin);
                info.put("qty", shares.size());
                a.pay(me, "bean", coin, "room red packet");
                return openReply(coin, info);
            }
        });
        a.on("redpacket.packetOpenRecord", r -> {
            Map<String, Object> p = a.packets.get(r.i("packetId"));
            if (p == null) throw new Api.Fail(Api.NOT_ALLOWED, "no red packet");
            @SuppressWarnings("unchecked")
            Map<Integer, Integer> opened = (Map<Integer, Integer>) p.get("opened");
            @SuppressWarnings("unchecked")
            Map<String, Object> info = (Map<String, Object>) p.get("info");
            synchronized (p) {
                int best = opened.values().stream().max(Integer::compare).orElse(0);
                List<Map<String, Object>> record = opened.entrySet().stream().map(e -> m("uid", e.getKey(), "nickname", a.user(e.getKey()).get("nickname"),
                        "coins", e.getValue(), "isTop", e.getValue() == best, "itemId", 0, "itemQty", e.getValue(), "itemName", "gold"))
                        .collect(Collectors.toList());
                Map<String, Object> out = r.uid != 0 && opened.containsKey(r.uid) ? openReply(opened.get(r.uid), info)
                        : top("packetInfo", Json.write(info));
                out.put("isOpen", r.uid != 0 && opened.containsKey(r.uid));
                out.put("openRecord", Json.write(page(record, r)));
                return out;
            }
        });
        a.on("redpacket.setRoomRedpacket", r -> {
            int me = r.me();
            int room = (Integer) a.room(r.i("roomId", "room")).get("id");
            int coin = r.i("coin", "bean");
            int num = r.i("num");
            if (num <= 0 || coin < num) throw new Api.Fail(Api.NOT_ALLOWED, "too few coins for " + num);
            a.pay(me, "bean", -coin, "room red packet");
            List<Integer> shares = new ArrayList<>();
            java.util.Random rnd = new java.util.Random();
            int left = coin;
            for (int i = num; i > 1; i--) {
                int c = r.i("type") == 1 ? 1 + rnd.nextInt(2 * (left / i)) : coin / num;
                shares.add(Math.min(c, left - (i - 1)));
                left -= shares.get(shares.size() - 1);
            }
            shares.add(left);
            int id = (int) a.nextId();
            int sendType = r.i("sendType");
            Map<String, Object> u = a.user(me);
            Map<String, Object> info = m("id", id, "roomId", room, "totalCoin", coin, "topCoin", shares.stream().max(Integer::compare).get(),
                    "totalQty", num, "qty", num, "mess", r.s("mess"), "type", sendType == 2 ? 2 : r.i("type") == 1 ? 1 : 3,
                    "toUid", sendType == 2 ? r.i("toUid") : 0, "createTime", String.valueOf(System.currentTimeMillis() / 1000),
                    "owner", m("userId", me, "nickname", u.get("nickname"), "totalCoins", coin));
            a.packets.put(id, m("info", info, "shares", shares, "opened", new java.util.LinkedHashMap<Integer, Integer>()));
            return info;
        });
    }

    /** 215035: this user opened the packet before; 215036: its coins are all taken. */
    private static final int PACKET_OPENED = 215035, PACKET_EMPTY = 215036;

    private static Map<String, Object> openReply(int coin, Map<String, Object> info) {
        return top("coin", coin, "itemId", 0, "itemQty", coin, "itemName", "gold", "packetInfo", Json.write(info));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> voteUsers(Map<String, Object> vote) {
        return (List<Map<String, Object>>) vote.get("users");
    }

    private static Map<String, Object> myRoom(Api a, Api.Req r) {
        Map<String, Object> room = a.room(r.i("roomId", "id", "room"));
        if ((Integer) room.get("owner") != r.me() && !((List<?>) room.get("adminList")).contains(r.me()))
            throw new Api.Fail(Api.NOT_ALLOWED, "not your room");
        return room;
    }

    private static void families(Api a) {
        a.on("family.checkSetUp", r -> {
            Map<String, Object> u = a.user(r.me());
            if ((Integer) u.get("family") != 0) throw new Api.Fail(Api.IN_FAMILY, "already in a family");
            if ((Integer) u.get("bean") < cheapestFamily(a)) throw new Api.Fail(Api.NO_BALANCE, "not enough gold");
            return null;
        });
        a.on("family.setUpConditions", r -> top("conditions", "Setting up a family costs " + cheapestFamily(a) + " gold or more."));
        a.on("family.setUpFamily", r -> {
            int me = r.me();
            if ((Integer) a.user(me).get("family") != 0) throw new Api.Fail(Api.IN_FAMILY, "already in a family");
            if (r.s("name").isBlank()) throw new Api.Fail(Api.NOT_ALLOWED, "empty family name");
            a.pay(me, "bean", -familyPrice(a, r.i("limit")), "set up a family");
            int id = (int) a.nextId();
            String pic = r.save("pic");
            a.familiesMap().put(id, m("id", id, "name", r.s("name"), "desc", r.s("desc"), "icon", pic.isEmpty() ? a.img("family" + id) : pic, "pic", pic,
                    "creater", me, "uid", me, "nick", a.user(me).get("nickname"), "honor", 0, "honorLevel", 1, "rank", 0,
                    "limit", r.i("limit"), "joinType", r.i("joinType"), "createTime", System.currentTimeMillis() / 1000, "roomId", r.i("roomId"),
                    "members", new ArrayList<>(List.of(me)), "dynamic", new ArrayList<>()));
            a.user(me).put("family", id);
            return top("familyId", id, "data", m("id", id, "result", true));
        });
        a.on("family._getFamily", r -> familyInfo(a, r.i("familyId", "id"), r.uid));
        a.on("family.editFamily", r -> {
            Map<String, Object> f = myFamily(a, r);
            for (String k : new String[]{"name", "desc"}) if (r.p.containsKey(k)) f.put(k, r.s(k));
            if (r.p.containsKey("limit") && r.i("limit") != (Integer) f.get("limit")) {
                int more = familyPrice(a, r.i("limit")) - familyPrice(a, (Integer) f.get("limit"));
                if (more > 0) a.pay(r.me(), "bean", -more, "enlarge the family");
            }
            for (String k : new String[]{"joinType", "limit", "roomId"}) if (r.p.containsKey(k)) f.put(k, r.i(k));
            return m("result", true);
        });
        a.on("family._uploadFamilyPic", r -> {
            Map<String, Object> f = myFamily(a, r);
            String url = r.files.isEmpty() ? "" : r.save(r.files.keySet().iterator().next());
            if (url.isEmpty()) throw new Api.Fail(Api.NO_FILE, "no picture");
            f.put("pic", url);
            f.put("icon", url);
            return m("url", url);
        });
        a.on("family.applyJoinFamily", r -> {
            int me = r.me();
            Map<String, Object> f = a.family(r.i("familyId"));
            if ((Integer) a.user(me).get("family") != 0) throw new Api.Fail(Api.IN_FAMILY, "already in a family");
            if ((Integer) f.get("joinType") == 2) throw new Api.Fail(Api.NOT_ALLOWED, "the family takes no members");
            if ((Integer) f.get("joinType") == 0) {
                join(a, f, me);
                return m("joinType", 0, "result", true);
            }
            List<Map<String, Object>> ap = a.appliesOf((Integer) f.get("id"));
            synchronized (ap) {
                ap.add(m("applyId", (int) a.nextId(), "uid", me, "nick", a.user(me).get("nickname"), "head", a.user(me).get("head"),
                        "time", System.currentTimeMillis() / 1000));
            }
            return m("joinType", f.get("joinType"), "result", true);
        });
        a.on("family.applyJoinList", r -> m("list", page(a.appliesOf((Integer) managedFamily(a, r).get("id")), r)));
        a.on("family.reviewApplyJoin", r -> {
            Map<String, Object> f = managedFamily(a, r);
            List<Map<String, Object>> ap = a.appliesOf((Integer) f.get("id"));
            Map<String, Object> item;
            synchronized (ap) {
                item = ap.stream().filter(x -> x.get("applyId").equals(r.i("applyId"))).findFirst()
                        .orElseThrow(() -> new Api.Fail(Api.NOT_ALLOWED, "no such application"));
                ap.remove(item);
            }
            boolean ok = r.i("result", "status", "agree") == 1;
            if (ok) join(a, f, (Integer) item.get("uid"));
            return m("applyId", item.get("applyId"), "result", ok, "agree", ok);
        });
        a.on("family.delMember", r -> {
            int member = r.i("member");
            Map<String, Object> f = member == r.me() ? a.family(r.i("familyId", "id")) : myFamily(a, r);
            if (member == (Integer) f.get("creater")) throw new Api.Fail(Api.NOT_ALLOWED, "the creator stays");
            @SuppressWarnings("unchecked")
            List<Integer> ms = (List<Integer>) f.get("members");
            synchronized (ms) {
                if (!ms.remove(Integer.valueOf(member))) throw new Api.Fail(Api.NO_USER, "not a member");
            }
            managers(f).remove(Integer.valueOf(member));
            a.user(member).put("family", 0);
            return m("result", true);
        });
        a.on("family.contribute", r -> {
            int me = r.me();
            Map<String, Object> f = a.family(r.i("familyId"));
            if (!f.get("id").equals(a.user(me).get("family"))) throw new Api.Fail(Api.NOT_ALLOWED, "not a member");
            int pop = r.i("popularity");
            if (pop <= 0) throw new Api.Fail(Api.NOT_ALLOWED, "nothing to contribute");
            a.pay(me, "point", -pop, "family contribution");
            synchronized (f) {
                f.put("honor", (Integer) f.get("honor") + pop);
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> d = (List<Map<String, Object>>) f.get("dynamic");
                d.add(0, m("uid", me, "nick", a.user(me).get("nickname"), "popularity", pop, "time", System.currentTimeMillis() / 1000));
            }
            return m("result", true, "honor", f.get("honor"));
        });
        a.on("family._contributeList", r -> {
            Map<String, Object> f = a.family(r.i("familyId", "id"));
            Map<Integer, Integer> by = new java.util.HashMap<>();
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> d = (List<Map<String, Object>>) f.get("dynamic");
            synchronized (f) {
                for (Map<String, Object> x : d) by.merge((Integer) x.get("uid"), (Integer) x.get("popularity"), Integer::sum);
            }
            List<Integer> order = by.keySet().stream().sorted((x, y) -> by.get(y) - by.get(x)).collect(Collectors.toList());
            List<Map<String, Object>> l = new ArrayList<>();
            for (int i = 0; i < order.size(); i++) {
                Map<String, Object> u = a.user(order.get(i));
                l.add(m("uid", u.get("uid"), "nickname", u.get("nickname"), "head", u.get("head"), "level", u.get("level"),
                        "popularityLevel", 1, "wealthLevel", 1, "contribute", by.get(order.get(i)), "position", i + 1));
            }
            return m("list", page(l, r));
        });
        a.on("family._getFamilyDynamic", r -> {
            @SuppressWarnings("unchecked")
            List<Integer> ms = (List<Integer>) a.family(r.i("familyId", "id")).get("members");
            // The members' works, as news of a published work (type 1).
            List<Map<String, Object>> l = a.summaries(a.liveWorks().stream().filter(w -> ms.contains((Integer) w.get("uid"))).collect(Collectors.toList()));
            l.forEach(w -> w.put("type", 1));
            return page(l, r);
        });
        a.on("family.setMemberPosition", r -> {
            Map<String, Object> f = myFamily(a, r);
            int member = r.i("member");
            @SuppressWarnings("unchecked")
            List<Integer> ms = (List<Integer>) f.get("members");
            if (!ms.contains(member) || member == (Integer) f.get("creater")) throw new Api.Fail(Api.NOT_ALLOWED, "not a member");
            managers(f).remove(Integer.valueOf(member));
            if (r.i("position") == 2) managers(f).add(member);
            return m("result", true);
        });
        a.on("family.searchFamily", r -> m("list", page(a.families().stream()
                .filter(f -> String.valueOf(f.get("name")).toLowerCase().contains(r.s("keyword").toLowerCase()))
                .map(f -> familyInfo(a, (Integer) f.get("id"), r.uid)).collect(Collectors.toList()), r)));
        a.on("family._familyRankList", r -> m("list", page(a.families().stream()
                .sorted((x, y) -> (Integer) y.get("honor") - (Integer) x.get("honor"))
                .map(f -> familyInfo(a, (Integer) f.get("id"), r.uid)).collect(Collectors.toList()), r)));
        a.on("family._userJoinFamily", r -> {
            int fid = (Integer) a.user(r.i("userId", "uid")).get("family");
            return fid == 0 ? m() : familyInfo(a, fid, r.uid);
        });
        a.on("family.createFamilyRoom", r -> {
            Map<String, Object> f = myFamily(a, r);
            if ((Integer) f.get("roomId") != 0) throw new Api.Fail(Api.NOT_ALLOWED, "the family has a room");
            int id = (int) a.nextId();
            int top = (Integer) a.familySizes.get((Integer) f.get("limit")).get("roomUsers");
            String pic = r.save("pic");
            a.rooms.put(id, m("id", id, "name", r.s("name").isEmpty() ? f.get("name") : r.s("name"), "icon", pic.isEmpty() ? f.get("icon") : pic,
                    "desc", r.s("desc"), "owner", r.me(), "onlineUsers", 0, "users", Math.min(top, Math.max(1, r.i("users"))), "pwd", r.s("pwd"),
                    "adminList", new ArrayList<>(), "topUsers", top, "background", r.save("background"), "hasPackets", false, "hasVote", false,
                    "permit", true, "speakInterval", 0, "family", f.get("id")));
            f.put("roomId", id);
            return m("room", id, "id", id);
        });
    }

    /** The gold that a family of this member limit costs. */
    private static int familyPrice(Api a, int limit) {
        Map<String, Object> size = a.familySizes.get(limit);
        if (size == null) throw new Api.Fail(Api.NOT_ALLOWED, "no family of " + limit + " members");
        return (Integer) size.get("price");
    }

    private static int cheapestFamily(Api a) {
        return a.familySizes.values().stream().mapToInt(size -> (Integer) size.get("price")).min().orElseThrow();
    }

    private static void join(Api a, Map<String, Object> f, int uid) {
        @SuppressWarnings("unchecked")
        List<Integer> ms = (List<Integer>) f.get("members");
        synchronized (ms) {
            if (ms.size() >= (Integer) f.get("limit")) throw new Api.Fail(Api.NOT_ALLOWED, "the family is full");
            if ((Integer) a.user(uid).get("family") != 0) throw new Api.Fail(Api.IN_FAMILY, "already in a family");
            ms.add(uid);
        }
        a.user(uid).put("family", f.get("id"));
    }

    private static Map<String, Object> myFamily(Api a, Api.Req r) {
        int id = r.i("familyId", "id");
        Map<String, Object> f = a.family(id == 0 ? (Integer) a.user(r.me()).get("family") : id);
        if ((Integer) f.get("creater") != r.me()) throw new Api.Fail(Api.NOT_ALLOWED, "not your family");
        return f;
    }

    /** The uids the creator made managers. */
    @SuppressWarnings("unchecked")
    private static List<Integer> managers(Map<String, Object> f) {
        return (List<Integer>) f.computeIfAbsent("managers", k -> new ArrayList<Integer>());
    }

    /** The caller's family when the caller is its creator or one of its managers. */
    private static Map<String, Object> managedFamily(Api a, Api.Req r) {
        int id = r.i("familyId", "id");
        Map<String, Object> f = a.family(id == 0 ? (Integer) a.user(r.me()).get("family") : id);
        if ((Integer) f.get("creater") != r.me() && !managers(f).contains(r.me())) throw new Api.Fail(Api.NOT_ALLOWED, "not your family");
        return f;
    }

    private static Map<String, Object> familyInfo(Api a, int id, int viewer) {
        Map<String, Object> f = new java.util.LinkedHashMap<>(a.family(id));
        @SuppressWarnings("unchecked")
        List<Integer> ms = (List<Integer>) f.remove("members");
        f.remove("dynamic");
        f.put("values", ms.size());
        f.put("rank", 1 + a.families().stream().filter(x -> (Integer) x.get("honor") > (Integer) f.get("honor")).count());
        f.put("inFamily", ms.contains(viewer) ? 1 : 0);
        f.put("canManager", viewer == (Integer) f.get("creater") || managers(f).contains(viewer) ? 1 : 0);
        f.remove("managers");
        Map<String, Object> c = a.user((Integer) f.get("creater"));
        f.put("createrInfo", m("uid", c.get("uid"), "nick", c.get("nickname"), "head", c.get("head")));
        if ((Integer) f.get("roomId") != 0 && a.rooms.containsKey((Integer) f.get("roomId")))
            f.put("room", a.roomInfo((Integer) f.get("roomId"), viewer));
        f.put("members", a.userList(ms, viewer));
        List<Map<String, Object>> group = new ArrayList<>();
        for (int uid : ms)
            group.add(m("uid", uid, "nick", a.user(uid).get("nickname"), "position", uid == (Integer) f.get("creater") ? 1 : managers(a.family(id)).contains(uid) ? 2 : 0));
        f.put("groupList", m("total", ms.size(), "list", group));
        return f;
    }

    private static void more(Api a) {
        a.on("user._popularPeople", r -> {
            List<Map<String, Object>> l = a.users.keySet().stream().sorted((x, y) -> a.fansOf(y).size() - a.fansOf(x).size())
                    .limit(50).map(u -> a.userInfo(u, r.uid)).collect(Collectors.toList());
            return m("list", l, "lastList", List.of());
        });
        a.on("user.recommendFocus", r -> m("list", a.userList(a.users.keySet().stream().filter(u -> u != r.me() && !a.focusOf(r.me()).contains(u))
                .sorted().limit(20).collect(Collectors.toList()), r.uid)));
        a.on("user.nearbyPeople", r -> top("list", List.of()));
        a.on("user.behavior", r -> null);
        a.on("user.complaintUser", r -> {
            a.user(r.i("uid"));
            synchronized (a.reports) {
                a.reports.add(m("from", r.me(), "uid", r.i("uid"), "content", r.s("body")));
            }
            return null;
        });
        a.on("user.shareDynamic", r -> {
            long song = a.id(r);
            synchronized (a.dynamics) {
                a.dynamics.add(m("id", a.nextId(), "type", 2, "uid", r.me(), "song", song, "comment", r.s("comment"),
                        "createAt", System.currentTimeMillis() / 1000));
            }
            return null;
        });
        // The shares of the people the caller follows (type 1) or of the caller's friends (type 2), newest first.
        a.on("user.getDynamicList", r -> {
            int me = r.me();
            java.util.Collection<Integer> by = r.i("type") == 2 ? a.friendsOf(me) : a.focusOf(me);
            List<Map<String, Object>> feed = new ArrayList<>();
            synchronized (a.dynamics) {
                for (Map<String, Object> d : a.dynamics) {
                    if (!by.contains((Integer) d.get("uid"))) continue;
                    Map<String, Object> w = a.summary(a.works.get((Long) d.get("song")));
                    Map<String, Object> sharer = a.user((Integer) d.get("uid"));
                    w.putAll(m("type", 2, "uid", d.get("uid"), "nickname", sharer.get("nickname"), "head", sharer.get("head"),
                            "comment", d.get("comment"), "createAt", d.get("createAt"),
                            "songOwner", m("uid", w.get("uid"), "nickname", w.get("nick"), "head", w.get("head"))));
                    feed.add(0, w);
                }
            }
            return page(feed, r);
        });
        a.on("song._getChorusMelody", r -> {
            long id = r.l("id");
            List<Map<String, Object>> ch = a.summaries(a.liveWorks().stream().filter(w -> (Integer) w.get("isChorus") == 1
                    && (w.get("id").equals(id) || w.get("melodyId").equals((int) id))).collect(Collectors.toList()));
            if (r.p.containsKey("check")) {
                Map<String, Object> w = a.work(id);
                Map<String, Object> s = new java.util.LinkedHashMap<>(a.melody((Integer) w.get("melodyId")));
                // The chorus to join, as a song: its starter, parts and joins.
                s.putAll(m("id", id, "uid", w.get("uid"), "nick", a.user((Integer) w.get("uid")).get("nickname"),
                        "chorusInfo", w.getOrDefault("chorusInfo", ""), "isChorus", 1,
                        "chorusNumber", a.liveWorks().stream().filter(x -> x.get("chorusSourceId").equals(id)).count()));
                return s;
            }
            return m("list", page(ch, r));
        });
        a.on("melody._getChorusRank", r -> m("list", page(a.summaries(a.liveWorks().stream()
                .filter(w -> (Integer) w.get("isChorus") == 1 && w.get("melodyId").equals(r.i("song"))).collect(Collectors.toList())), r)));
        a.on("melody._getEventRank", r -> m("list", page(a.summaries(a.liveWorks().stream()
                .filter(w -> w.get("melodyId").equals(r.i("melody"))).collect(Collectors.toList())), r)));
        a.on("song._getChorusMelodyList", r -> m("list", page(a.summaries(a.liveWorks().stream()
                .filter(w -> (Integer) w.get("isChorus") == 1 && (r.i("uid") == 0 || w.get("uid").equals(r.i("uid"))))
                .collect(Collectors.toList())), r)));
        a.on("song._getHotShortVideo", r -> {
            List<Map<String, Object>> shorts = a.liveWorks().stream().filter(w -> w.get("isShort").equals(1)).collect(Collectors.toList());
            List<Map<String, Object>> hot = new ArrayList<>(shorts);
            hot.sort((x, y) -> (Integer) y.get("listen") - (Integer) x.get("listen"));
            return m("newList", a.summaries(shorts.stream().limit(8).collect(Collectors.toList())), "hotList", page(a.summaries(hot), r));
        });
        a.on("song._userShortVideo", r -> {
            List<Map<String, Object>> clips = page(shorts(a, r.i("uid") == 0 ? r.me() : r.i("uid"), r.uid, true), r);
            return top("data", clips, "shortVideoList", clips);
        });
        a.on("song._userShortAudio", r -> {
            List<Map<String, Object>> audios = page(shorts(a, r.i("uid") == 0 ? r.me() : r.i("uid"), r.uid, false), r);
            return top("data", audios, "shortAudioList", audios);
        });
        a.on("musicbox.userMusicSheet", r -> m("list", a.sheetsOf(r.me()).stream().map(x -> {
            Map<String, Object> o = new java.util.LinkedHashMap<>(x);
            o.put("num", ((List<?>) o.remove("songs")).size());
            return o;
        }).collect(Collectors.toList())));
        a.on("musicbox.createMusicSheet", r -> {
            if (r.s("name").isBlank()) throw new Api.Fail(Api.NOT_ALLOWED, "empty name");
            Map<String, Object> x = m("umsId", (int) a.nextId(), "name", r.s("name"), "uid", r.me(), "default", 0,
                    "time", System.currentTimeMillis() / 1000, "songs", new ArrayList<Long>());
            synchronized (a.sheetsOf(r.me())) {
                a.sheetsOf(r.me()).add(x);
            }
            Map<String, Object> o = new java.util.LinkedHashMap<>(x);
            o.put("num", 0);
            o.remove("songs");
            return o;
        });
        a.on("musicbox.delMusicSheet", r -> {
            synchronized (a.sheetsOf(r.me())) {
                if (!a.sheetsOf(r.me()).remove(sheet(a, r, r.i("umsId")))) throw new Api.Fail(Api.NOT_ALLOWED, "no such sheet");
            }
            return null;
        });
        a.on("musicbox.listMusicSheet", r -> {
            @SuppressWarnings("unchecked")
            List<Long> songs = (List<Long>) sheet(a, r, r.i("umsId")).get("songs");
            return m("list", page(a.summaries(songs.stream().filter(a.works::containsKey).map(a.works::get).collect(Collectors.toList())), r));
        });
        a.on("musicbox.changeSongs", r -> {
            @SuppressWarnings("unchecked")
            List<Long> from = (List<Long>) sheet(a, r, r.i("umsId")).get("songs");
            List<Long> moving = ids(r.s("songs")).stream().map(Integer::longValue).collect(Collectors.toList());
            synchronized (from) {
                from.removeAll(moving);
                if (r.i("newUmsId") != 0) {
                    @SuppressWarnings("unchecked")
                    List<Long> to = (List<Long>) sheet(a, r, r.i("newUmsId")).get("songs");
                    for (long id : moving) if (a.works.containsKey(id) && !to.contains(id)) to.add(id);
                }
            }
            return null;
        });
        a.on("event.getSongList", r -> {
            int me = r.me();
            List<Map<String, Object>> l = a.summaries(a.liveWorks().stream().filter(w -> !w.get("uid").equals(me)
                    && !a.judges.getOrDefault((Long) w.get("id"), Map.of()).containsKey(me)).limit(10).collect(Collectors.toList()));
            for (Map<String, Object> s : l) s.put("isFan", a.focusOf(me).contains((Integer) s.get("uid")));
            return m("issue", r.i("issue"), "canShareBeforeListen", false, "list", l);
        });
        a.on("event.checkInEvent", r -> {
            int me = r.me();
            long song = a.id(r);
            int judged = (int) a.judges.values().stream().filter(j -> j.containsKey(me)).count();
            List<Long> ranked = a.eventVotes.keySet().stream().sorted((x, y) -> a.eventVotes.get(y).size() - a.eventVotes.get(x).size())
                    .collect(Collectors.toList());
            return m("issue", a.event.get("issue"), "canJudge", !a.work(song).get("uid").equals(me), "judgeCount", judged,
                    "judgeNum", Math.max(0, (Integer) a.event.get("judgeNum") - judged),
                    "myStar", a.judges.getOrDefault(song, Map.of()).getOrDefault(me, 0), "myVotes", votesLeft(a, me),
                    "rank", ranked.indexOf(song) + 1, "score", a.eventVotes.getOrDefault(song, List.of()).size());
        });
        a.on("event.judge", r -> {
            long id = r.l("songId");
            if (a.work(id).get("uid").equals(r.me())) throw new Api.Fail(Api.NOT_ALLOWED, "cannot rate your own song");
            Map<Integer, Integer> stars = a.judges.computeIfAbsent(id, k -> new java.util.concurrent.ConcurrentHashMap<>());
            if (r.i("star") > 0) stars.put(r.me(), Math.min(5, r.i("star")));
            return m("songId", id, "count", stars.size(), "score", (int) Math.round(stars.values().stream().mapToInt(x -> x).average().orElse(0)));
        });
        a.on("event.voteForSong", r -> {
            int me = r.me();
            long song = a.id(r);
            synchronized (a.eventVotes) {
                if (votesLeft(a, me) <= 0) throw new Api.Fail(Api.NOT_ALLOWED, "no votes left");
                a.eventVotes.computeIfAbsent(song, k -> new ArrayList<>()).add(me);
            }
            return m("songId", song, "score", a.eventVotes.get(song).size(), "myVotes", votesLeft(a, me));
        });
        a.on("judge._checkJudgeUser", r -> top("check", false, "num", 0, "objCheck", false));
        a.on("judge.getInfoBySongId", r -> top("list", List.of()));
        a.on("judge.judgeSong", r -> {
            throw new Api.Fail(Api.NOT_ALLOWED, "not a judge");
        });
        a.on("happyagent.getInfo", r -> happyUser(a, r.i("singer") == 0 ? r.me() : r.i("singer")));
        a.on("happyagent.listContractRecords", r -> {
            int who = r.i("singer", "uid") == 0 ? r.me() : r.i("singer", "uid");
            return page(contractsWhere(a, c -> c.get("uid").equals(who) || c.get("agentUid").equals(who)), r);
        });
        a.on("happyagent.listSingers", r -> {
            int agent = r.i("agent") == 0 ? r.me() : r.i("agent");
            return page(contractsWhere(a, c -> c.get("agentUid").equals(agent) && active(c)), r);
        });
        a.on("happyagent.randomRecommendList", r -> page(a.users.keySet().stream().filter(u -> u != r.me()).sorted()
                .map(u -> happyUser(a, u)).collect(Collectors.toList()), r));
        a.on("happyagent.getFocusList", r -> page(a.focusOf(r.me()).stream().sorted().map(u -> happyUser(a, u))
                .collect(Collectors.toList()), r));
        a.on("happyagent.searchUser", r -> m("nickList", page(a.users.values().stream().filter(u -> String.valueOf(u.get("nickname")).toLowerCase()
                .contains(r.s("keyword", "nick", "string").toLowerCase())).map(u -> happyUser(a, (Integer) u.get("uid")))
                .collect(Collectors.toList()), r)));
        a.on("happyagent.estimateSingerPrice", r -> {
            int singer = signable(a, r);
            int price = happyPrice(a, singer), extra = activeContract(a, singer) == null ? 0 : price / 2;
            return m("uid", singer, "price", price, "extraPayPrice", extra, "total", price + extra);
        });
        a.on("happyagent.makeContract", r -> {
            int singer = signable(a, r);
            synchronized (a.contracts) {
                Map<String, Object> old = activeContract(a, singer);
                int price = happyPrice(a, singer), extra = old == null ? 0 : price / 2;
                a.pay(r.me(), "bean", -(price + extra), "sign " + a.user(singer).get("nickname"));
                long now = System.currentTimeMillis() / 1000;
                if (old != null) old.put("breakTime", now);
                Map<String, Object> c = m("id", (int) a.nextId(), "uid", singer, "agentUid", r.me(), "price", price, "extraPrice", extra,
                        "totalPrice", price + extra, "experience", price / 10, "popularity", 0, "startTime", now, "endTime", now + 7 * 86400L,
                        "breakTime", 0L);
                a.contracts.add(c);
                return contractView(a, c);
            }
        });
        a.on("happyagent.delContract", r -> {
            Map<String, Object> c = activeContract(a, r.i("singer"));
            if (c == null || !c.get("agentUid").equals(r.me())) throw new Api.Fail(Api.NOT_ALLOWED, "no such contract");
            c.put("breakTime", System.currentTimeMillis() / 1000);
            return null;
        });
        a.on("happyagent.updateLimits", r -> {
            a.user(r.me()).put("limits", r.i("limits"));
            return happyUser(a, r.me());
        });
        a.on("happyagent.experienceTaskList", r -> m("user", m("uid", r.me()), "taskStatus", List.of()));
        a.on("happyagent.experienceGet", r -> {
            throw new Api.Fail(Api.NOT_ALLOWED, "no experience task done");
        });
    }

    /** The votes a user has left in the running event. */
    private static int votesLeft(Api a, int uid) {
        return (Integer) a.event.get("votes") - (int) a.eventVotes.values().stream().flatMap(List::stream).filter(v -> v == uid).count();
    }

    private static boolean active(Map<String, Object> c) {
        return (Long) c.get("breakTime") == 0 && (Long) c.get("endTime") > System.currentTimeMillis() / 1000;
    }

    /** The contracts that p accepts, newest first. */
    private static List<Map<String, Object>> contractsOf(Api a, java.util.function.Predicate<Map<String, Object>> p) {
        synchronized (a.contracts) {
            List<Map<String, Object>> l = a.contracts.stream().filter(p).collect(Collectors.toList());
            java.util.Collections.reverse(l);
            return l;
        }
    }

    private static List<Map<String, Object>> contractsWhere(Api a, java.util.function.Predicate<Map<String, Object>> p) {
        return contractsOf(a, p).stream().map(c -> contractView(a, c)).collect(Collectors.toList());
    }

    private static Map<String, Object> activeContract(Api a, int singer) {
        synchronized (a.contracts) {
            return a.contracts.stream().filter(c -> c.get("uid").equals(singer) && active(c)).findFirst().orElse(null);
        }
    }

    private static int happyPrice(Api a, int uid) {
        return 100 + 20 * a.fansOf(uid).size();
    }

    /** The singer of the request, when the caller may sign them. */
    private static int signable(Api a, Api.Req r) {
        int singer = r.i("singer");
        a.user(singer);
        Map<String, Object> c = activeContract(a, singer);
        if (singer == r.me() || c != null && c.get("agentUid").equals(r.me())) throw new Api.Fail(Api.NOT_ALLOWED, "cannot sign this singer");
        if (a.user(singer).getOrDefault("limits", 0).equals(1)) throw new Api.Fail(Api.NOT_ALLOWED, "this singer takes no agent");
        return singer;
    }

    private static Map<String, Object> simpleUser(Api a, int uid) {
        List<Map<String, Object>> mine = contractsOf(a, c -> c.get("agentUid").equals(uid) && active(c));
        return m("uid", uid, "nick", a.user(uid).get("nickname"), "head", a.user(uid).get("head"), "level", a.user(uid).get("level"),
                "singersCount", mine.size(), "singersPrice", mine.stream().mapToInt(c -> happyPrice(a, (Integer) c.get("uid"))).sum());
    }

    private static Map<String, Object> contractView(Api a, Map<String, Object> c) {
        Map<String, Object> v = new java.util.LinkedHashMap<>(c);
        v.put("singer", simpleUser(a, (Integer) c.get("uid")));
        v.put("agent", simpleUser(a, (Integer) c.get("agentUid")));
        return v;
    }

    private static Map<String, Object> happyUser(Api a, int uid) {
        Map<String, Object> s = simpleUser(a, uid);
        Map<String, Object> c = activeContract(a, uid);
        int price = happyPrice(a, uid);
        return m("uid", uid, "nickname", s.get("nick"), "head", s.get("head"), "price", price, "limits", a.user(uid).getOrDefault("limits", 0),
                "experience", contractsOf(a, x -> x.get("agentUid").equals(uid)).stream().mapToInt(x -> (Integer) x.get("experience")).sum(),
                "singersCount", s.get("singersCount"), "singersPrice", s.get("singersPrice"), "crestNum", 0,
                "priceRank", String.valueOf(1 + a.users.keySet().stream().filter(u -> happyPrice(a, u) > price).count()),
                "contract", c == null ? null : contractView(a, c));
    }

    private static Map<String, Object> sheet(Api a, Api.Req r, int umsId) {
        synchronized (a.sheetsOf(r.me())) {
            return a.sheetsOf(r.me()).stream().filter(x -> x.get("umsId").equals(umsId)).findFirst()
                    .orElseThrow(() -> new Api.Fail(Api.NOT_ALLOWED, "no such sheet"));
        }
    }
}
