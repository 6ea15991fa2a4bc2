/*
 * Stand-in of the app's backend server, for running and testing the app here. It speaks the
 * protocol the app's code makes and reads (POST /Api/<Controller>/<action> with the form fields
 * params = {"data": {...}, "version", "platform", "uc"} and sign; replies
 * {"code": 2000, "message", "data", "time"}), computes every answer from its data (data.json) and
 * from what the app sent, and keeps what the app changes while it runs. It does not check sign:
 * the signing keys are hidden in a native library.
 *
 * Besides the API it serves, on 127.0.0.1 only:
 *   GET /files/...        the files of stubs/backend/files/ (video, HLS playlist and segments,
 *                         images, update package); /files/barrage/<video id>.json adds the
 *                         barrages sent while running to the shipped ones
 *   GET /uploads/...      what the app uploaded (multipart file0, file1 ...)
 *   GET /h5/..., /sm/...  plain H5 pages for the links the app opens
 *   GET /parse_ios.php    the external video-parse service the download code calls
 * Paths in data.json that start with one of these prefixes go out as absolute URLs of this
 * server (http://127.0.0.1:<port>/...), which the app, the player and the image loader fetch
 * directly.
 *
 * Start: java -cp <classes>:<gson jar>:stubs backend.BackendServer [port]  (port 0 = a free one),
 * or in-process: BackendServer s = BackendServer.start(0); s.baseUrl(); ...; s.stop();
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String[] LOCAL_PATHS = {"/files/", "/uploads/", "/h5/", "/sm/"};

    public final Store store;
    public final Api.Router router = new Api.Router();
    private final HttpServer http;
    private final ExecutorService pool;

    public BackendServer(Store store, int port) throws IOException {
        this.store = store;
        HomeApi.register(router);
        GameApi.register(router);
        VideoApi.register(router);
        MenuApi.register(router);
        HomeFeedApi.register(router);
        BbsApi.register(router);
        CircleApi.register(router);
        MineApi2.register(router);
        UserApi.register(router);
        MineApi.register(router);
        DownloadApi.register(router);
        ScreenApi.register(router);
        OriginalApi.register(router);
        TaskApi.register(router);
        CompetitionApi.register(router);
        GameZoneApi.register(router);
        AnchorApi.register(router);
        RankApi.register(router);
        VoteApi.register(router);
        SubscriptionApi.register(router);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1 with a fresh copy of data.json; port 0 takes a free one. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(Store.load(), port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.startsWith("/api/")) {
                api(ex, path.substring(5));
            } else if (path.startsWith("/files/")) {
                file(ex, path.substring(7));
            } else if (path.startsWith("/uploads/")) {
                Store.Upload up = store.upload(path.substring(9));
                if (up == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendRanged(ex, up.contentType, up.bytes);
                }
            } else if (path.startsWith("/h5/") || path.startsWith("/sm/")) {
                page(ex, path);
            } else if (path.equals("/parse_ios.php")) {
                Map<String, String> q = form(ex);
                JsonObject result;
                synchronized (store) {
                    result = HomeApi.parseVideo(store, q.get("url"), q.get("format"));
                }
                send(ex, 200, "application/json; charset=utf-8",
                        GSON.toJson(absolute(result, baseUrl())).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("没有这个地址：" + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("服务器错误：" + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Controller/action: reads params (form body, query string or multipart) and answers the envelope. */
    private void api(HttpExchange ex, String route) throws IOException {
        Map<String, Store.Upload> files = new LinkedHashMap<>();
        Map<String, String> form = form(ex, files);
        String[] parts = route.split("/");
        JsonObject envelope = new JsonObject();
        JsonElement data = JsonNull.INSTANCE;
        int code = Api.OK;
        String message;
        synchronized (store) {
            try {
                JsonObject params = params(form);
                Api.Handler handler = parts.length < 2 ? null : router.find(parts[0], parts[1]);
                if (handler == null) {
                    throw new Api.ApiError(Api.NOT_FOUND, "接口不存在：" + route);
                }
                Api.Call call = new Api.Call(store, parts[0], parts[1], params, form, files);
                data = absolute(GSON.toJsonTree(handler.handle(call)), baseUrl());
                message = call.message;
            } catch (Api.ApiError e) {
                code = e.code;
                message = e.getMessage();
                data = absolute(GSON.toJsonTree(e.data), baseUrl());
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = Api.SERVER_ERROR;
                message = "服务器出错了，请稍后重试";
            }
        }
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        envelope.add("data", data);
        envelope.addProperty("time", Store.now());
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    /** The params JSON; a caller that sends plain fields instead gets them as data. */
    private static JsonObject params(Map<String, String> form) {
        String raw = form.get("params");
        if (raw != null) {
            try {
                JsonElement e = JsonParser.parseString(raw);
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
                // answered below
            }
            throw new Api.ApiError(Api.BAD_PARAMS, "参数格式错误");
        }
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> f : form.entrySet()) {
            if (!f.getKey().equals("sign")) {
                data.addProperty(f.getKey(), f.getValue());
            }
        }
        JsonObject params = new JsonObject();
        params.add("data", data);
        return params;
    }

    // ---- files and pages ----

    private void file(HttpExchange ex, String rel) throws IOException {
        byte[] bytes = Store.resource("files/" + rel);
        if (rel.startsWith("barrage/") && rel.endsWith(".json")) {
            synchronized (store) {
                bytes = HomeApi.barrageFile(store, rel.substring(8, rel.length() - 5), bytes);
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
        } else {
            sendRanged(ex, contentType(rel), bytes);
        }
    }

    /** One plain page answers every H5 link: it names the page and the values it was opened with. */
    private void page(HttpExchange ex, String path) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(escape(path)).append("</title></head><body><h3>").append(escape(path)).append("</h3><ul>");
        for (Map.Entry<String, String> q : form(ex).entrySet()) {
            html.append("<li>").append(escape(q.getKey())).append(" = ").append(escape(q.getValue())).append("</li>");
        }
        html.append("</ul></body></html>");
        send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (n.endsWith(".ts")) return "video/mp2t";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    // ---- request reading ----

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return form(ex, new LinkedHashMap<>());
    }

    /** Query string, then a urlencoded or multipart body; multipart files go to files. */
    private static Map<String, String> form(HttpExchange ex, Map<String, Store.Upload> files) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        decodeQuery(ex.getRequestURI().getRawQuery(), form);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            int b = type.indexOf("boundary=");
            if (b >= 0) {
                multipart(body, type.substring(b + 9).replace("\"", "").split(";")[0].trim(), form, files);
            }
        } else if (body.length > 0) {
            decodeQuery(new String(body, StandardCharsets.UTF_8), form);
        }
        return form;
    }

    private static void decodeQuery(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** multipart/form-data: text parts become fields, parts with a filename become files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> form, Map<String, Store.Upload> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // CRLF before the next boundary
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, contentEnd));
            String name = headerParam(head, "name");
            String filename = headerParam(head, "filename");
            if (name != null) {
                if (filename != null) {
                    String ct = "application/octet-stream";
                    for (String line : head.split("\r\n")) {
                        if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                            ct = line.substring(13).trim();
                        }
                    }
                    files.put(name, new Store.Upload(filename, ct, content));
                } else {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        String marker = " " + key + "=\"";
        int i = head.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = head.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int s = i + marker.length();
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- replies ----

    /** A copy of the JSON in which the server's own paths (/files/... etc.) are absolute URLs. */
    static JsonElement absolute(JsonElement e, String base) {
        if (e == null || e.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                o.add(f.getKey(), absolute(f.getValue(), base));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(absolute(x, base));
            }
            return a;
        }
        if (e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            for (String p : LOCAL_PATHS) {
                if (s.startsWith(p)) {
                    return new JsonPrimitive(base + s);
                }
            }
        }
        return e;
    }

    /** Whole file, or the part a Range header asks for (the downloaders resume with bytes=N-). */
    private static void sendRanged(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] se = range.substring(6).split("-", -1);
            try {
                int from = se[0].isEmpty() ? Math.max(0, bytes.length - Integer.parseInt(se[1])) : Integer.parseInt(se[0]);
                int to = se[0].isEmpty() || se[1].isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(se[1]));
                if (from > to || from >= bytes.length) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                    send(ex, 416, type, new byte[0]);
                    return;
                }
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
                send(ex, 206, type, java.util.Arrays.copyOfRange(bytes, from, to + 1));
                return;
            } catch (NumberFormatException ignored) {
                // a range we cannot read: send the whole file
            }
        }
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
