/*
 * Part of the stand-in of the app's backend server (see BackendServer): the home tab's pages
 * beyond HomeApi: a game page's category row (Index/menuCate), the personalised feed
 * (Index/userPublishRec) and the video lists behind the sections (换一换, more, game_videos).
 * Computed from the store and from what the app sent.
 */
package backend;

import backend.Api.ApiError;
import backend.Api.Call;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static backend.Store.str;

final class HomeFeedApi {

    private HomeFeedApi() {
    }

    static void register(Api.Router r) {
        r.on("Index/menuCate", HomeFeedApi::menuCate)
                .on("Index/userPublishRec", HomeFeedApi::userPublishRec)
                .on("Base/recommendVideo", HomeFeedApi::recommendVideo)
                .on("Index/choiceVideoList", HomeFeedApi::choiceVideoList)
                .on("Base/cateVideo", HomeFeedApi::cateVideo);
    }

    /**
     * List<Video> (换一换): the next 4 of the long videos, newest first, wrapping round. Which four:
     * page n asks for the n-th; page 1 (the app signs its request once and sends that page again on
     * every tap) gives the batch after the ones this user (or guest) was given before.
     */
    static Object recommendVideo(Call c) {
        List<JsonObject> videos = c.store.where("videos", v -> "0".equals(str(v, "is_short")));
        videos.sort(Store.byNum("create_time").reversed());
        String uid = str(c.user(), "id");
        long asked = c.store.where("recommend_logs", o -> Objects.equals(uid, str(o, "uid"))).size();
        JsonObject log = new JsonObject();
        HomeApi.logUser(c, log);
        c.store.list("recommend_logs").add(log);
        long page = c.num("page", 1);
        int pages = Math.max(1, (videos.size() + 3) / 4);
        int from = (int) ((page > 1 ? page - 1 : asked) % pages) * 4;
        return Store.array(videos.subList(from, Math.min(from + 4, videos.size())));
    }

    /** List<Video>: all the videos of a home section (id), picked and sorted as the section does, paged. */
    static Object choiceVideoList(Call c) {
        String id = c.need("id");
        JsonObject section = null;
        for (JsonObject o : c.store.where("sections", o -> id.equals(str(o, "id")))) {
            section = o.deepCopy();
            section.addProperty("size", Integer.MAX_VALUE);
        }
        if (section == null) {
            throw new ApiError(Api.NOT_FOUND, "栏目不存在");
        }
        return c.page(HomeApi.sectionVideos(c.store, section), 20);
    }

    /** List<Video>: the videos of a category or game (id), newest first, paged. */
    static Object cateVideo(Call c) {
        String id = c.need("id");
        List<JsonObject> videos = c.store.where("videos", v -> id.equals(str(v, "cate_id")) || id.equals(str(v, "game_id")));
        videos.sort(Store.byNum("create_time").reversed());
        return c.page(videos, 20);
    }

    /** List<GameTab> {id, title, type} of one game (id): the game's menu. */
    static Object menuCate(Call c) {
        JsonObject game = c.store.find("games", c.need("id"));
        if (game == null) {
            throw new ApiError(Api.NOT_FOUND, "游戏不存在");
        }
        JsonArray tabs = new JsonArray();
        if (game.has("menu")) {
            for (JsonElement e : game.getAsJsonArray("menu")) {
                JsonObject m = e.getAsJsonObject();
                JsonObject t = new JsonObject();
                t.addProperty("id", str(m, "id"));
                t.addProperty("title", str(m, "name"));
                t.addProperty("type", str(m, "type"));
                tabs.add(t);
            }
        }
        return tabs;
    }

    /**
     * List<RecordItem> {id, record_id, record_type, show_type, create_time, info} of a feed tab
     * (cate_id), newest first, paged: the long videos (record_type 4, shown as a video,
     * show_type 1) and the news (record_type 5; show_type 3 for an image set, news type "2",
     * else 2), each opened by its own id as record_id. When cate_id names a game, only that game's. On the first page the tab's running
     * home ads (position 100) go in at their location (record_type 6, shown as a video).
     */
    static Object userPublishRec(Call c) {
        Store s = c.store;
        String cate = c.str("cate_id");
        boolean game = cate != null && s.find("games", cate) != null && !"1".equals(str(s.find("games", cate), "flag_fixed"));
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject v : s.where("videos", v -> !"1".equals(str(v, "is_short"))
                && (!game || Objects.equals(cate, str(v, "game_id"))))) {
            JsonObject info = v.deepCopy();
            if (!info.has("nickname")) {
                info.addProperty("nickname", str(v, "anchor_name"));
            }
            records.add(record("video_" + str(v, "id"), str(v, "id"), 4, 1, info));
        }
        for (JsonObject n : s.where("news", n -> !game || Objects.equals(cate, str(n, "cate_id")))) {
            JsonObject info = n.deepCopy();
            info.remove("content");
            // ActivityImageNews shows images_count as its comment counter and hands it on to the comments
            info.addProperty("images_count", str(n, "comment_num"));
            records.add(record("news_" + str(n, "id"), str(n, "id"), 5, "2".equals(str(n, "type")) ? 3 : 2, info));
        }
        records.sort(Store.byNum("create_time").reversed());
        JsonArray page = c.page(records, 20);
        if (Math.max(1, c.num("page", 1)) == 1) {
            List<JsonObject> ads = s.where("ads", a -> "100".equals(str(a, "position_id"))
                    && Objects.equals(cate, str(a, "cate_id")) && HomeApi.running(a));
            ads.sort(Store.byNum("location"));
            for (JsonObject a : ads) {
                int at = (int) Math.min(Store.num(a, "location"), page.size());
                JsonArray withAd = new JsonArray();
                for (int i = 0; i < page.size(); i++) {
                    if (i == at) {
                        withAd.add(record("ad_" + str(a, "id"), "ad_" + str(a, "id"), 6, 1, a));
                    }
                    withAd.add(page.get(i));
                }
                if (at == page.size()) {
                    withAd.add(record("ad_" + str(a, "id"), "ad_" + str(a, "id"), 6, 1, a));
                }
                page = withAd;
            }
        }
        return page;
    }

    private static JsonObject record(String id, String recordId, int recordType, int showType, JsonObject info) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("record_id", recordId);
        r.addProperty("record_type", recordType);
        r.addProperty("show_type", showType);
        r.add("create_time", info.get("create_time"));
        r.add("info", info);
        return r;
    }
}
