package stubs.improto;

import com.obtalin.im.ImInvokeListener;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the chat/KTV transport inside the native libimproto.so; stubs/native/improto.c
 * forwards each IMProto native here. Wire protocol:
 * TCP to the login "ip" and "port" (default 82, or -Dimproto.port), one UTF-8 JSON object per line,
 * "t" names the kind, audio is Base64 in "pcm".
 * Client to server: {"t":"login",uid,token,nick,...} on process("login", json-with-ip/port);
 * {"t":"cmd","cmd":c,"args":a} for every other process(c, data), a = data parsed as JSON (logout
 * also closes the socket); {"t":"req","id":n,"tag":g,"cmd":c,"arg":{..}} for sendRoomRequest, which
 * answers n (0 when not connected); {"t":"voice",roomId,playTime,sid,size,pcm}; {"t":"pong"}.
 * Server to client, delivered on pulse() to the listener given to start():
 * {"t":"ev","type":T,"data":{..}} -> onInvoke(T, data); {"t":"reply",id,tag,result,"detail":{..}}
 * -> onRoomRequestResult(id, tag, result, detail); {"t":"voice",roomId,audioSize,offset,clientId,pcm}
 * -> onKtvVoice; {"t":"pvoice",uid,clientId,pcm} -> onPresenterVoiceData; {"t":"kmsg",type,uid,
 * clientId,msg} -> onKaraMessage; {"t":"ping"} is answered with pong. A lost connection gives
 * onInvoke("im::onDisconnect", {"reason"}), a failed connect onInvoke("im::onLoginFailed", {"code":-1,"msg"}).
 */
public final class ImProtoBridge {
    private static final ConcurrentLinkedQueue<JSONObject> inbox = new ConcurrentLinkedQueue<>();
    private static ImInvokeListener listener;
    private static final AtomicReference<Socket> socket = new AtomicReference<>();
    private static int lastRequestId;

    static void start(ImInvokeListener l) {
        listener = l;
    }

    static void stop() {
        close();
        listener = null;
        inbox.clear();
    }

    static void process(String cmd, String data) {
        if ("login".equals(cmd)) {
            login(data);
            return;
        }
        send(obj("t", "cmd", "cmd", cmd, "args", parse(data)));
        if ("logout".equals(cmd)) {
            close();
        }
    }

    static int sendRoomRequest(String cmd, String arg, int tag) {
        int id = ++lastRequestId;
        return send(obj("t", "req", "id", id, "tag", tag, "cmd", cmd, "arg", parse(arg))) ? id : 0;
    }

    static void sendKtvVoice(int roomId, int playTime, String sid, byte[] pcm, int size) {
        int n = Math.max(0, Math.min(size, pcm == null ? 0 : pcm.length));
        String b64 = n == 0 ? "" : Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(pcm, n));
        send(obj("t", "voice", "roomId", roomId, "playTime", playTime, "sid", sid, "size", n, "pcm", b64));
    }

    static String sign(String data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(String.valueOf(data).getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static void pulse() {
        JSONObject m;
        while (listener != null && (m = inbox.poll()) != null) {
            String t = m.optString("t");
            if ("ev".equals(t)) {
                listener.onInvoke(m.optString("type"), String.valueOf(m.opt("data") == null ? new JSONObject() : m.opt("data")));
            } else if ("reply".equals(t)) {
                Object detail = m.opt("detail");
                listener.onRoomRequestResult(m.optInt("id"), m.optInt("tag"), m.optInt("result"), detail == null ? "{}" : detail.toString());
            } else if ("voice".equals(t)) {
                byte[] b = pcm(m);
                listener.onKtvVoice(m.optInt("roomId"), m.optInt("audioSize", b.length), m.optInt("offset"), m.optInt("clientId"), b, b.length);
            } else if ("pvoice".equals(t)) {
                byte[] b = pcm(m);
                listener.onPresenterVoiceData(m.optInt("uid"), m.optInt("clientId"), b, b.length);
            } else if ("kmsg".equals(t)) {
                listener.onKaraMessage(m.optInt("type"), m.optInt("uid"), m.optInt("clientId"), m.optString("msg"));
            }
        }
    }

    private static void login(String data) {
        close();
        Object parsed = parse(data);
        JSONObject login = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
        String ip = (String) login.remove("ip");
        Object port = login.remove("port");
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip == null ? "127.0.0.1" : ip,
                    port == null ? Integer.getInteger("improto.port", 82) : Integer.parseInt(port.toString())), 5000);
        } catch (Exception e) {
            inbox.add(obj("t", "ev", "type", "im::onLoginFailed", "data", obj("code", -1, "msg", String.valueOf(e))));
            return;
        }
        socket.set(s);
        Thread reader = new Thread(() -> read(s), "improto-reader");
        reader.setDaemon(true);
        reader.start();
        login.remove("t");
        send(obj("t", "login"), login);
    }

    private static void read(Socket s) {
        String reason = "closed by server";
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty()) continue;
                JSONObject m = new JSONObject(line);
                if ("ping".equals(m.optString("t"))) {
                    send(obj("t", "pong"));
                } else {
                    inbox.add(m);
                }
            }
        } catch (Exception e) {
            reason = String.valueOf(e);
        }
        // s is closed with its reader; a re-login may already have put its own socket in place, which stays
        if (socket.compareAndSet(s, null)) {
            inbox.add(obj("t", "ev", "type", "im::onDisconnect", "data", obj("reason", reason)));
        }
    }

    private static void close() {
        Socket s = socket.getAndSet(null);
        try {
            if (s != null) s.close();
        } catch (Exception ignored) {
        }
    }

    private static boolean send(JSONObject head, JSONObject... rest) {
        Socket s = socket.get();
        if (s == null) return false;
        try {
            for (JSONObject r : rest) {
                for (java.util.Iterator<String> k = r.keys(); k.hasNext(); ) {
                    String key = k.next();
                    head.put(key, r.get(key));
                }
            }
            byte[] line = (head.toString() + "\n").getBytes(StandardCharsets.UTF_8);
            synchronized (ImProtoBridge.class) {
                OutputStream out = s.getOutputStream();
                out.write(line);
                out.flush();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Object parse(String data) {
        if (data == null) return JSONObject.NULL;
        try {
            return new JSONTokener(data).nextValue();
        } catch (Exception e) {
            return data;
        }
    }

    private static byte[] pcm(JSONObject m) {
        return Base64.getDecoder().decode(m.optString("pcm"));
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (Exception ignored) {
        }
        return o;
    }
}
