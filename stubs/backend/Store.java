/*
 * Part of the stand-in of the app's backend server (see BackendServer): the server's state.
 * The data store is data.json, loaded once and kept in memory, so what the app changes lasts as
 * long as the server runs. Users and sessions live here too, and so do uploaded files.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class Store {

    /** A login: the app sends its uc in every request's params. */
    public static class Session {
        public final String uc;
        public final String userId;
        public final long created;

        Session(String uc, String userId) {
            this.uc = uc;
            this.userId = userId;
            this.created = now();
        }
    }

    /** A file the app uploaded, served back under /uploads/. */
    public static class Upload {
        public final String name;
        public final String contentType;
        public final byte[] bytes;

        public Upload(String name, String contentType, byte[] bytes) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Every kind of item by name ("videos", "games", ...), each a JSON array of objects. */
    public final JsonObject data;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    /** The last SMS code issued per phone. */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** User id -> time of a login whose session Base/sync has not handed out yet. */
    private final Map<String, Long> pendingLogins = new ConcurrentHashMap<>();
    /** uc -> time the session's user last gave the right password (User/checkPassword). */
    private final Map<String, Long> checkedPasswords = new ConcurrentHashMap<>();

    public Store(JsonObject data) {
        this.data = data;
    }

    /** Loads data.json from the class path (/backend/data.json) or from stubs/backend/. */
    public static Store load() throws IOException {
        byte[] bytes = resource("data.json");
        if (bytes == null) {
            throw new IOException("backend/data.json not found");
        }
        try (Reader reader = new InputStreamReader(new java.io.ByteArrayInputStream(bytes), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    /** A file of the server's folder: /backend/<path> on the class path, else stubs/backend/<path>. */
    public static byte[] resource(String path) throws IOException {
        if (path.contains("..")) {
            return null;
        }
        try (InputStream in = Store.class.getResourceAsStream("/backend/" + path)) {
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        }
        File file = new File("stubs/backend/" + path);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---- items ----

    /** The live array of a kind; an absent kind starts empty. */
    public JsonArray list(String kind) {
        JsonElement e = data.get(kind);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            data.add(kind, e);
        }
        return e.getAsJsonArray();
    }

    public List<JsonObject> all(String kind) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : list(kind)) {
            result.add(e.getAsJsonObject());
        }
        return result;
    }

    public List<JsonObject> where(String kind, Predicate<JsonObject> test) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject o : all(kind)) {
            if (test.test(o)) {
                result.add(o);
            }
        }
        return result;
    }

    public JsonObject find(String kind, String id) {
        if (id == null) {
            return null;
        }
        for (JsonObject o : all(kind)) {
            if (id.equals(str(o, "id"))) {
                return o;
            }
        }
        return null;
    }

    /** Adds an item under the next free numeric id of its kind and returns it. */
    public JsonObject add(String kind, JsonObject item) {
        long max = 0;
        for (JsonObject o : all(kind)) {
            max = Math.max(max, num(o, "id"));
        }
        item.addProperty("id", String.valueOf(max + 1));
        list(kind).add(item);
        return item;
    }

    /** Adds n to a counter field kept as a numeric string, e.g. play_num "12" -> "13". */
    public static void bump(JsonObject o, String field, long n) {
        o.addProperty(field, String.valueOf(num(o, field) + n));
    }

    // ---- users and sessions ----

    public JsonObject user(String id) {
        return find("users", id);
    }

    public JsonObject userByName(String username) {
        for (JsonObject u : all("users")) {
            if (username != null && username.equals(str(u, "username"))) {
                return u;
            }
        }
        return null;
    }

    /** A new account: it starts with no balance; currency moves only through the server's rules. */
    public JsonObject createUser(String username, String password, String nickname) {
        JsonObject u = new JsonObject();
        u.addProperty("username", username);
        u.addProperty("password", password);
        u.addProperty("nickname", nickname);
        u.addProperty("image", "/files/img/avatar.png");
        u.addProperty("level", "1");
        u.addProperty("paw", "0");
        u.addProperty("currency", "0");
        u.addProperty("charm", "0");
        u.addProperty("fans_num", "0");
        u.addProperty("follow_num", "0");
        u.addProperty("create_time", String.valueOf(now()));
        add("users", u);
        u.addProperty("user_id", str(u, "id"));
        return u;
    }

    /** The user as the app may see it: without the password. */
    public static JsonObject publicUser(JsonObject u) {
        JsonObject copy = u.deepCopy();
        copy.remove("password");
        return copy;
    }

    public Session newSession(String userId) {
        Session s = new Session(randomHex(16), userId);
        sessions.put(s.uc, s);
        return s;
    }

    public Session session(String uc) {
        return uc == null ? null : sessions.get(uc);
    }

    public void endSession(String uc) {
        if (uc != null) {
            sessions.remove(uc);
        }
    }

    /** A user has just logged in; Base/sync may hand out the session once. */
    public void addLogin(String userId) {
        pendingLogins.put(userId, now());
    }

    public boolean claimLogin(String userId) {
        return userId != null && pendingLogins.remove(userId) != null;
    }

    public void markPasswordChecked(String uc) {
        if (uc != null) {
            checkedPasswords.put(uc, now());
        }
    }

    public boolean passwordChecked(String uc, long withinSeconds) {
        Long at = uc == null ? null : checkedPasswords.get(uc);
        return at != null && now() - at <= withinSeconds;
    }

    // ---- SMS codes ----

    /** A new 6-digit code for the phone; it replaces the one issued before. */
    public String issueSmsCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The code last issued for the phone, or null. */
    public String smsCode(String phone) {
        return phone == null ? null : smsCodes.get(phone);
    }

    /** True when code is the one issued for the phone; a code works once. */
    public boolean useSmsCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    // ---- uploads ----

    /** Keeps an uploaded file and returns the path it is served under. */
    public String saveUpload(Upload upload) {
        String name = upload.name == null ? "file" : upload.name.replaceAll("[^A-Za-z0-9._-]", "_");
        String key = randomHex(6) + "_" + name;
        uploads.put(key, upload);
        return "/uploads/" + key;
    }

    public Upload upload(String key) {
        return uploads.get(key);
    }

    // ---- field helpers ----

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** A field read as a number; absent or not numeric gives 0. */
    public static long num(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) {
            return 0;
        }
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Comparator<JsonObject> byNum(String key) {
        return Comparator.comparingLong(o -> num(o, key));
    }

    public static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }
}
