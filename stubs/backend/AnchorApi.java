/*
 * Part of the stand-in of the app's backend server (see BackendServer): an anchor zone's
 * recommended videos, video categories, albums and message board (kinds "anchor_albums" and
 * "anchor_messages", the messages and replies sent while running kept with them), and an album's
 * videos for the video-album screen (Index/albumVideoList). Every answer is computed from the
 * store and from what the app sent. Anchor/info and Anchor/videoList are in ScreenApi.
 */
package backend;

import backend.Api.ApiError;
import backend.Api.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.num;
import static backend.Store.str;

final class AnchorApi {

    /** How many of an anchor's newest videos the recommend tab gets. */
    static final int LAST_VIDEOS = 10;

    private AnchorApi() {
    }

    static void register(Api.Router r) {
        r.on("Anchor/index", AnchorApi::index)
                .on("Anchor/videoMenu", AnchorApi::videoMenu)
                .on("Anchor/album", AnchorApi::album)
                .on("Index/albumVideoList", AnchorApi::albumVideoList)
                .on("Anchor/messageList", AnchorApi::messageList)
                .on("Anchor/messageAdd", AnchorApi::messageAdd)
                .on("User/anchorMessageReply", AnchorApi::messageReply);
    }

    private static JsonObject anchor(Call c, String id) {
        JsonObject anchor = c.store.find("anchors", id);
        if (anchor == null) {
            throw new ApiError(Api.NOT_FOUND, "主播不存在");
        }
        return anchor;
    }

    private static List<JsonObject> videosOf(Call c, String anchorId) {
        List<JsonObject> videos = c.store.where("videos", v -> anchorId.equals(str(v, "anchor_id")));
        videos.sort(Store.byNum("create_time").reversed());
        return videos;
    }

    /** LastVideoList {last_videos}: the anchor's (id) newest videos, at most LAST_VIDEOS. */
    static Object index(Call c) {
        List<JsonObject> videos = videosOf(c, str(anchor(c, c.need("id")), "id"));
        JsonObject r = new JsonObject();
        r.add("last_videos", Store.array(videos.subList(0, Math.min(LAST_VIDEOS, videos.size()))));
        return r;
    }

    /**
     * List<GameTab> {id, title, type}: "0" (all) first, then the game menus (categories) the
     * anchor's (id) videos are in, in the games' menu order.
     */
    static Object videoMenu(Call c) {
        List<JsonObject> videos = videosOf(c, str(anchor(c, c.need("id")), "id"));
        JsonArray tabs = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("id", "0");
        all.addProperty("title", "全部");
        all.addProperty("type", "0");
        tabs.add(all);
        for (JsonObject g : c.store.all("games")) {
            JsonElement menu = g.get("menu");
            for (JsonElement m : menu != null && menu.isJsonArray() ? menu.getAsJsonArray() : new JsonArray()) {
                String id = str(m.getAsJsonObject(), "id");
                if (videos.stream().anyMatch(v -> id.equals(str(v, "cate_id")))) {
                    JsonObject tab = new JsonObject();
                    tab.addProperty("id", id);
                    tab.addProperty("title", str(m.getAsJsonObject(), "name"));
                    tab.addProperty("type", str(m.getAsJsonObject(), "type"));
                    tabs.add(tab);
                }
            }
        }
        return tabs;
    }

    /** The videos of an anchor album, in its order (ids no longer in the store left out). */
    private static List<JsonObject> albumVideos(Call c, JsonObject a) {
        List<JsonObject> videos = new ArrayList<>();
        JsonElement ids = a.get("video_ids");
        for (JsonElement v : ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray()) {
            JsonObject video = c.store.find("videos", v.getAsString());
            if (video != null) {
                videos.add(video);
            }
        }
        return videos;
    }

    /** List<Video>: the videos of an anchor album (id), in its order, paged. */
    static Object albumVideoList(Call c) {
        JsonObject a = c.store.find("anchor_albums", c.need("id"));
        if (a == null) {
            throw new ApiError(Api.NOT_FOUND, "专题不存在");
        }
        return c.page(albumVideos(c, a), 20);
    }

    /** List<Special>: the anchor's (id) albums, newest first, paged, each with its videos in order. */
    static Object album(Call c) {
        String id = str(anchor(c, c.need("id")), "id");
        List<JsonObject> albums = c.store.where("anchor_albums", a -> id.equals(str(a, "anchor_id")));
        albums.sort(Store.byNum("create_time").reversed());
        JsonArray r = new JsonArray();
        for (JsonElement e : c.page(albums, 20)) {
            JsonObject a = e.getAsJsonObject();
            JsonArray videos = Store.array(albumVideos(c, a));
            JsonObject s = HomeApi.copy(a, "id", "title", "image", "intro");
            s.addProperty("video_num", String.valueOf(videos.size()));
            s.addProperty("anchor_album_video_num", String.valueOf(videos.size()));
            s.add("anchor_album_videos", videos);
            r.add(s);
        }
        return r;
    }

    /** A stored message as Message: with its writer's nickname, avatar and level, and the time as text. */
    private static JsonObject message(Call c, JsonObject m) {
        JsonObject r = m.deepCopy();
        JsonObject u = c.store.user(str(m, "uid"));
        r.addProperty("nickname", str(u, "nickname"));
        r.addProperty("image", str(u, "image"));
        r.addProperty("level", num(u, "level"));
        r.addProperty("create_time", BbsApi.time(num(m, "create_time")));
        return r;
    }

    /** List<Message>: the messages and replies on an anchor's (id) board, newest first, paged. */
    static Object messageList(Call c) {
        String id = str(anchor(c, c.need("id")), "id");
        List<JsonObject> items = c.store.where("anchor_messages", m -> id.equals(str(m, "anchor_id")));
        items.sort(Store.byNum("create_time").thenComparing(Store.byNum("id")).reversed());
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement m : c.page(items, 20)) {
            r.add(message(c, m.getAsJsonObject()));
        }
        return r;
    }

    private static JsonObject add(Call c, JsonObject u, String anchorId, String toUser) {
        JsonObject m = new JsonObject();
        m.addProperty("anchor_id", anchorId);
        m.addProperty("uid", str(u, "id"));
        m.addProperty("content", c.need("content"));
        if (toUser != null) {
            m.addProperty("to_user", toUser);
        }
        m.addProperty("create_time", String.valueOf(Store.now()));
        c.store.add("anchor_messages", m);
        return message(c, m);
    }

    /** Message: the logged-in user's message on an anchor's (id) board. */
    static Object messageAdd(Call c) {
        JsonObject u = c.needUser();
        String id = str(anchor(c, c.need("id")), "id");
        JsonObject r = add(c, u, id, null);
        c.message = "留言成功";
        return r;
    }

    /** Message: the logged-in user's reply to a message (id), on the same board, to its writer. */
    static Object messageReply(Call c) {
        JsonObject u = c.needUser();
        JsonObject m = c.store.find("anchor_messages", c.need("id"));
        if (m == null) {
            throw new ApiError(Api.NOT_FOUND, "留言不存在");
        }
        JsonObject r = add(c, u, str(m, "anchor_id"), str(c.store.user(str(m, "uid")), "nickname"));
        c.message = "回复成功";
        return r;
    }

    /** User/userCommentDel of type anchor_message: removes the logged-in user's own messages (id, comma-separated). */
    static Object messageDel(Call c) {
        String uid = str(c.needUser(), "id");
        JsonArray all = c.store.list("anchor_messages");
        int removed = 0;
        for (String id : c.need("id").split(",")) {
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject m = all.get(i).getAsJsonObject();
                if (id.trim().equals(str(m, "id")) && uid.equals(str(m, "uid"))) {
                    all.remove(i);
                    removed++;
                }
            }
        }
        if (removed == 0) {
            throw new ApiError(Api.NOT_FOUND, "留言不存在");
        }
        c.message = "删除成功";
        return "";
    }
}
