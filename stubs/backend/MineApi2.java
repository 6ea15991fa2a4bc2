/*
 * Part of the stand-in of the app's backend server (see BackendServer): the user's space and
 * follows, the message centre, the customer-service chat, feedback, the daily sign-in and my
 * posts (MineApi's User/userCommentDel hands deleting one's own posts to userCommentDel here),
 * computed from the store.
 */
package backend;

import backend.Api.ApiError;
import backend.Api.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import static backend.Store.num;
import static backend.Store.str;

final class MineApi2 {

    /** Experience a sign-in gives; the cookies come from the "sign" task's get_currency. */
    static final long SIGN_EXPERIENCE = 10;

    private MineApi2() {
    }

    static void register(Api.Router r) {
        r.on("Mine/userZone", MineApi2::userZone)
                .on("Mine/myDynamic", MineApi2::myDynamic)
                .on("Mine/followList", MineApi2::followList)
                .on("Mine/fansList", MineApi2::fansList)
                .on("User/follow", MineApi2::follow)
                .on("User/friendBlock", MineApi2::friendBlock)
                .on("Mine/noticeList", MineApi2::noticeList)
                .on("Mine/contactMessage", MineApi2::contactMessage)
                .on("Mine/announce", MineApi2::announce)
                .on("Mine/announceDetail", MineApi2::announceDetail)
                .on("Mine/service", MineApi2::service)
                .on("User/sendMessage", MineApi2::sendMessage)
                .on("User/feedback", MineApi2::feedback)
                .on("User/signIn", MineApi2::signIn)
                .on("Mine/myUserPublish", MineApi2::myUserPublish);
    }

    // ---- space, follows, blocks ----

    /** User: the user id as the viewer sees it (follow_status, is_block towards them), with the likes their posts got. */
    static Object userZone(Call c) {
        JsonObject u = c.store.user(c.need("id"));
        if (u == null) {
            throw new ApiError(Api.NOT_FOUND, "用户不存在");
        }
        JsonObject v = viewUser(c.store, u, c.user());
        long likes = 0;
        for (String kind : new String[] {"posts", "dynamics"}) {
            for (JsonObject o : c.store.where(kind, o -> Objects.equals(str(u, "id"), str(o, "uid")))) {
                likes += num(o, "like_num");
            }
        }
        v.addProperty("like_num", String.valueOf(likes));
        return v;
    }

    /**
     * List<TopicItem>: what user id did, newest first, paged: messages in the circles (28, with
     * the circle; 35, 36 with the short video or play list as join_info), follows (37), posts
     * (45) and replies to posts (47, with the reply).
     */
    static Object myDynamic(Call c) {
        String id = c.need("id");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject d : c.store.where("dynamics", o -> id.equals(str(o, "uid")))) {
            String type = str(d, "type");
            JsonObject info = "35".equals(type) || "36".equals(type) ? CircleApi.joinInfo(c, d)
                    : "28".equals(type) ? c.store.find("circles", str(d, "cate_id")) : null;
            if (info != null) {
                items.add(item(d, type, str(d, "content"), str(info, "id"), info));
            }
        }
        for (JsonObject f : c.store.where("follows", o -> id.equals(str(o, "uid")))) {
            JsonObject u = c.store.user(str(f, "fid"));
            if (u != null) {
                items.add(item(f, "37", "关注了", str(u, "id"), Store.publicUser(u)));
            }
        }
        for (JsonObject p : c.store.where("posts", o -> id.equals(str(o, "uid")))) {
            items.add(item(p, "45", str(p, "title"), str(p, "id"), postInfo(p)));
        }
        for (JsonObject r : c.store.where("publish_comments", o -> id.equals(str(o, "uid")) && "bbs".equals(str(o, "type")))) {
            JsonObject p = c.store.find("posts", str(r, "publish_id"));
            if (p != null) {
                JsonObject info = postInfo(p);
                info.add("reply", r);
                items.add(item(r, "47", str(p, "title"), str(p, "id"), info));
            }
        }
        items.sort(Store.byNum("create_time").reversed());
        return BbsApi.timed(c.page(items, 20));
    }

    private static JsonObject item(JsonObject from, String type, String title, String joinId, JsonObject info) {
        JsonObject t = new JsonObject();
        t.addProperty("id", type + "_" + str(from, "id"));
        t.addProperty("type", type);
        t.addProperty("title", title);
        t.addProperty("create_time", str(from, "create_time"));
        t.addProperty("join_id", joinId);
        t.add("join_info", info);
        return t;
    }

    private static JsonObject postInfo(JsonObject p) {
        JsonObject info = new JsonObject();
        info.addProperty("id", str(p, "id"));
        info.addProperty("title", str(p, "title"));
        info.addProperty("intro", BbsApi.IMG.matcher(str(p, "content") == null ? "" : str(p, "content")).replaceAll("").trim());
        info.add("gallery", p.has("gallery") ? p.get("gallery") : new JsonArray());
        return info;
    }

    /** List<User>: whom user id follows, newest first, paged. */
    static Object followList(Call c) {
        return relation(c, "uid", "fid");
    }

    /** List<User>: who follows user id, newest first, paged. */
    static Object fansList(Call c) {
        return relation(c, "fid", "uid");
    }

    private static Object relation(Call c, String side, String other) {
        String id = c.need("id");
        JsonObject viewer = c.user();
        List<JsonObject> links = c.store.where("follows", o -> id.equals(str(o, side)));
        links.sort(Store.byNum("create_time").reversed());
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject l : links) {
            JsonObject u = c.store.user(str(l, other));
            if (u != null) {
                users.add(viewUser(c.store, u, viewer));
            }
        }
        return c.page(users, 20);
    }

    /** follow: [{id, status}]: status "1" follows user id, anything else unfollows. */
    static Object follow(Call c) {
        JsonObject me = c.needUser();
        String myId = str(me, "id");
        for (JsonObject item : items(c, "follow")) {
            String id = str(item, "id");
            if (c.store.user(id) == null || id.equals(myId)) {
                throw new ApiError(Api.BAD_PARAMS, "不能关注该用户");
            }
            JsonArray follows = c.store.list("follows");
            removeLink(follows, "uid", myId, "fid", id);
            if ("1".equals(str(item, "status"))) {
                JsonObject link = new JsonObject();
                link.addProperty("uid", myId);
                link.addProperty("fid", id);
                link.addProperty("create_time", String.valueOf(Store.now()));
                follows.add(link);
                c.message = "关注成功";
            } else {
                c.message = "已取消关注";
            }
            countFollows(c.store, myId);
            countFollows(c.store, id);
        }
        return null;
    }

    /** block: [{id, status}]: status "1" blocks user id, anything else unblocks. */
    static Object friendBlock(Call c) {
        JsonObject me = c.needUser();
        String myId = str(me, "id");
        for (JsonObject item : items(c, "block")) {
            String id = str(item, "id");
            if (c.store.user(id) == null || id.equals(myId)) {
                throw new ApiError(Api.BAD_PARAMS, "不能拉黑该用户");
            }
            JsonArray blocks = c.store.list("blocks");
            removeLink(blocks, "uid", myId, "bid", id);
            if ("1".equals(str(item, "status"))) {
                JsonObject link = new JsonObject();
                link.addProperty("uid", myId);
                link.addProperty("bid", id);
                blocks.add(link);
                c.message = "已拉黑";
            } else {
                c.message = "已取消拉黑";
            }
        }
        return null;
    }

    private static List<JsonObject> items(Call c, String key) {
        JsonElement e = c.data.get(key);
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) {
            throw new ApiError(Api.BAD_PARAMS, "参数错误：缺少" + key);
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) {
            if (x.isJsonObject()) {
                result.add(x.getAsJsonObject());
            }
        }
        return result;
    }

    private static void removeLink(JsonArray links, String k1, String v1, String k2, String v2) {
        for (int i = links.size() - 1; i >= 0; i--) {
            JsonObject l = links.get(i).getAsJsonObject();
            if (v1.equals(str(l, k1)) && v2.equals(str(l, k2))) {
                links.remove(i);
            }
        }
    }

    /** follow_num and fans_num of a user, counted from the follows. */
    private static void countFollows(Store s, String id) {
        JsonObject u = s.user(id);
        u.addProperty("follow_num", String.valueOf(s.where("follows", o -> id.equals(str(o, "uid"))).size()));
        u.addProperty("fans_num", String.valueOf(s.where("follows", o -> id.equals(str(o, "fid"))).size()));
    }

    /** The user without the password, with sign_status for today and the viewer's follow/block state. */
    static JsonObject viewUser(Store s, JsonObject u, JsonObject viewer) {
        JsonObject v = Store.publicUser(u);
        String id = str(u, "id");
        v.addProperty("sign_status", signedOn(s, id, today()) ? "1" : "0");
        if (!v.has("anchor_id")) {
            v.addProperty("anchor_id", "0");
        }
        if (viewer != null) {
            String me = str(viewer, "id");
            v.addProperty("follow_status", s.where("follows",
                    o -> me.equals(str(o, "uid")) && id.equals(str(o, "fid"))).isEmpty() ? "0" : "1");
            v.addProperty("is_block", s.where("blocks",
                    o -> me.equals(str(o, "uid")) && id.equals(str(o, "bid"))).isEmpty() ? "0" : "1");
        }
        return v;
    }

    // ---- messages ----

    /** NoticeCategories: one row per kind that has something, with its newest item. */
    static Object noticeList(Call c) {
        Store s = c.store;
        JsonObject me = c.user();
        String uid = me == null ? null : str(me, "id");
        JsonObject r = new JsonObject();
        List<JsonObject> actions = s.all("actions");
        r.add("activity", row("活动中心", newest(actions), "title", actions.size()));
        List<JsonObject> announces = s.all("announces");
        r.add("announce", row("系统公告", newest(announces), "title", 0));
        if (uid != null) {
            List<JsonObject> contacts = s.where("contact_messages", o -> uid.equals(str(o, "to_uid")));
            JsonObject contact = row("互动消息", newest(contacts), "content", 0);
            contact.addProperty("remind1", "你有" + contacts.size() + "条互动消息");
            contact.addProperty("remind2", "暂无新的互动消息");
            r.add("contact", contact);
            List<JsonObject> service = s.where("service_messages", o -> uid.equals(str(o, "uid")));
            r.add("service", row("在线客服", newest(service), "content", 0));
            List<JsonObject> updates = SubscriptionApi.updates(c, uid);
            if (!updates.isEmpty()) {
                r.add("order_update", row("订阅更新", updates.get(0), "title", updates.size()));
            }
        }
        return r;
    }

    private static JsonObject newest(List<JsonObject> items) {
        JsonObject best = null;
        for (JsonObject o : items) {
            if (best == null || num(o, "create_time") > num(best, "create_time")) {
                best = o;
            }
        }
        return best;
    }

    private static JsonObject row(String title, JsonObject newest, String field, int count) {
        JsonObject row = new JsonObject();
        row.addProperty("title", title);
        row.addProperty("icon", "/files/img/avatar.png");
        row.addProperty("show", "1");
        row.addProperty("num", String.valueOf(count));
        row.addProperty("content", newest == null ? "" : str(newest, field));
        row.addProperty("timestamp", newest == null ? "" : str(newest, "create_time"));
        row.addProperty("last_time", newest == null ? "" : time(num(newest, "create_time")));
        return row;
    }

    /** List<MsgInteract>: messages to the logged-in user, newest first, paged. */
    static Object contactMessage(Call c) {
        String uid = str(c.needUser(), "id");
        List<JsonObject> items = c.store.where("contact_messages", o -> uid.equals(str(o, "to_uid")));
        items.sort(Store.byNum("create_time").reversed());
        return c.page(items, 20);
    }

    /** List<MsgAnnounce>: the announcements, newest first, paged. */
    static Object announce(Call c) {
        List<JsonObject> items = c.store.all("announces");
        items.sort(Store.byNum("create_time").reversed());
        return c.page(items, 20);
    }

    /** MsgAnnounce id. */
    static Object announceDetail(Call c) {
        JsonObject a = c.store.find("announces", c.need("id"));
        if (a == null) {
            throw new ApiError(Api.NOT_FOUND, "公告不存在");
        }
        return a;
    }

    /** List<Message2>: the logged-in user's chat with customer service, oldest first. */
    static Object service(Call c) {
        String uid = str(c.needUser(), "id");
        List<JsonObject> items = c.store.where("service_messages", o -> uid.equals(str(o, "uid")));
        items.sort(Store.byNum("create_time"));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject m : items) {
            result.add(message2(m));
        }
        return Store.array(result);
    }

    /** Message2: the message (as sent, encoded by the app) from the logged-in user to customer service. */
    static Object sendMessage(Call c) {
        JsonObject me = c.needUser();
        String text = c.str("message");
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(Api.BAD_PARAMS, "消息内容不能为空");
        }
        JsonObject m = new JsonObject();
        m.addProperty("uid", str(me, "id"));
        m.addProperty("from_uid", str(me, "id"));
        m.addProperty("content", text);
        m.addProperty("nickname", str(me, "nickname"));
        m.addProperty("image", str(me, "image"));
        m.addProperty("create_time", String.valueOf(Store.now()));
        c.store.add("service_messages", m);
        c.message = "发送成功";
        return message2(m);
    }

    /** position "2" (right) for the user's own messages, "1" (left) for customer service's. */
    private static JsonObject message2(JsonObject m) {
        JsonObject r = new JsonObject();
        boolean mine = Objects.equals(str(m, "uid"), str(m, "from_uid"));
        r.addProperty("message_id", str(m, "id"));
        r.addProperty("content", str(m, "content"));
        r.addProperty("nickname", mine ? str(m, "nickname") : "客服");
        r.addProperty("image", mine ? str(m, "image") : "/files/img/avatar.png");
        r.addProperty("position", mine ? "2" : "1");
        r.addProperty("message_send", str(m, "from_uid"));
        r.addProperty("message_accept", mine ? "0" : str(m, "uid"));
        r.addProperty("create_time", time(num(m, "create_time")));
        return r;
    }

    /** Feedback: content is needed; the sender's user id is kept when logged in. */
    static Object feedback(Call c) {
        String content = c.str("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(Api.BAD_PARAMS, "内容不能为空");
        }
        JsonObject me = c.user();
        JsonObject f = new JsonObject();
        f.addProperty("uid", me == null ? null : str(me, "id"));
        f.addProperty("content", content);
        f.addProperty("contact", c.str("contact"));
        f.addProperty("device_model", c.str("device_model"));
        f.addProperty("system_version", c.str("system_version"));
        f.addProperty("create_time", String.valueOf(Store.now()));
        c.store.add("feedbacks", f);
        c.message = "感谢您的反馈";
        return null;
    }

    // ---- sign-in ----

    /**
     * SignInCalendar: signs the logged-in user in for today, once a day, giving SIGN_EXPERIENCE
     * experience and the sign task's get_currency cookies; the message reads
     * "签到成功，经验+<exp>#饼干+<cookies>". A second sign-in the same day is refused, with the calendar.
     */
    static Object signIn(Call c) {
        JsonObject me = c.needUser();
        String uid = str(me, "id");
        LocalDate today = today();
        if (signedOn(c.store, uid, today)) {
            throw new ApiError(Api.BAD_PARAMS, "今天已经签到过了", calendar(c.store, uid, today));
        }
        long cookies = 0;
        for (JsonObject t : c.store.where("tasks", o -> "sign".equals(str(o, "link")))) {
            cookies += num(t, "get_currency");
        }
        JsonObject record = new JsonObject();
        record.addProperty("uid", uid);
        record.addProperty("date", today.toString());
        c.store.list("signs").add(record);
        Store.bump(me, "currency", cookies);
        Store.bump(me, "experience", SIGN_EXPERIENCE);
        c.message = "签到成功，经验+" + SIGN_EXPERIENCE + "#饼干+" + cookies;
        return calendar(c.store, uid, today);
    }

    private static LocalDate today() {
        return LocalDate.now(Api.ZONE);
    }

    private static boolean signedOn(Store s, String uid, LocalDate day) {
        return !s.where("signs", o -> uid.equals(str(o, "uid")) && day.toString().equals(str(o, "date"))).isEmpty();
    }

    /** The month of day: weekNo of the 1st (0 = Sunday) on the first day, which days were signed, tips. */
    private static JsonObject calendar(Store s, String uid, LocalDate day) {
        Set<String> signed = new HashSet<>();
        for (JsonObject o : s.where("signs", o -> uid.equals(str(o, "uid")))) {
            signed.add(str(o, "date"));
        }
        int keep = 0;
        for (LocalDate d = signed.contains(day.toString()) ? day : day.minusDays(1); signed.contains(d.toString()); d = d.minusDays(1)) {
            keep++;
        }
        JsonObject r = new JsonObject();
        r.addProperty("year", String.valueOf(day.getYear()));
        r.addProperty("month", String.valueOf(day.getMonthValue()));
        r.addProperty("day", String.valueOf(day.getDayOfMonth()));
        r.addProperty("keep_days", String.valueOf(keep));
        JsonArray days = new JsonArray();
        LocalDate first = day.withDayOfMonth(1);
        for (LocalDate d = first; d.getMonth() == day.getMonth(); d = d.plusDays(1)) {
            JsonObject o = new JsonObject();
            o.addProperty("day", String.valueOf(d.getDayOfMonth()));
            o.addProperty("weekNo", String.valueOf(d.getDayOfWeek().getValue() % 7));
            o.addProperty("signIn", signed.contains(d.toString()) ? "1" : "0");
            o.addProperty("is_today", d.equals(day) ? "1" : "0");
            days.add(o);
        }
        r.add("days", days);
        long cookies = 0;
        for (JsonObject t : s.where("tasks", o -> "sign".equals(str(o, "link")))) {
            cookies += num(t, "get_currency");
        }
        JsonArray tips = new JsonArray();
        tips.add(String.valueOf(keep));
        tips.add(String.valueOf(cookies));
        tips.add(String.valueOf(signed.size()));
        tips.add(String.valueOf(cookies));
        tips.add(String.valueOf(SIGN_EXPERIENCE));
        r.add("tips", tips);
        return r;
    }

    // ---- my posts ----

    /**
     * List<Video>: the forum posts (type "bbs") user id wrote, newest first, paged; a post without
     * a review status is published (status "2").
     */
    static Object myUserPublish(Call c) {
        String id = c.need("id");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : c.store.where("posts", o -> id.equals(str(o, "uid")))) {
            JsonObject v = p.deepCopy();
            if (str(v, "status") == null) {
                v.addProperty("status", "2");
            }
            items.add(v);
        }
        items.sort(Store.byNum("create_time").reversed());
        return BbsApi.timed(c.page(items, 20));
    }

    /** Deletes the logged-in user's own post id (comma-separated ids allowed). */
    static Object userCommentDel(Call c) {
        String uid = str(c.needUser(), "id");
        JsonArray posts = c.store.list("posts");
        int removed = 0;
        for (String id : c.need("id").split(",")) {
            for (int i = posts.size() - 1; i >= 0; i--) {
                JsonObject p = posts.get(i).getAsJsonObject();
                if (id.trim().equals(str(p, "id")) && uid.equals(str(p, "uid"))) {
                    posts.remove(i);
                    removed++;
                }
            }
        }
        if (removed == 0) {
            throw new ApiError(Api.NOT_FOUND, "帖子不存在");
        }
        c.message = "删除成功";
        return "";
    }

    private static String time(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(Api.ZONE)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
