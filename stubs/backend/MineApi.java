/*
 * Part of the stand-in of the app's backend server (see BackendServer): the Mine tab's favourites
 * and skins, computed from the store (logging in is MineApi2's).
 * Favourites are kept as "collects": {user_id, type video|bbs|album, item_id, create_time}.
 */
package backend;

import backend.Api.ApiError;
import backend.Api.Call;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.str;

final class MineApi {

    private MineApi() {
    }

    static void register(Api.Router r) {
        r.on("Mine/myCollectUserPublish", MineApi::myCollect)
                .on("User/collectUserPublish", MineApi::collect)
                .on("User/collectAlbum", MineApi::collectAlbum)
                .on("User/userCommentDel", MineApi::userCommentDel)
                .on("Base/skinList", MineApi::skinList);
    }

    /** The kind of item each collect type refers to. */
    private static String kind(String type) {
        switch (type) {
            case "video":
                return "videos";
            case "bbs":
                return "posts";
            case "album":
                return "albums";
            default:
                throw new ApiError(Api.BAD_PARAMS, "参数错误：type");
        }
    }

    /** List<FavoritesVideo | Video | PlaySingleEntity>: the user's collects of a type, newest first, paged. */
    static Object myCollect(Call c) {
        String userId = str(c.needUser(), "id");
        String type = c.need("type");
        String kind = kind(type);
        List<JsonObject> collects = c.store.where("collects",
                o -> userId.equals(str(o, "user_id")) && type.equals(str(o, "type")));
        collects.sort(Store.byNum("create_time").reversed());
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : collects) {
            JsonObject item = c.store.find(kind, str(o, "item_id"));
            if (item != null) {
                item = item.deepCopy();
                item.addProperty("fav_status", "1");
                item.addProperty("collect_status", "1");
                items.add(item);
            }
        }
        return c.page(items, 20);
    }

    /** list of {id, status, type}: type 4 video, 7 post, 5 play list; status 1 collects, 0 removes. */
    static Object collect(Call c) {
        String userId = str(c.needUser(), "id");
        JsonElement list = c.data.get("list");
        if (list == null || !list.isJsonArray()) {
            throw new ApiError(Api.BAD_PARAMS, "参数错误：缺少list");
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            String t = str(item, "type");
            String type = "4".equals(t) ? "video" : "7".equals(t) ? "bbs" : "5".equals(t) ? "album" : null;
            String id = str(item, "id");
            if (type == null || c.store.find(kind(type), id) == null) {
                throw new ApiError(Api.NOT_FOUND, "内容不存在");
            }
            removeCollects(c.store, userId, type, id);
            if ("1".equals(str(item, "status"))) {
                JsonObject o = new JsonObject();
                o.addProperty("user_id", userId);
                o.addProperty("type", type);
                o.addProperty("item_id", id);
                o.addProperty("create_time", String.valueOf(Store.now()));
                c.store.add("collects", o);
                c.message = "收藏成功";
            } else {
                c.message = "已取消收藏";
            }
        }
        return new ArrayList<>();
    }

    /** multi = [{id, status}]: status "1" collects the play list id, else removes it (as User/collectUserPublish type 5). */
    static Object collectAlbum(Call c) {
        JsonElement multi = c.data.get("multi");
        if (multi == null || !multi.isJsonArray()) {
            throw new ApiError(Api.BAD_PARAMS, "参数错误：缺少multi");
        }
        for (JsonElement e : multi.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            item.addProperty("type", "5");
        }
        c.data.add("list", multi);
        return collect(c);
    }

    /**
     * Clears all the user's collects of a type (all_collect_user_video / _bbs / _album); a video
     * comment (video_comment / video_short_comment) goes to VideoApi, an anchor board message
     * (anchor_message) to AnchorApi; other types delete the user's own posts by id (MineApi2).
     */
    static Object userCommentDel(Call c) {
        String userId = str(c.needUser(), "id");
        String type = c.str("type");
        if ("video_comment".equals(type) || "video_short_comment".equals(type)) {
            return VideoApi.deleteComment(c);
        }
        if ("anchor_message".equals(type)) {
            return AnchorApi.messageDel(c);
        }
        if (type == null || !type.startsWith("all_collect_user_")) {
            return MineApi2.userCommentDel(c);
        }
        String what = type.substring("all_collect_user_".length());
        kind(what);
        removeCollects(c.store, userId, what, null);
        c.message = "删除成功";
        return "";
    }

    private static void removeCollects(Store store, String userId, String type, String itemId) {
        com.google.gson.JsonArray all = store.list("collects");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject o = all.get(i).getAsJsonObject();
            if (userId.equals(str(o, "user_id")) && type.equals(str(o, "type"))
                    && (itemId == null || itemId.equals(str(o, "item_id")))) {
                all.remove(i);
            }
        }
    }

    /** List<Skin>: the skins for the caller's platform. */
    static Object skinList(Call c) {
        String platform = c.platform == null ? "android" : c.platform;
        return Store.array(c.store.where("skins", s -> platform.equals(str(s, "platform"))));
    }
}
