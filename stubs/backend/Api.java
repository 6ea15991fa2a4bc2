/*
 * Part of the stand-in of the app's backend server (see BackendServer): the API's small router
 * (Controller/action -> handler), the call a handler gets, and the error it throws.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Api {

    private Api() {
    }

    /** The zone of every time and day a route reads or writes: the data's times are Beijing time. */
    public static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    /** Answers one Controller/action; the result becomes the envelope's data. */
    public interface Handler {
        Object handle(Call call);
    }

    /** A failure: any code but 2000, with a message a person can read. */
    public static class ApiError extends RuntimeException {
        public final int code;
        /** Data sent along with the failure (the app reads some, e.g. the calendar of a repeated sign-in). */
        public final Object data;

        public ApiError(int code, String message) {
            this(code, message, null);
        }

        public ApiError(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    public static final int OK = 2000;
    public static final int NOT_LOGGED_IN = 1017;
    public static final int BAD_PARAMS = 4001;
    public static final int NOT_FOUND = 4004;
    public static final int SERVER_ERROR = 5000;

    /** Controller/action -> handler; actions match without regard to case (Base/VideoCommentList). */
    public static class Router {
        private final Map<String, Handler> routes = new HashMap<>();

        public Router on(String path, Handler handler) {
            routes.put(path.toLowerCase(Locale.ROOT), handler);
            return this;
        }

        public Handler find(String controller, String action) {
            return routes.get((controller + "/" + action).toLowerCase(Locale.ROOT));
        }
    }

    /** One API request as the app sent it: params.data, uc, version, platform and any files. */
    public static class Call {
        public final Store store;
        public final String controller;
        public final String action;
        public final JsonObject data;
        public final String uc;
        public final String version;
        public final String platform;
        public final Map<String, String> form;
        public final Map<String, Store.Upload> files;
        /** The envelope's message; a handler may set its own. */
        public String message = "操作成功";

        public Call(Store store, String controller, String action, JsonObject params,
                    Map<String, String> form, Map<String, Store.Upload> files) {
            this.store = store;
            this.controller = controller;
            this.action = action;
            JsonElement d = params.get("data");
            this.data = d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
            this.uc = Store.str(params, "uc");
            this.version = Store.str(params, "version");
            this.platform = Store.str(params, "platform");
            this.form = form;
            this.files = files;
        }

        /** A data field as text; numbers and numeric strings alike. Empty counts as absent. */
        public String str(String key) {
            String s = Store.str(data, key);
            return s == null || s.isEmpty() ? null : s;
        }

        public String need(String key) {
            String s = str(key);
            if (s == null) {
                throw new ApiError(BAD_PARAMS, "参数错误：缺少" + key);
            }
            return s;
        }

        public long num(String key, long dflt) {
            return str(key) == null ? dflt : Store.num(data, key);
        }

        /** The logged-in user, or null when uc names no session. */
        public JsonObject user() {
            Store.Session s = store.session(uc);
            return s == null ? null : store.user(s.userId);
        }

        public JsonObject needUser() {
            JsonObject u = user();
            if (u == null) {
                throw new ApiError(NOT_LOGGED_IN, "登录状态已失效，请重新登录");
            }
            return u;
        }

        /**
         * One page of items: page is 1-based, 0 or absent means 1; pagesize (one request class
         * spells it pageSize) 0 or absent means dflt. Fewer than pagesize items is the last page.
         */
        public JsonArray page(List<JsonObject> items, int dflt) {
            long page = Math.max(1, num("page", 1));
            long size = str("pagesize") != null ? num("pagesize", 0) : num("pageSize", 0);
            if (size <= 0) {
                size = dflt;
            }
            JsonArray result = new JsonArray();
            for (long i = (page - 1) * size; i < items.size() && i < page * size; i++) {
                result.add(items.get((int) i));
            }
            return result;
        }
    }
}
