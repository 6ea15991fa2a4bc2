/*
 * Part of the stand-in of the app's backend server (see BackendServer): the players' own content
 * of a game (short videos the users put up, the users' play lists), its category tabs and
 * banners. Player short videos are the videos with is_short "1" and a uid; a play list belongs
 * to a game by its cate_id (ScreenApi.ofGame). Computed from the store and from what the app sent.
 */
package backend;

import backend.Api.Call;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static backend.Store.str;

final class OriginalApi {

    private OriginalApi() {
    }

    static void register(Api.Router r) {
        r.on("Index/menuOriginal", OriginalApi::menuOriginal)
                .on("Index/menuShortVideo", OriginalApi::menuShortVideo)
                .on("Index/menuUserAlbum", OriginalApi::menuUserAlbum)
                .on("Index/originalType", OriginalApi::originalType)
                .on("Find/hotVideoShort", OriginalApi::hotVideoShort)
                .on("Find/hotAlbum", OriginalApi::hotAlbum)
                .on("Base/jumpCenter", OriginalApi::jumpCenter);
    }

    /** The game an id names (not a fixed home tab), or null: then every game's content. */
    private static JsonObject game(Call c, String id) {
        JsonObject g = c.store.find("games", id);
        return g == null || "1".equals(str(g, "flag_fixed")) ? null : g;
    }

    /** The player short videos of a game (id) and of a category tab (cate_id, "0" all), newest first. */
    static List<JsonObject> shortVideos(Call c, String id, String cate) {
        JsonObject game = game(c, id);
        List<JsonObject> videos = c.store.where("videos", v -> "1".equals(str(v, "is_short")) && v.has("uid")
                && (game == null || Objects.equals(str(game, "id"), str(v, "game_id")))
                && (cate == null || "0".equals(cate) || cate.equals(str(v, "cate_id")) || cate.equals(str(v, "game_id"))));
        videos.sort(Store.byNum("create_time").reversed());
        return videos;
    }

    /** The play lists (as PlaySingleEntity) of a game (id) and of a category tab (cate_id, "0" all), newest first. */
    static List<JsonObject> albums(Call c, String id, String cate) {
        JsonObject game = game(c, id);
        JsonObject tab = c.store.find("games", cate);
        List<JsonObject> albums = c.store.where("albums", a -> (game == null || ScreenApi.ofGame(a, game))
                && (cate == null || "0".equals(cate) || (tab != null && ScreenApi.ofGame(a, tab))));
        albums.sort(Store.byNum("create_time").reversed());
        albums.replaceAll(a -> VideoApi.albumOut(c, a));
        return albums;
    }

    /**
     * List<VideoSection>: a game's (id) player short videos (content_type 2, more opens the list,
     * jump_type 4) and play lists (content_type 3, jump_type 5), the newest of each, each section
     * under the game's id; a kind the game has none of is left out.
     */
    static Object menuOriginal(Call c) {
        String id = c.str("id");
        JsonObject game = game(c, id);
        String name = game == null ? "" : str(game, "title");
        List<JsonObject> sections = new ArrayList<>();
        List<JsonObject> videos = shortVideos(c, id, null);
        if (!videos.isEmpty()) {
            sections.add(section(id, name + "玩家短视频", 2, 4, videos.subList(0, Math.min(4, videos.size()))));
        }
        List<JsonObject> albums = albums(c, id, null);
        if (!albums.isEmpty()) {
            sections.add(section(id, name + "玩家播单", 3, 5, albums.subList(0, Math.min(6, albums.size()))));
        }
        return c.page(sections, 20);
    }

    private static JsonObject section(String id, String title, int contentType, int jumpType, List<JsonObject> items) {
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("title", title);
        s.addProperty("content_type", contentType);
        s.addProperty("jump_type", jumpType);
        s.add("data_list", Store.array(items));
        return s;
    }

    /** List<Video>: player short videos of a game (id) and category (cate_id), newest first, paged. */
    static Object menuShortVideo(Call c) {
        return c.page(shortVideos(c, c.str("id"), c.str("cate_id")), 20);
    }

    /** List<PlaySingleEntity>: play lists of a game (id) and category (cate_id), newest first, paged. */
    static Object menuUserAlbum(Call c) {
        return c.page(albums(c, c.str("id"), c.str("cate_id")), 20);
    }

    /** List<GameTab> {id, title}: "0" for all, then each game that has player content of the type (video, else play lists). */
    static Object originalType(Call c) {
        boolean video = "video".equals(c.str("type"));
        JsonArray tabs = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("id", "0");
        all.addProperty("title", "全部");
        tabs.add(all);
        for (JsonObject g : c.store.where("games", g -> "3".equals(str(g, "type")))) {
            if (!(video ? shortVideos(c, null, str(g, "id")) : albums(c, null, str(g, "id"))).isEmpty()) {
                tabs.add(HomeApi.copy(g, "id", "title", "type"));
            }
        }
        return tabs;
    }

    /** List<Video>: all player short videos, most played first, paged. */
    static Object hotVideoShort(Call c) {
        List<JsonObject> videos = shortVideos(c, null, null);
        videos.sort(Store.byNum("play_num").reversed());
        return c.page(videos, 20);
    }

    /** List<PlaySingleEntity>: all play lists, most visited first, paged. */
    static Object hotAlbum(Call c) {
        List<JsonObject> albums = albums(c, null, null);
        albums.sort(Store.byNum("visit_num").reversed());
        return c.page(albums, 20);
    }

    /** List<IndexBanner>: the running banners of a place (type, e.g. original_video), newest first. */
    static Object jumpCenter(Call c) {
        String type = c.need("type");
        List<JsonObject> items = c.store.where("banners", o -> type.equals(str(o, "cate_id")) && HomeApi.running(o));
        items.sort(Store.byNum("create_time").reversed());
        return Store.array(items);
    }
}
