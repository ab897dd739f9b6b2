// Stand-in for the app's own server: the command-routed HTTP API (param = Base64 of
// "cmd=module.method&token=...&k=v"), its file host under /files/, its web pages under /app/, and the gateway port.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    public final Api api;
    private final HttpServer http;
    private final ImBridge im;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private StandInServer(int port, int imPort) throws IOException {
        im = new ImBridge(this, imPort);
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            im.stop();
            throw e;
        }
        api = new Api("http://127.0.0.1:" + http.getAddress().getPort(), im.port());
        api.im = im;
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, port == 0 ? 0 : port + 1);
    }

    /** The address the app's API setting must name, e.g. http://127.0.0.1:18080 */
    public String baseUrl() {
        return api.base;
    }

    /** The chat/KTV (improto) port; the gateway list names it too. */
    public int imPort() {
        return im.port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
        im.stop();
    }

    /** Arguments: [port (18080)] [folder that keeps the state between runs]. Chat/KTV on 82 if free, else port + 1. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        StandInServer started;
        try {
            started = new StandInServer(port, 82); // the port the app probes and its chat stand-in dials by default
        } catch (java.net.BindException e) {
            started = start(port);
        }
        StandInServer s = started;
        if (args.length > 1) {
            File dir = new File(args[1]);
            s.api.load(dir);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    s.api.save(dir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }));
        }
        System.out.println("stand-in server on " + s.baseUrl() + ", chat/KTV port " + s.imPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String q = String.valueOf(ex.getRequestURI().getQuery());
            if (path.startsWith("/files/") || path.startsWith("/image/") || path.equals("/userimg.php")) {
                byte[] b = path.equals("/userimg.php") ? api.avatar(q.replaceAll("\\D", ""))
                        : api.file(path.startsWith("/image/") ? "img/" + path.substring(path.lastIndexOf('/') + 1) : path.substring(7));
                send(ex, b == null ? 404 : 200, b == null ? new byte[0] : b, type(path));
                return;
            }
            if (path.startsWith("/app/")) {
                String name = path.substring(5).replaceAll("/?(index\\.\\w+)?$", "").replaceAll("[^A-Za-z0-9/_-]", "");
                send(ex, 200, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name
                        + "</h1><p><a href=\"alravex://alravex.app/purchase\">Recharge</a></p></body></html>").getBytes(StandardCharsets.UTF_8),
                        "text/html; charset=utf-8");
                return;
            }
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            Map<String, String> names = new HashMap<>();
            query(ex.getRequestURI().getRawQuery(), form);
            byte[] body = readAll(ex.getRequestBody());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) multipart(body, ct.substring(ct.indexOf("boundary=") + 9), form, files, names);
            else query(new String(body, StandardCharsets.UTF_8), form);
            Map<String, Object> reply = api.call(decodeParam(form.get("param")), files, names);
            send(ex, 200, Json.write(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    /** The param value: Base64 (URL-encoded or not; '+' may have become ' ') of k=v&k=v. */
    private static final java.util.Set<String> RAW = java.util.Set.of("pwd", "token", "fbToken", "fb2Token",
            "lineToken", "weixinToken", "googleToken", "payload", "purchaseToken", "uuid", "auth");

    static Map<String, String> decodeParam(String p) {
        Map<String, String> m = new HashMap<>();
        if (p == null || p.isEmpty()) return m;
        String b64 = p.trim().replace(' ', '+').replace('-', '+').replace('_', '/');
        String q = new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            String k = kv.substring(0, i), v = kv.substring(i + 1);
            try {
                // text fields come URLEncoder-encoded ('+' = space); token-like fields are raw Base64
                v = URLDecoder.decode(RAW.contains(k) ? v.replace("+", "%2B") : v, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException keepRaw) {
                // a value with a bare '%' was not encoded
            }
            m.put(k, v);
        }
        return m;
    }

    private static void query(String q, Map<String, String> into) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            String v = kv.substring(i + 1);
            if (v.contains("%")) v = URLDecoder.decode(v.replace("+", " "), StandardCharsets.UTF_8);
            if (!v.isEmpty() || !into.containsKey(kv.substring(0, i))) into.put(kv.substring(0, i), v);
        }
    }

    /** Lenient multipart: a closing delimiter between parts is skipped. */
    private static void multipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files,
                                  Map<String, String> names) {
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, d, 0);
        while (at >= 0) {
            int start = at + d.length;
            int next = indexOf(body, d, start);
            int end = next < 0 ? body.length : next;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                at = next;
                continue;
            }
            int h = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (h < 0 || h > end) break;
            String head = new String(body, start, h - start, StandardCharsets.UTF_8);
            int cEnd = end;
            if (cEnd >= 2 && body[cEnd - 2] == '\r' && body[cEnd - 1] == '\n') cEnd -= 2;
            byte[] content = java.util.Arrays.copyOfRange(body, h + 4, Math.max(h + 4, cEnd));
            String name = attr(head, "name");
            String file = attr(head, "filename");
            if (name != null) {
                if (file != null) {
                    files.put(name, content);
                    names.put(name, file);
                } else {
                    form.put(name, new String(content, StandardCharsets.UTF_8).trim());
                }
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        in.transferTo(o);
        return o.toByteArray();
    }

    private static String type(String path) {
        if (path.endsWith(".png") || path.endsWith(".php")) return "image/png";
        if (path.endsWith(".wav")) return "audio/wav";
        if (path.endsWith(".lrc") || path.endsWith(".mel")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, byte[] b, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
