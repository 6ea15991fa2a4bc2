/*
 * Part of the stand-in of the app's backend server (see BackendServer): the game page's menus,
 * anchors and picked videos, the search hot words, the subscriptions tab, the anchor zone and
 * the votes. Every answer is computed from the store and from what the app sent.
 */
package backend;

import backend.Api.ApiError;
import backend.Api.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static backend.Store.str;

final class GameZoneApi {

    private GameZoneApi() {
    }

    static void register(Api.Router r) {
        r.on("Game/menu", GameZoneApi::gameMenu)
                .on("Game/orderList", GameZoneApi::orderList)
                .on("Game/choiceVideo", GameZoneApi::choiceVideo)
                .on("Base/hotWord", GameZoneApi::hotWord)
                .on("User/order", GameZoneApi::order)
                .on("Mine/anchorList", GameZoneApi::anchorList)
                .on("Mine/recOrder", GameZoneApi::recOrder);
    }

    /** List<GameListEntity> {id, name, type}: the menus of a game (id). */
    static Object gameMenu(Call c) {
        JsonObject game = c.store.find("games", c.need("id"));
        if (game == null) {
            throw new ApiError(Api.NOT_FOUND, "游戏不存在");
        }
        JsonElement menu = game.get("menu");
        return menu != null && menu.isJsonArray() ? menu : new JsonArray();
    }

    /** The id of the game that has a menu of this id, or the id itself when it names no menu. */
    static String gameOfMenu(Call c, String menuId) {
        for (JsonObject g : c.store.all("games")) {
            JsonElement menu = g.get("menu");
            for (JsonElement m : menu != null && menu.isJsonArray() ? menu.getAsJsonArray() : new JsonArray()) {
                if (menuId != null && menuId.equals(str(m.getAsJsonObject(), "id"))) {
                    return str(g, "id");
                }
            }
        }
        return menuId;
    }

    /** List<GameSubscribeItem>: the anchors of the game of a menu (id), most subscribed first, paged. */
    static Object orderList(Call c) {
        String game = gameOfMenu(c, c.need("id"));
        List<JsonObject> anchors = c.store.where("anchors", a -> game.equals(str(a, "game_id")));
        anchors.sort(Store.byNum("order_num").reversed());
        JsonArray r = new JsonArray();
        for (JsonElement a : c.page(anchors, 20)) {
            r.add(ScreenApi.withOrderStatus(c, a.getAsJsonObject(), "status"));
        }
        return r;
    }

    /** List<Video>: the videos picked into a menu (id, their cate_id), newest first, paged. */
    static Object choiceVideo(Call c) {
        String menu = c.need("id");
        List<JsonObject> videos = c.store.where("videos", v -> menu.equals(str(v, "cate_id")));
        videos.sort(Store.byNum("create_time").reversed());
        return c.page(videos, 20);
    }

    /** List<NamedItem> {id, name}: the hot words in their sort order, paged. */
    static Object hotWord(Call c) {
        List<JsonObject> words = c.store.all("hot_words");
        words.sort(Store.byNum("sort"));
        return c.page(words, 20);
    }

    /**
     * Subscribes (status "1") or unsubscribes ("0") the logged-in user to each anchor of order
     * [{id, type, status}], keeping the anchor's order_num; an anchor's own account cannot
     * subscribe to itself.
     */
    static Object order(Call c) {
        String uid = str(c.needUser(), "id");
        JsonElement order = c.data.get("order");
        if (order == null || !order.isJsonArray()) {
            throw new ApiError(Api.BAD_PARAMS, "参数错误：缺少order");
        }
        for (JsonElement e : order.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if ("2".equals(str(o, "type"))) {
                SubscriptionApi.order(c, uid, o);
                continue;
            }
            JsonObject anchor = c.store.find("anchors", str(o, "id"));
            if (anchor == null) {
                throw new ApiError(Api.NOT_FOUND, "主播不存在");
            }
            String id = str(anchor, "id");
            boolean want = "1".equals(str(o, "status"));
            if (want && id.equals(str(c.user(), "anchor_id"))) {
                throw new ApiError(Api.BAD_PARAMS, "不能订阅自己");
            }
            if (want != VideoApi.mark(c, "anchor_orders", uid, "anchor", id)) {
                VideoApi.toggle(c, "anchor_orders", uid, "anchor", id);
                Store.bump(anchor, "order_num", want ? 1 : -1);
            }
        }
        c.message = "操作成功";
        return "";
    }

    /** The anchor with order_status "1" and its newest video as last_video_id, _title and _time. */
    static JsonObject subscribed(Call c, JsonObject anchor) {
        JsonObject r = ScreenApi.withOrderStatus(c, anchor, "order_status");
        List<JsonObject> videos = c.store.where("videos", v -> str(anchor, "id").equals(str(v, "anchor_id")));
        videos.sort(Store.byNum("create_time").reversed());
        if (!videos.isEmpty()) {
            r.addProperty("last_video_id", str(videos.get(0), "id"));
            r.addProperty("last_video_title", str(videos.get(0), "title"));
            r.addProperty("last_video_time", str(videos.get(0), "publish_time"));
        }
        return r;
    }

    /** List<SubscribeItem>: the anchors the logged-in user subscribes to; none is an error. */
    static Object anchorList(Call c) {
        String uid = str(c.needUser(), "id");
        List<JsonObject> items = new java.util.ArrayList<>();
        for (JsonObject a : c.store.all("anchors")) {
            if (VideoApi.mark(c, "anchor_orders", uid, "anchor", str(a, "id"))) {
                items.add(subscribed(c, a));
            }
        }
        if (items.isEmpty()) {
            throw new ApiError(Api.NOT_FOUND, "还没有订阅主播");
        }
        return Store.array(items);
    }

    /** List<SubscribeItem> (type 1): the anchors the user does not subscribe to yet, most subscribed first, without order_status. */
    static Object recOrder(Call c) {
        if ("2".equals(c.str("type"))) {
            return SubscriptionApi.recommend(c);
        }
        if (!"1".equals(c.str("type"))) {
            throw new ApiError(Api.BAD_PARAMS, "不支持的推荐类型：" + c.str("type"));
        }
        String uid = str(c.user(), "id");
        List<JsonObject> items = c.store.where("anchors", a -> !VideoApi.mark(c, "anchor_orders", uid, "anchor", str(a, "id")));
        items.sort(Store.byNum("order_num").reversed());
        JsonArray r = new JsonArray();
        for (JsonObject a : items) {
            JsonObject o = a.deepCopy();
            o.remove("order_status");
            r.add(o);
        }
        return r;
    }
}
