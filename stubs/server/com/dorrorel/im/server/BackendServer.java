/*
 * Stand-in for every server the app calls, in one process on the JDK's HttpServer: its backend
 * (POST /AppServer/AppServer.aspx, see Backend) and the images stored there (GET /AppServer/<path>),
 * the SMS gateway (GET /api/http?act=sendmsg&...&msg=..&phone=.., plus GET /api/last?phone=.. that
 * returns the last text sent to a phone), the update check's version file and APK (/sp/version.txt,
 * /sp/match.apk), the WeChat pre-order of "buy experience" (.../WinXinPay/Formal/APPMatch.ashx, a
 * billing service: it always answers unpaid) and the IM server that the RongCloud stand-in talks to:
 * POST /im/connect (token -> the user id, 401 for an unknown token), POST /im/send (token, type
 * private|group, targetId, content, optional name/portrait -> the stored message as JSON) and
 * GET /im/messages?token=..&after=N (the user's messages with a greater id, as a JSON array); and the
 * assessment site's pages that the app opens in its WebView (Backend.page: GET shows, POST submits a form).
 * The app reaches it through the system property dorrorel.server.
 * Run: main [port [version]] (default 18080; the version file's version, default 1.0.0), or start() from a
 * test for a free port.
 */
package com.dorrorel.im.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class BackendServer {

    /** The version the version file announces; equal to the app's R.string.app_version, no update is offered. */
    public static volatile String version = "1.0.0";
    /** The APK served for an update: an empty zip archive. */
    static final byte[] APK = {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private static HttpServer running;
    private static String runningUrl;

    final Backend backend = new Backend();

    public static void main(String[] args) {
        if (args.length > 1) version = args[1];
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 18080));
    }

    /** Starts the server on a free port of 127.0.0.1 (or returns the one already running); gives its base URL. */
    public static String start() {
        return start(0);
    }

    public static synchronized String start(int port) {
        if (running != null) return runningUrl;
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            BackendServer self = new BackendServer();
            server.createContext("/", self::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            running = server;
            runningUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            return runningUrl;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            Map<String, String> f = form(ex);
            Backend.Page page;
            if (path.equals("/AppServer/AppServer.aspx")) {
                String host = ex.getRequestHeaders().getFirst("Host");
                String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
                text(ex, 200, backend.call(f, base));
            } else if (path.startsWith("/AppServer/")) {
                byte[] b = backend.file(path.substring("/AppServer/".length()));
                send(ex, b == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "image/jpeg", b);
            } else if (path.equals("/api/http")) {
                text(ex, 200, "sendmsg".equals(Backend.v(f, "act")) ? backend.sendSms(Backend.v(f, "phone"), Backend.v(f, "msg")) : "0");
            } else if (path.equals("/api/last")) {
                String s = backend.lastSms(Backend.v(f, "phone"));
                text(ex, s == null ? 404 : 200, s);
            } else if (path.equals("/sp/version.txt")) {
                text(ex, 200, version);
            } else if (path.equals("/sp/match.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", APK);
            } else if (path.endsWith("/WinXinPay/Formal/APPMatch.ashx")) {
                // no payment can be made here: 402 (the app shows its own failure message)
                text(ex, 402, "未支付");
            } else if (path.startsWith("/im/")) {
                im(ex, path, f);
            } else if ((page = backend.page(path, ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query), f,
                    "POST".equals(ex.getRequestMethod()))) != null) {
                send(ex, page.status, "text/html; charset=utf-8", page.html.getBytes(StandardCharsets.UTF_8));
            } else {
                text(ex, 404, null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            text(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    void im(HttpExchange ex, String path, Map<String, String> f) throws IOException {
        String token = Backend.v(f, "token");
        if (path.equals("/im/connect")) {
            String user = backend.imConnect(token);
            text(ex, user == null ? 401 : 200, user);
        } else if (path.equals("/im/send")) {
            String type = Backend.v(f, "type");
            if (!type.equals("private") && !type.equals("group")) {
                text(ex, 400, "type must be private or group");
                return;
            }
            Backend.ImMessage m = backend.imSend(token, type, Backend.v(f, "targetId"), f.get("content"), f.get("name"), f.get("portrait"));
            json(ex, m == null ? 401 : 200, m == null ? null : Backend.GSON_NULLS.toJson(m));
        } else if (path.equals("/im/messages")) {
            List<Backend.ImMessage> list = backend.imMessages(token, Backend.num(Backend.v(f, "after"), 0));
            json(ex, list == null ? 401 : 200, list == null ? null : Backend.GSON_NULLS.toJson(list));
        } else {
            text(ex, 404, null);
        }
    }

    /** Query and form-encoded body fields (UTF-8), names case-insensitive as the original .aspx treats them. */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        parse(ex.getRequestURI().getRawQuery(), f);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), f);
        }
        return f;
    }

    static void parse(String s, Map<String, String> f) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            f.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    static void text(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    static void json(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    /** A null or empty body is sent as an empty body (Content-Length 0). */
    static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        if (body == null || body.length == 0) {
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        }
    }
}
