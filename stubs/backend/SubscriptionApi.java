/*
 * Part of the stand-in of the app's backend server (see BackendServer): the game side of the
 * subscriptions tab. A user follows a game's video category (a menu of data.json's games, order
 * type "2"); the followed games are the games of those categories. The subscription updates
 * (Mine/orderUpdate) are the videos of the subscribed anchors and followed categories. Every
 * answer is computed from the store and from what the app sent.
 */
package backend;

import backend.Api.ApiError;
import backend.Api.Call;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.str;

final class SubscriptionApi {

    private SubscriptionApi() {
    }

    static void register(Api.Router r) {
        r.on("Mine/myOrderGame", SubscriptionApi::games)
                .on("Mine/gameMenu", SubscriptionApi::games)
                .on("Mine/myGame", SubscriptionApi::myGame)
                .on("Mine/myVideo", SubscriptionApi::myVideo)
                .on("Mine/orderUpdate", SubscriptionApi::orderUpdate);
    }

    /** The categories that hold videos, each as {id, name, game}, in the games' menu order. */
    static List<JsonObject> categories(Call c) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject g : c.store.all("games")) {
            JsonElement menu = g.get("menu");
            if (menu == null || !menu.isJsonArray()) {
                continue;
            }
            for (JsonElement m : menu.getAsJsonArray()) {
                String id = str(m.getAsJsonObject(), "id");
                if (!c.store.where("videos", v -> id.equals(str(v, "cate_id"))).isEmpty()) {
                    JsonObject o = m.getAsJsonObject().deepCopy();
                    o.add("game", g);
                    r.add(o);
                }
            }
        }
        return r;
    }

    static boolean followed(Call c, String uid, String category) {
        return VideoApi.mark(c, "game_orders", uid, "category", category);
    }

    /** The categories the logged-in user follows, of one game ("0" or none: all). */
    static List<JsonObject> followed(Call c, String game) {
        String uid = str(c.needUser(), "id");
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : categories(c)) {
            if (followed(c, uid, str(o, "id"))
                    && (game == null || "0".equals(game) || game.equals(str(o.getAsJsonObject("game"), "id")))) {
                r.add(o);
            }
        }
        return r;
    }

    /**
     * AlbumInfo of a category: path is the game's title, title the category's name, name both
     * joined by "-", the counts, order_status and the newest video as last_video.
     */
    static JsonObject album(Call c, JsonObject category, String uid) {
        JsonObject game = category.getAsJsonObject("game");
        String id = str(category, "id");
        List<JsonObject> videos = c.store.where("videos", v -> id.equals(str(v, "cate_id")));
        videos.sort(Store.byNum("create_time").reversed());
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("pid", str(game, "id"));
        r.addProperty("type", "2");
        r.addProperty("image", str(game, "image"));
        r.addProperty("path", str(game, "title"));
        r.addProperty("title", str(category, "name"));
        r.addProperty("name", str(game, "title") + "-" + str(category, "name"));
        r.addProperty("intro", str(game, "intro"));
        r.addProperty("video_num", String.valueOf(videos.size()));
        r.addProperty("order_num", String.valueOf(c.store.where("game_orders", o -> id.equals(str(o, "target"))).size()));
        r.addProperty("order_status", followed(c, uid, id) ? "1" : "0");
        r.add("last_video", HomeApi.copy(videos.get(0), "id", "title", "image", "play_num", "publish_time"));
        return r;
    }

    /**
     * List<CheckableItem> / List<VideoTag2> {id, title}: "0" for all, then each followed game once;
     * following none is an error (GameSelfFragment hides its recommendations when Mine/gameMenu
     * answers).
     */
    static Object games(Call c) {
        List<JsonObject> items = new ArrayList<>();
        JsonObject all = new JsonObject();
        all.addProperty("id", "0");
        all.addProperty("title", "全部");
        items.add(all);
        List<String> seen = new ArrayList<>();
        for (JsonObject o : followed(c, null)) {
            JsonObject game = o.getAsJsonObject("game");
            if (!seen.contains(str(game, "id"))) {
                seen.add(str(game, "id"));
                items.add(HomeApi.copy(game, "id", "title", "image", "intro"));
            }
        }
        if (seen.isEmpty()) {
            throw new ApiError(Api.NOT_FOUND, "还没有订阅游戏");
        }
        return Store.array(items);
    }

    /** List<AlbumInfo>: the followed categories of one game (game_id, "0" all); none is an error. */
    static Object myGame(Call c) {
        String uid = str(c.needUser(), "id");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : followed(c, c.str("game_id"))) {
            items.add(album(c, o, uid));
        }
        if (items.isEmpty()) {
            throw new ApiError(Api.NOT_FOUND, "还没有订阅游戏");
        }
        return Store.array(items);
    }

    /**
     * List<VideoItem>: the videos of the followed categories of one game (game_id, "0" all),
     * newest first, grouped by their day (publish_str), paged; following none is an error.
     */
    static Object myVideo(Call c) {
        List<String> ids = new ArrayList<>();
        for (JsonObject o : followed(c, c.str("game_id"))) {
            ids.add(str(o, "id"));
        }
        if (followed(c, null).isEmpty()) {
            throw new ApiError(Api.NOT_FOUND, "还没有订阅游戏");
        }
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject v : c.store.where("videos", v -> ids.contains(str(v, "cate_id")))) {
            JsonObject o = v.deepCopy();
            String time = str(v, "publish_time");
            o.addProperty("publish_str", time == null ? "" : time.split(" ")[0]);
            videos.add(o);
        }
        videos.sort(Store.byNum("create_time").reversed());
        return c.page(videos, 20);
    }

    /** The long videos of the anchors uid subscribes to and of the categories uid follows, newest first. */
    static List<JsonObject> updates(Call c, String uid) {
        List<JsonObject> videos = c.store.where("videos", v -> !"1".equals(str(v, "is_short"))
                && (VideoApi.mark(c, "anchor_orders", uid, "anchor", str(v, "anchor_id")) || followed(c, uid, str(v, "cate_id"))));
        videos.sort(Store.byNum("create_time").reversed());
        return videos;
    }

    /** List<Video>: the logged-in user's subscription updates, paged. */
    static Object orderUpdate(Call c) {
        return c.page(updates(c, str(c.needUser(), "id")), 20);
    }

    /** List<AlbumInfo> (Mine/recOrder type 2): the categories the user does not follow yet, most followed first. */
    static Object recommend(Call c) {
        String uid = str(c.user(), "id");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : categories(c)) {
            if (!followed(c, uid, str(o, "id"))) {
                items.add(album(c, o, uid));
            }
        }
        items.sort(Store.byNum("order_num").reversed());
        return Store.array(items);
    }

    /** Follows (status "1") or unfollows ("0") one category for the logged-in user (User/order type 2). */
    static void order(Call c, String uid, JsonObject o) {
        String id = str(o, "id");
        if (categories(c).stream().noneMatch(m -> id.equals(str(m, "id")))) {
            throw new ApiError(Api.NOT_FOUND, "游戏不存在");
        }
        if ("1".equals(str(o, "status")) != followed(c, uid, id)) {
            VideoApi.toggle(c, "game_orders", uid, "category", id);
        }
    }
}
