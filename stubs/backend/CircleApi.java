/*
 * Part of the stand-in of the app's backend server (see BackendServer): circles, topics and their
 * feeds (dynamics), following circles, the answers to a message (kind "dynamic_replies"), the
 * user's own short videos for a message's attachment, and the red bags of wolf skins sent into a
 * feed, computed from the store.
 */
package backend;

import backend.Api.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;

import static backend.Store.num;
import static backend.Store.str;

final class CircleApi {

    /** A red bag can be grabbed for 24 hours. */
    static final long RED_BAG_LIFE = 24 * 3600;
    static final int RED_BAG_GONE = 4217;
    static final int RED_BAG_GOT = 4218;
    static final int RED_BAG_EXPIRED = 4219;

    private CircleApi() {
    }

    static void register(Api.Router r) {
        r.on("Find/circleInfo", CircleApi::circleInfo)
                .on("User/circleFollow", CircleApi::circleFollow)
                .on("Find/topicList", CircleApi::topicList)
                .on("Find/topicInfo", CircleApi::topicInfo)
                .on("Find/circleDynamic", CircleApi::circleDynamic)
                .on("Find/topicDynamic", CircleApi::topicDynamic)
                .on("User/sendCommunityDynamic", CircleApi::sendCommunityDynamic)
                .on("User/getRedPacketStatus", CircleApi::getRedPacketStatus)
                .on("User/getRedPacket", CircleApi::getRedPacket)
                .on("User/redPacketInfo", CircleApi::redPacketInfo)
                .on("User/redPacketList", CircleApi::redPacketList)
                .on("User/userDataSimple", CircleApi::userDataSimple)
                .on("User/topicMessageLike", CircleApi::likeDynamic)
                .on("User/shareTopicMessage", CircleApi::shareDynamic)
                .on("User/topicMessageReply", CircleApi::replyDynamic)
                .on("User/shortList", CircleApi::shortList);
    }

    // ---- circles and topics ----

    /** CircleInfo: one circle with the user's join_status, its count of dynamics and its hottest topic. */
    static Object circleInfo(Call c) {
        JsonObject circle = circle(c, c.need("id"));
        JsonObject result = circle.deepCopy();
        JsonObject u = c.user();
        result.addProperty("join_status", u != null && follow(c, str(u, "id"), str(circle, "id")) != null ? "1" : "0");
        result.addProperty("dynamic_num", String.valueOf(c.store.where("dynamics",
                d -> Objects.equals(str(circle, "id"), str(d, "cate_id"))).size()));
        List<JsonObject> topics = c.store.where("topics", t -> Objects.equals(str(circle, "id"), str(t, "cate_id")));
        topics.sort(Store.byNum("join_num").reversed());
        if (!topics.isEmpty()) {
            result.add("hot_topic", topic(c, topics.get(0)));
        }
        return result;
    }

    /** Follows (status 1) or leaves (0) the circles in multi for the logged-in user; join_num follows. */
    static Object circleFollow(Call c) {
        JsonObject u = c.needUser();
        JsonElement multi = c.data.get("multi");
        if (multi == null || !multi.isJsonArray() || multi.getAsJsonArray().size() == 0) {
            throw new Api.ApiError(Api.BAD_PARAMS, "参数错误：缺少multi");
        }
        String message = "关注成功";
        for (JsonElement e : multi.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject circle = circle(c, str(item, "id"));
            JsonObject f = follow(c, str(u, "id"), str(circle, "id"));
            if ("1".equals(str(item, "status"))) {
                if (f == null) {
                    f = new JsonObject();
                    f.addProperty("uid", str(u, "id"));
                    f.addProperty("circle_id", str(circle, "id"));
                    c.store.list("circle_follows").add(f);
                    Store.bump(circle, "join_num", 1);
                }
            } else {
                if (f != null) {
                    c.store.list("circle_follows").remove(f);
                    Store.bump(circle, "join_num", -1);
                }
                message = "已取消关注";
            }
        }
        c.message = message;
        return new JsonObject();
    }

    /** List<TopicMessage>: the topics of one circle (id; all when absent), most joined first, paged. */
    static Object topicList(Call c) {
        String id = c.str("id");
        List<JsonObject> items = c.store.where("topics", t -> id == null || id.equals(str(t, "cate_id")));
        items.sort(Store.byNum("join_num").reversed());
        JsonArray result = new JsonArray();
        for (JsonElement e : c.page(items, 20)) {
            result.add(topic(c, e.getAsJsonObject()));
        }
        return result;
    }

    /** TopicMessage: one topic with its count of dynamics; each read counts a view. */
    static Object topicInfo(Call c) {
        JsonObject t = c.store.find("topics", c.need("id"));
        if (t == null) {
            throw new Api.ApiError(Api.NOT_FOUND, "话题不存在");
        }
        Store.bump(t, "view_num", 1);
        return topic(c, t);
    }

    /** List<SocialGround>: the dynamics of one circle (id) of one kind (type), newest first, paged. */
    static Object circleDynamic(Call c) {
        String id = circle(c, c.need("id")).get("id").getAsString();
        return feed(c, c.store.where("dynamics", d -> id.equals(str(d, "cate_id"))));
    }

    /** List<SocialGround>: the dynamics of one topic (id) of one kind (type), newest first, paged. */
    static Object topicDynamic(Call c) {
        String id = c.need("id");
        return feed(c, c.store.where("dynamics", d -> id.equals(str(d, "topic_id"))));
    }

    // ---- red bags ----

    /**
     * SocialGround: a message (type 28: text with img tags; 35: the short video num; 36: the play
     * list num) or a red bag (type 43) of paw wolf skins in num parts, sent by the logged-in user
     * into a circle (cate_id) or topic; the skins leave the user's balance at once.
     */
    static Object sendCommunityDynamic(Call c) {
        JsonObject u = c.needUser();
        String type = c.str("type") == null ? "" : c.str("type");
        if (!Arrays.asList("28", "35", "36", "43").contains(type)) {
            throw new Api.ApiError(Api.BAD_PARAMS, "不支持的动态类型");
        }
        JsonObject topic = c.str("topic_id") == null ? null : c.store.find("topics", c.str("topic_id"));
        String cateId = c.str("cate_id") != null ? c.str("cate_id") : topic == null ? null : str(topic, "cate_id");
        JsonObject circle = circle(c, cateId);
        if (!"43".equals(type)) {
            return message(c, u, type, circle, topic);
        }
        long paw = c.num("paw", 0);
        long count = c.num("num", 0);
        if (count < 1) {
            throw new Api.ApiError(Api.BAD_PARAMS, "红包个数至少为1个");
        }
        if (paw < count) {
            throw new Api.ApiError(Api.BAD_PARAMS, "每个红包至少1张狼皮");
        }
        if (num(u, "paw") < paw) {
            throw new Api.ApiError(4216, "狼皮不足，请先充值");
        }
        u.addProperty("paw", String.valueOf(num(u, "paw") - paw));
        String wish = c.str("content") == null ? "恭喜发财，大吉大利" : c.str("content");
        long now = Store.now();
        JsonObject bag = new JsonObject();
        bag.addProperty("uid", str(u, "id"));
        bag.addProperty("nickname", str(u, "nickname"));
        bag.addProperty("image", str(u, "image"));
        bag.addProperty("remark", wish);
        bag.addProperty("num", String.valueOf(count));
        bag.addProperty("total_price", String.valueOf(paw));
        bag.addProperty("surplus", String.valueOf(paw));
        bag.addProperty("surplus_num", String.valueOf(count));
        bag.addProperty("start_time", String.valueOf(now));
        bag.addProperty("end_time", String.valueOf(now + RED_BAG_LIFE));
        bag.addProperty("create_time", String.valueOf(now));
        bag.add("gets", new JsonArray());
        c.store.add("red_packets", bag);

        JsonObject d = dynamic(u, "43", circle, topic);
        d.addProperty("content", wish);
        d.add("images", new JsonArray());
        d.addProperty("join_id", str(bag, "id"));
        c.store.add("dynamics", d);
        c.message = "红包发送成功";
        return ground(c, d);
    }

    /** A message of type 28, 35 or 36; an attachment (num) must exist. */
    private static Object message(Call c, JsonObject u, String type, JsonObject circle, JsonObject topic) {
        String content = c.str("content") == null ? "" : c.str("content");
        JsonObject d = dynamic(u, type, circle, topic);
        JsonArray images = new JsonArray();
        Matcher m = BbsApi.IMG.matcher(content);
        while (m.find()) {
            images.add(m.group(1));
        }
        d.addProperty("content", m.replaceAll("").trim());
        d.add("images", images);
        if (!"28".equals(type)) {
            if (c.store.find("35".equals(type) ? "videos" : "albums", c.need("num")) == null) {
                throw new Api.ApiError(Api.NOT_FOUND, "35".equals(type) ? "视频不存在" : "播单不存在");
            }
            d.addProperty("join_id", c.need("num"));
        }
        c.store.add("dynamics", d);
        c.message = "发布成功";
        return ground(c, d);
    }

    private static JsonObject dynamic(JsonObject u, String type, JsonObject circle, JsonObject topic) {
        JsonObject d = new JsonObject();
        d.addProperty("type", type);
        d.addProperty("uid", str(u, "id"));
        d.addProperty("nickname", str(u, "nickname"));
        d.addProperty("image", str(u, "image"));
        d.addProperty("level", num(u, "level"));
        d.addProperty("cate_id", str(circle, "id"));
        d.addProperty("cate_title", str(circle, "title"));
        d.addProperty("cate_image", str(circle, "image"));
        if (topic != null) {
            d.addProperty("topic_id", str(topic, "id"));
            d.addProperty("topic_title", str(topic, "title"));
        }
        d.addProperty("like_num", "0");
        d.addProperty("reply_num", "0");
        d.addProperty("share_num", "0");
        d.addProperty("create_time", String.valueOf(Store.now()));
        return d;
    }

    /** {status}: 2000 the user may grab, 4218 already grabbed, 4217 none left, 4219 expired. */
    static Object getRedPacketStatus(Call c) {
        JsonObject u = c.needUser();
        JsonObject bag = redBag(c, c.need("id"));
        JsonObject result = new JsonObject();
        result.addProperty("status", String.valueOf(grabStatus(bag, str(u, "id"))));
        return result;
    }

    /**
     * {price}: grabs one part of a red bag for the logged-in user; the last part takes what is
     * left, any other part a random share that leaves at least one skin for each part after it.
     */
    static Object getRedPacket(Call c) {
        JsonObject u = c.needUser();
        JsonObject bag = redBag(c, c.need("id"));
        int status = grabStatus(bag, str(u, "id"));
        if (status == RED_BAG_GOT) {
            throw new Api.ApiError(status, "你已经抢过这个红包了");
        } else if (status == RED_BAG_GONE) {
            throw new Api.ApiError(status, "手慢了，红包派完了");
        } else if (status == RED_BAG_EXPIRED) {
            throw new Api.ApiError(status, "红包已超过24小时");
        }
        long left = num(bag, "surplus");
        long parts = num(bag, "surplus_num");
        long price = parts == 1 ? left : ThreadLocalRandom.current().nextLong(1, left - (parts - 1) + 1);
        bag.addProperty("surplus", String.valueOf(left - price));
        bag.addProperty("surplus_num", String.valueOf(parts - 1));
        JsonObject get = new JsonObject();
        get.addProperty("uid", str(u, "id"));
        get.addProperty("nickname", str(u, "nickname"));
        get.addProperty("image", str(u, "image"));
        get.addProperty("price", String.valueOf(price));
        get.addProperty("update_time", BbsApi.time(Store.now()));
        bag.getAsJsonArray("gets").add(get);
        u.addProperty("paw", String.valueOf(num(u, "paw") + price));
        JsonObject result = new JsonObject();
        result.addProperty("price", String.valueOf(price));
        c.message = "恭喜你抢到" + price + "张狼皮";
        return result;
    }

    /** Coupon: a red bag with what the logged-in user got from it (is_get, get_price). */
    static Object redPacketInfo(Call c) {
        JsonObject bag = redBag(c, c.need("id"));
        JsonObject u = c.user();
        JsonObject mine = u == null ? null : got(bag, str(u, "id"));
        JsonObject result = bag.deepCopy();
        result.remove("gets");
        result.addProperty("title", "已领取" + (num(bag, "num") - num(bag, "surplus_num")) + "/" + num(bag, "num")
                + "个，共" + (num(bag, "total_price") - num(bag, "surplus")) + "/" + num(bag, "total_price") + "张狼皮");
        result.addProperty("is_get", mine != null ? "1" : "0");
        result.addProperty("get_price", mine != null ? str(mine, "price") : "0");
        return result;
    }

    /** List<RedBag>: who grabbed a red bag and how many skins, in grab order, paged. */
    static Object redPacketList(Call c) {
        JsonObject bag = redBag(c, c.need("id"));
        List<JsonObject> gets = new java.util.ArrayList<>();
        for (JsonElement e : bag.getAsJsonArray("gets")) {
            gets.add(e.getAsJsonObject());
        }
        return c.page(gets, 20);
    }

    /** User: the logged-in user, with the wolf skins (paw) the app checks a red bag against. */
    static Object userDataSimple(Call c) {
        return Store.publicUser(c.needUser());
    }

    // ---- helpers ----

    private static int grabStatus(JsonObject bag, String uid) {
        if (got(bag, uid) != null) {
            return RED_BAG_GOT;
        }
        if (num(bag, "surplus_num") <= 0) {
            return RED_BAG_GONE;
        }
        if (Store.now() > num(bag, "end_time")) {
            return RED_BAG_EXPIRED;
        }
        return Api.OK;
    }

    /** Likes (status "1", once per user) or unlikes a dynamic (id); the dynamic counts it. */
    static Object likeDynamic(Call c) {
        String uid = str(c.needUser(), "id");
        JsonObject d = c.store.find("dynamics", c.need("id"));
        if (d == null) {
            throw new Api.ApiError(Api.NOT_FOUND, "动态不存在");
        }
        if ("0".equals(c.str("status"))) {
            if (VideoApi.mark(c, "dynamic_likes", uid, "dynamic", str(d, "id"))) {
                VideoApi.toggle(c, "dynamic_likes", uid, "dynamic", str(d, "id"));
                Store.bump(d, "like_num", -1);
            }
            c.message = "已取消点赞";
            return "";
        }
        VideoApi.likeOnce(c, "dynamic_likes", uid, "dynamic", str(d, "id"));
        Store.bump(d, "like_num", 1);
        return "";
    }

    /** Counts a share of a dynamic, or of a circle (id), and logs who shared it. */
    static Object shareDynamic(Call c) {
        String id = c.need("id");
        JsonObject d = c.store.find("dynamics", id);
        JsonObject target = d != null ? d : circle(c, id);
        Store.bump(target, "share_num", 1);
        JsonObject log = new JsonObject();
        log.addProperty("kind", d != null ? "dynamic" : "circle");
        log.addProperty("id", id);
        HomeApi.logUser(c, log);
        c.store.list("share_logs").add(log);
        c.message = "分享成功";
        return "";
    }

    /**
     * The logged-in user's answer (content) to a message (id), kept under the message's id; the
     * message counts it (reply_num, which its feed row shows).
     */
    static Object replyDynamic(Call c) {
        JsonObject u = c.needUser();
        JsonObject d = c.store.find("dynamics", c.need("id"));
        if (d == null) {
            throw new Api.ApiError(Api.NOT_FOUND, "动态不存在");
        }
        String content = c.str("content");
        if (content == null || content.trim().isEmpty()) {
            throw new Api.ApiError(Api.BAD_PARAMS, "回复内容不能为空");
        }
        JsonObject r = new JsonObject();
        r.addProperty("dynamic_id", str(d, "id"));
        r.addProperty("uid", str(u, "id"));
        r.addProperty("nickname", str(u, "nickname"));
        r.addProperty("image", str(u, "image"));
        r.addProperty("to_uid", str(d, "uid"));
        r.addProperty("content", content);
        r.addProperty("create_time", String.valueOf(Store.now()));
        c.store.add("dynamic_replies", r);
        Store.bump(d, "reply_num", 1);
        c.message = "回复成功";
        return BbsApi.timed(r);
    }

    /** List<Video>: the short videos of a user (id; the logged-in user when absent), newest first, paged. */
    static Object shortList(Call c) {
        JsonObject u = c.needUser();
        String uid = c.str("id") != null ? c.str("id") : str(u, "id");
        List<JsonObject> items = c.store.where("videos", v -> "1".equals(str(v, "is_short")) && uid.equals(str(v, "uid")));
        items.sort(Store.byNum("create_time").reversed());
        return c.page(items, 20);
    }

    private static JsonObject got(JsonObject bag, String uid) {
        for (JsonElement e : bag.getAsJsonArray("gets")) {
            if (Objects.equals(uid, str(e.getAsJsonObject(), "uid"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject redBag(Call c, String id) {
        JsonObject bag = c.store.find("red_packets", id);
        if (bag == null) {
            throw new Api.ApiError(Api.NOT_FOUND, "红包不存在");
        }
        return bag;
    }

    private static JsonObject circle(Call c, String id) {
        JsonObject circle = c.store.find("circles", id);
        if (circle == null) {
            throw new Api.ApiError(Api.NOT_FOUND, "圈子不存在");
        }
        return circle;
    }

    private static JsonObject follow(Call c, String uid, String circleId) {
        for (JsonObject f : c.store.all("circle_follows")) {
            if (Objects.equals(uid, str(f, "uid")) && Objects.equals(circleId, str(f, "circle_id"))) {
                return f;
            }
        }
        return null;
    }

    private static JsonObject topic(Call c, JsonObject t) {
        JsonObject result = t.deepCopy();
        result.addProperty("dynamic_num", String.valueOf(c.store.where("dynamics",
                d -> Objects.equals(str(t, "id"), str(d, "topic_id"))).size()));
        return result;
    }

    /** type: all, img (28), album (36), video (35); newest first. */
    private static JsonArray feed(Call c, List<JsonObject> items) {
        String type = c.str("type") == null ? "all" : c.str("type");
        String kind = "img".equals(type) ? "28" : "album".equals(type) ? "36" : "video".equals(type) ? "35" : null;
        items.removeIf(d -> kind != null && !kind.equals(str(d, "type")));
        items.sort(Store.byNum("create_time").thenComparing(Store.byNum("id")).reversed());
        JsonArray result = new JsonArray();
        for (JsonElement e : c.page(items, 20)) {
            result.add(ground(c, e.getAsJsonObject()));
        }
        return result;
    }

    /**
     * A dynamic as the app's SocialGround reads it, its time as text; a red bag carries the bag,
     * a short video (35) the video and a play list (36) the list as join_info.
     */
    private static JsonObject ground(Call c, JsonObject d) {
        JsonObject g = BbsApi.timed(d);
        g.addProperty("like_status", VideoApi.mark(c, "dynamic_likes", str(c.user(), "id"), "dynamic", str(d, "id")) ? "1" : "0");
        if ("35".equals(str(d, "type")) || "36".equals(str(d, "type"))) {
            g.add("join_info", joinInfo(c, d));
        }
        if ("43".equals(str(d, "type"))) {
            JsonObject bag = c.store.find("red_packets", str(d, "join_id"));
            if (bag != null) {
                JsonObject info = new JsonObject();
                info.addProperty("id", str(bag, "id"));
                info.addProperty("uid", str(bag, "uid"));
                info.addProperty("title", str(bag, "remark"));
                info.addProperty("image", str(bag, "image"));
                info.addProperty("nickname", str(bag, "nickname"));
                g.add("join_info", info);
            }
        }
        return g;
    }

    /** TypeAct of a dynamic's short video (35) or play list (36), by join_id; null when gone. */
    static JsonObject joinInfo(Call c, JsonObject d) {
        JsonObject o = c.store.find("35".equals(str(d, "type")) ? "videos" : "albums", str(d, "join_id"));
        if (o == null) {
            return null;
        }
        JsonObject info = new JsonObject();
        for (String k : new String[] {"id", "uid", "title", "intro", "image", "nickname", "video_num", "duration"}) {
            if (o.has(k)) {
                info.add(k, o.get(k));
            }
        }
        return info;
    }
}
