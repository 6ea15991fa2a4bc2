/*
 * Part of the stand-in of the app's backend server (see BackendServer): the endpoints of the
 * user's level and cookie records, the anchor zone, the anchor list and ranking, tag search,
 * subscribed category videos and the competition zone. Every answer is computed from the store
 * and from what the app sent.
 */
package backend;

import backend.Api.ApiError;
import backend.Api.Call;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static backend.Store.num;
import static backend.Store.str;

final class ScreenApi {

    private ScreenApi() {
    }

    static void register(Api.Router r) {
        r.on("User/tasksDetail", ScreenApi::tasksDetail)
                .on("Anchor/info", ScreenApi::anchorInfo)
                .on("Anchor/videoList", ScreenApi::anchorVideoList)
                .on("Game/initialOrderList", ScreenApi::initialOrderList)
                .on("Game/orderVideo", ScreenApi::orderVideo)
                .on("Find/gameList", ScreenApi::anchorGames)
                .on("Find/getRankCateList", ScreenApi::anchorGames)
                .on("Find/getRankNew", ScreenApi::rankNew)
                .on("Base/search2", ScreenApi::search2)
                .on("Competition/competitionInfo", ScreenApi::competitionInfo);
    }

    /**
     * List<Mission>: what the logged-in user gained, of one type (1 cookies, 2 experience, 3 wolf
     * skin), newest first, paged. The daily sign-ins (kind "signs") give the sign task's cookies
     * and MineApi2.SIGN_EXPERIENCE experience; nothing gives wolf skin yet.
     */
    static Object tasksDetail(Call c) {
        String uid = str(c.needUser(), "id");
        String type = c.need("type");
        String title = "签到";
        long cookies = 0;
        for (JsonObject t : c.store.where("tasks", o -> "sign".equals(str(o, "link")))) {
            title = str(t, "title");
            cookies += num(t, "get_currency");
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject sign : c.store.where("signs", o -> uid.equals(str(o, "uid")))) {
            if ("1".equals(type) || "2".equals(type)) {
                JsonObject m = new JsonObject();
                m.addProperty("title", title);
                m.addProperty("result", "+" + ("1".equals(type) ? cookies : MineApi2.SIGN_EXPERIENCE));
                m.addProperty("create_time", str(sign, "date"));
                items.add(m);
            }
        }
        items.sort(Comparator.comparing((JsonObject o) -> str(o, "create_time")).reversed());
        return c.page(items, 20);
    }

    /** Anchor: with order_status "1" when the logged-in user subscribes to it. */
    static Object anchorInfo(Call c) {
        JsonObject anchor = c.store.find("anchors", c.need("id"));
        if (anchor == null) {
            throw new ApiError(Api.NOT_FOUND, "主播不存在");
        }
        return withOrderStatus(c, anchor, "order_status");
    }

    /** List<Video> of an anchor (id), of one category (cate_id, "0" all), sort "2" by plays else newest. */
    static Object anchorVideoList(Call c) {
        String id = c.need("id");
        String cate = c.str("cate_id");
        List<JsonObject> videos = c.store.where("videos", v -> id.equals(str(v, "anchor_id"))
                && (cate == null || "0".equals(cate) || cate.equals(str(v, "cate_id"))));
        videos.sort(Store.byNum("2".equals(c.str("sort")) ? "play_num" : "create_time").reversed());
        return c.page(videos, 20);
    }

    /** GameList {all: [Game2]}: the anchors of a game (id, or one of its menus), initial = the first letter of the name. */
    static Object initialOrderList(Call c) {
        String game = GameZoneApi.gameOfMenu(c, c.need("id"));
        JsonArray all = new JsonArray();
        for (JsonObject a : c.store.where("anchors", o -> game.equals(str(o, "game_id")))) {
            JsonObject g = HomeApi.copy(a, "id", "name", "image", "type", "video_num", "order_num", "game_id");
            g.addProperty("initial", str(a, "anchor_first_name"));
            all.add(withOrderStatus(c, g, "status"));
        }
        JsonObject r = new JsonObject();
        r.add("all", all);
        return r;
    }

    /**
     * List<Video> of a subscription: with game_id, that game's videos of the anchor id ("0" all);
     * without, the videos of the category id. sort "hot" or "2" by plays, else newest first; paged.
     */
    static Object orderVideo(Call c) {
        String id = c.str("id");
        String game = c.str("game_id") == null ? null : GameZoneApi.gameOfMenu(c, c.str("game_id"));
        List<JsonObject> videos = c.store.where("videos", v -> game != null
                ? game.equals(str(v, "game_id")) && (id == null || "0".equals(id) || id.equals(str(v, "anchor_id")))
                : Objects.equals(id, str(v, "cate_id")));
        videos.sort(Store.byNum("hot".equals(c.str("sort")) || "2".equals(c.str("sort")) ? "play_num" : "create_time").reversed());
        return c.page(videos, 20);
    }

    /** List<GameTab> {id, title, type}: the games that have anchors, in the menu's order. */
    static Object anchorGames(Call c) {
        JsonArray tabs = new JsonArray();
        for (JsonObject g : c.store.all("games")) {
            String id = str(g, "id");
            if (!c.store.where("anchors", a -> id.equals(str(a, "game_id"))).isEmpty()) {
                tabs.add(HomeApi.copy(g, "id", "title", "type"));
            }
        }
        return tabs;
    }

    /**
     * List<Anchor>: the anchors of a game (cate_id) ranked by title: "subscribe" by subscribers,
     * "hot" by the plays of their videos published in the period (type all, monthly, weekly,
     * daily), "protection" by the gifts (kind "rewards", num each) given to them in the period.
     * A video title (videoVisit, videoBarrage, videoComment) ranks videos (RankApi.videoRank).
     */
    static Object rankNew(Call c) {
        String game = c.need("cate_id");
        String rank = c.str("title") == null ? "subscribe" : c.str("title");
        long days = "daily".equals(c.str("type")) ? 1 : "weekly".equals(c.str("type")) ? 7
                : "monthly".equals(c.str("type")) ? 30 : 0;
        long since = days == 0 ? 0 : Store.now() - days * 86400;
        if (rank.startsWith("video")) {
            return RankApi.videoRank(c, game, rank, since);
        }
        Map<String, Long> score = new HashMap<>();
        List<JsonObject> anchors = c.store.where("anchors", a -> game.equals(str(a, "game_id")));
        for (JsonObject a : anchors) {
            String id = str(a, "id");
            long s = 0;
            if ("hot".equals(rank)) {
                for (JsonObject v : c.store.where("videos", v -> id.equals(str(v, "anchor_id")) && num(v, "create_time") >= since)) {
                    s += num(v, "play_num");
                }
            } else if ("protection".equals(rank)) {
                for (JsonObject g : c.store.where("rewards", g -> id.equals(str(g, "anchor_id")) && num(g, "create_time") >= since)) {
                    s += Math.max(1, num(g, "num"));
                }
            } else {
                s = num(a, "order_num");
            }
            score.put(id, s);
        }
        anchors.sort(Comparator.comparingLong((JsonObject a) -> score.get(str(a, "id"))).reversed());
        JsonArray r = new JsonArray();
        for (JsonObject a : anchors) {
            r.add(withOrderStatus(c, a, "order_status"));
        }
        return r;
    }

    /**
     * VideoCateList {cate_list, data_list} for type video / shortVideo: the videos whose title,
     * intro or game matches the keyword, in a category or game (cate_id, "0" or none all); newest
     * first, paged. cate_list is the games the matches come from. Type anchor and album go to
     * searchAnchors and searchAlbums.
     */
    static Object search2(Call c) {
        String type = c.need("type");
        String keyword = c.str("keyword") == null ? "" : c.str("keyword");
        String cate = c.str("cate_id");
        if ("anchor".equals(type) || "album".equals(type)) {
            return "anchor".equals(type) ? searchAnchors(c, keyword, cate) : searchAlbums(c, keyword, cate);
        }
        if (!"video".equals(type) && !"shortVideo".equals(type)) {
            throw new ApiError(Api.BAD_PARAMS, "不支持的搜索类型：" + type);
        }
        String isShort = "shortVideo".equals(type) ? "1" : "0";
        List<JsonObject> videos = c.store.where("videos", v -> isShort.equals(str(v, "is_short"))
                && (cate == null || "0".equals(cate) || cate.equals(str(v, "cate_id")) || cate.equals(str(v, "game_id")))
                && (contains(v, "title", keyword) || contains(v, "intro", keyword) || contains(v, "game_title", keyword)));
        videos.sort(Store.byNum("create_time").reversed());
        JsonArray cates = new JsonArray();
        for (JsonObject g : c.store.all("games")) {
            if (videos.stream().anyMatch(v -> Objects.equals(str(g, "id"), str(v, "game_id")))) {
                cates.add(HomeApi.copy(g, "id", "title", "type"));
            }
        }
        JsonObject r = new JsonObject();
        r.add("cate_list", cates);
        r.add("data_list", c.page(videos, 20));
        return r;
    }

    /**
     * AnchorCateList {cate_list, data_list}: the anchors whose name or intro matches the keyword,
     * of a game (cate_id, "0" or none all); sort videoNum / orderNum by those counts, else as
     * stored; paged. cate_list is the games of all the matches.
     */
    static Object searchAnchors(Call c, String keyword, String cate) {
        List<JsonObject> found = c.store.where("anchors", a -> contains(a, "name", keyword) || contains(a, "intro", keyword));
        JsonArray cates = new JsonArray();
        for (JsonObject g : c.store.all("games")) {
            if (found.stream().anyMatch(a -> Objects.equals(str(g, "id"), str(a, "game_id")))) {
                cates.add(HomeApi.copy(g, "id", "title", "type"));
            }
        }
        found.removeIf(a -> cate != null && !"0".equals(cate) && !cate.equals(str(a, "game_id")));
        String sort = "videoNum".equals(c.str("sort")) ? "video_num" : "orderNum".equals(c.str("sort")) ? "order_num" : null;
        if (sort != null) {
            found.sort(Store.byNum(sort).reversed());
        }
        JsonArray list = new JsonArray();
        for (JsonElement a : c.page(found, 20)) {
            list.add(withOrderStatus(c, a.getAsJsonObject(), "order_status"));
        }
        JsonObject r = new JsonObject();
        r.add("cate_list", cates);
        r.add("data_list", list);
        return r;
    }

    /**
     * PlaySingleCateList {cate_list, data_list}: the play lists whose title or owner matches the
     * keyword, of a game (cate_id, "0" or none all; a list's cate_id or cate_title names its game);
     * sort videoNum / collectNum by those counts, else as stored; paged.
     */
    static Object searchAlbums(Call c, String keyword, String cate) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : c.store.where("albums", a -> contains(a, "title", keyword) || contains(a, "nickname", keyword))) {
            found.add(VideoApi.albumOut(c, a));
        }
        JsonArray cates = new JsonArray();
        for (JsonObject g : c.store.all("games")) {
            if (found.stream().anyMatch(a -> ofGame(a, g))) {
                cates.add(HomeApi.copy(g, "id", "title", "type"));
            }
        }
        JsonObject game = c.store.find("games", cate);
        found.removeIf(a -> cate != null && !"0".equals(cate) && (game == null || !ofGame(a, game)));
        String sort = "videoNum".equals(c.str("sort")) ? "video_num" : "collectNum".equals(c.str("sort")) ? "collect_num" : null;
        if (sort != null) {
            found.sort(Store.byNum(sort).reversed());
        }
        JsonObject r = new JsonObject();
        r.add("cate_list", cates);
        r.add("data_list", c.page(found, 20));
        return r;
    }

    /** A play list is filed under a game by its cate_id, or (seeded ones) by its cate_title. */
    static boolean ofGame(JsonObject album, JsonObject game) {
        return Objects.equals(str(game, "id"), str(album, "cate_id"))
                || (str(album, "cate_id") == null && Objects.equals(str(game, "title"), str(album, "cate_title")));
    }

    /**
     * MatchInfo: the competition (id) with its teams (team_list), the competitions of its game
     * (album_list, this one selected "1") and this competition's matches by start time
     * (album_match_list).
     */
    static Object competitionInfo(Call c) {
        JsonObject comp = c.store.find("competitions", c.need("id"));
        if (comp == null) {
            throw new ApiError(Api.NOT_FOUND, "赛事不存在");
        }
        String id = str(comp, "id");
        JsonObject r = comp.deepCopy();
        JsonArray teams = new JsonArray();
        for (JsonObject t : c.store.where("teams", o -> id.equals(str(o, "competition_id")))) {
            teams.add(HomeApi.copy(t, "id", "name", "image", "type"));
        }
        JsonArray albums = new JsonArray();
        for (JsonObject o : c.store.where("competitions", o -> Objects.equals(str(comp, "game_id"), str(o, "game_id")))) {
            JsonObject a = HomeApi.copy(o, "id", "title", "create_time");
            a.addProperty("selected", id.equals(str(o, "id")) ? "1" : "0");
            albums.add(a);
        }
        List<JsonObject> matches = c.store.where("matches", o -> id.equals(str(o, "competition_id")));
        matches.sort(Store.byNum("start_time"));
        r.add("team_list", teams);
        r.add("album_list", albums);
        r.add("album_match_list", Store.array(matches));
        return r;
    }

    // ---- helpers ----

    /** A copy of an anchor item with field = "1" when the logged-in user subscribes to it (VideoApi's anchor_orders), else "0". */
    static JsonObject withOrderStatus(Call c, JsonObject anchor, String field) {
        JsonObject u = c.user();
        JsonObject r = anchor.deepCopy();
        r.addProperty(field, VideoApi.mark(c, "anchor_orders", str(u, "id"), "anchor", str(anchor, "id")) ? "1" : "0");
        return r;
    }

    static boolean contains(JsonObject o, String field, String keyword) {
        String s = str(o, field);
        return s != null && s.contains(keyword);
    }
}
