/*
 * Part of the stand-in of the app's backend server (see BackendServer): the task centre (the
 * "tasks" by group: daily, novice, special, invite), the activity centre ("actions") and the
 * cups ("fx_cups"). Computed from the store and from what the app sent.
 */
package backend;

import backend.Api.Call;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;

import static backend.Store.num;
import static backend.Store.str;

final class TaskApi {

    private TaskApi() {
    }

    static void register(Api.Router r) {
        r.on("User/taskCenter", TaskApi::taskCenter)
                .on("Find/activityCenter", TaskApi::activityCenter)
                .on("Find/fxcupList_v2", TaskApi::cups);
    }

    /**
     * DailyTask: sign_status 1 when the logged-in user signed in today; daily_task and novice_task
     * as one group each ({title, image, task: [Mission2]}), special_task as a plain list, and the
     * first invite task as invite_friend. A task's user_action_num is what the user did towards it
     * (daily tasks today, novice ones ever), at most its currency_limit.
     */
    static Object taskCenter(Call c) {
        JsonObject u = c.user();
        String today = LocalDate.now(Api.ZONE).toString();
        JsonObject r = new JsonObject();
        r.addProperty("sign_status", u != null && !c.store.where("signs",
                o -> str(u, "id").equals(str(o, "uid")) && today.equals(str(o, "date"))).isEmpty() ? 1 : 0);
        r.add("daily_task", group(c, u, "daily", "日常任务"));
        r.add("novice_task", group(c, u, "novice", "新手任务"));
        r.add("special_task", missions(c, u, "special"));
        JsonArray invite = missions(c, u, "invite");
        if (invite.size() > 0) {
            r.add("invite_friend", invite.get(0));
        }
        return r;
    }

    private static JsonArray group(Call c, JsonObject u, String group, String title) {
        JsonArray groups = new JsonArray();
        JsonArray tasks = missions(c, u, group);
        if (tasks.size() > 0) {
            JsonObject g = new JsonObject();
            g.addProperty("title", title);
            g.add("image", tasks.get(0).getAsJsonObject().get("image"));
            g.add("task", tasks);
            groups.add(g);
        }
        return groups;
    }

    private static JsonArray missions(Call c, JsonObject u, String group) {
        JsonArray out = new JsonArray();
        List<JsonObject> tasks = c.store.where("tasks", t -> group.equals(str(t, "group")));
        tasks.sort(Store.byNum("id"));
        for (JsonObject t : tasks) {
            JsonObject m = HomeApi.copy(t, "id", "title", "image", "link", "get_currency", "type", "currency_limit");
            m.addProperty("user_action_num", Math.min(num(t, "currency_limit"), done(c, u, str(t, "link"), "daily".equals(group))));
            out.add(m);
        }
        return out;
    }

    /** How often the user did what a task's link names: sign, video (plays), share, bind_phone, avatar. */
    private static long done(Call c, JsonObject u, String link, boolean today) {
        if (u == null || link == null) {
            return 0;
        }
        String uid = str(u, "id");
        long since = today ? LocalDate.now(Api.ZONE).atStartOfDay(Api.ZONE).toEpochSecond() : 0;
        switch (link) {
            case "sign":
                String day = LocalDate.now(Api.ZONE).toString();
                return c.store.where("signs", o -> uid.equals(str(o, "uid")) && (!today || day.equals(str(o, "date")))).size();
            case "video":
                return c.store.where("play_logs", o -> uid.equals(str(o, "uid")) && num(o, "status") == 1 && num(o, "create_time") >= since).size();
            case "share":
                return c.store.where("share_logs", o -> uid.equals(str(o, "uid")) && num(o, "create_time") >= since).size();
            case "bind_phone":
                return str(u, "phone") == null || str(u, "phone").isEmpty() ? 0 : 1;
            case "avatar":
                return "/files/img/avatar.png".equals(str(u, "image")) ? 0 : 1;
            default:
                return 0;
        }
    }

    /** List<Action>: the activities, newest first, paged; the screen shows intro (the detail) and create_time as sent. */
    static Object activityCenter(Call c) {
        List<JsonObject> items = c.store.all("actions");
        items.sort(Store.byNum("create_time").reversed());
        JsonArray out = new JsonArray();
        for (JsonElement e : c.page(items, 20)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (!o.has("intro")) {
                o.addProperty("intro", str(o, "detail") == null ? "" : str(o, "detail"));
            }
            o.addProperty("create_time", BbsApi.time(num(o, "create_time")).substring(0, 10));
            out.add(o);
        }
        return out;
    }

    /** List<Action>: the cups, latest start first, paged; is_current 1 running, 0 to come, -1 over. */
    static Object cups(Call c) {
        long now = Store.now();
        List<JsonObject> items = c.store.all("fx_cups");
        items.sort(Store.byNum("start_time").reversed());
        JsonArray out = new JsonArray();
        for (JsonElement e : c.page(items, 20)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            boolean started = num(o, "start_time") <= now;
            boolean over = num(o, "end_time") != 0 && num(o, "end_time") < now;
            o.addProperty("is_current", over ? "-1" : started ? "1" : "0");
            out.add(o);
        }
        return out;
    }
}
