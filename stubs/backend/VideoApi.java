/*
 * Part of the stand-in of the app's backend server (see BackendServer): what the video player
 * calls (video info, play URL, related videos, barrages, comments, problem reports,
 * play lists, gifts, shares), computed from the store.
 */
package backend;

import backend.Api.ApiError;
import backend.Api.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Objects;

import static backend.Store.num;
import static backend.Store.str;

final class VideoApi {

    private VideoApi() {
    }

    static void register(Api.Router r) {
        r.on("Base/videoInfo", c -> videoInfo(c, false));
        r.on("Base/shortVideoInfo", c -> videoInfo(c, true));
        r.on("Base/playUrl", c -> playUrl(c, false));
        r.on("Base/shortPlayUrl", c -> playUrl(c, true));
        r.on("Base/relatedVideo", VideoApi::relatedVideo);
        r.on("Base/loopVideos", VideoApi::loopVideos);
        r.on("Base/presetBarrage", VideoApi::presetBarrage);
        r.on("User/sendBarrage", VideoApi::sendBarrage);
        r.on("Base/VideoCommentList", c -> commentList(c, false));
        r.on("Base/videoShortCommentList", c -> commentList(c, true));
        r.on("Base/videoCommentReplyList", VideoApi::replyList);
        r.on("User/comment", c -> comment(c, false));
        r.on("User/shortComment", c -> comment(c, true));
        r.on("User/replyComment", VideoApi::replyComment);
        r.on("User/replyShortComment", VideoApi::replyComment);
        r.on("User/videoCommentInteract", VideoApi::likeComment);
        r.on("User/videoShortCommentInteract", VideoApi::likeComment);
        r.on("User/videoCommentReport", VideoApi::reportComment);
        r.on("User/shortVideoCommentReport", VideoApi::reportComment);
        r.on("Base/videoFeedback", VideoApi::videoFeedback);
        r.on("User/videoInteract", VideoApi::videoInteract);
        r.on("User/videoShortInteract", VideoApi::shortVideoInteract);
        r.on("Base/albumMenu", VideoApi::albumMenu);
        r.on("Mine/myAlbum", VideoApi::myAlbum);
        r.on("User/albumAdd", VideoApi::albumAdd);
        r.on("User/albumVideoAdd", VideoApi::albumVideoAdd);
        r.on("Mine/albumInfo", VideoApi::albumInfo);
        r.on("Mine/albumVideo", VideoApi::albumVideo);
        r.on("User/albumEdit", VideoApi::albumEdit);
        r.on("User/albumDel", VideoApi::albumDel);
        r.on("User/giftList", VideoApi::giftList);
        r.on("User/rewardGift", VideoApi::rewardGift);
        r.on("User/share", c -> share(c, "video"));
        r.on("User/shareShortVideo", c -> share(c, "short_video"));
    }

    // ---- videos ----

    static JsonObject video(Call c, boolean isShort) {
        JsonObject v = c.store.find("videos", c.need("id"));
        if (v == null || isShort != "1".equals(str(v, "is_short"))) {
            throw new ApiError(Api.NOT_FOUND, "视频不存在");
        }
        return v;
    }

    /**
     * Video: the video with its anchor, the user's statuses, related videos (same game) and, for
     * long videos, recommendations from other games and the player's ads.
     */
    static Object videoInfo(Call c, boolean isShort) {
        JsonObject v = video(c, isShort);
        JsonObject out = v.deepCopy();
        out.remove("streams");
        JsonObject user = c.user();
        String uid = user == null ? null : str(user, "id");
        String vid = str(v, "id");
        out.addProperty("comment_num", String.valueOf(c.store.where("comments",
                o -> vid.equals(str(o, "video_id")) && "0".equals(str(o, "pid"))).size()));
        out.addProperty("collect_status", uid != null && !c.store.where("collects", o -> uid.equals(str(o, "user_id"))
                && "video".equals(str(o, "type")) && vid.equals(str(o, "item_id"))).isEmpty() ? "1" : "0");
        out.addProperty("fav_status", str(out, "collect_status"));
        out.addProperty("like_status", mark(c, "video_likes", uid, "video", vid) ? "1" : "0");
        // the player shows the like count and state (top_num, top_status) of every video
        out.addProperty("top_num", str(v, "like_num"));
        out.addProperty("top_status", str(out, "like_status"));
        JsonObject anchor = c.store.find("anchors", str(v, "anchor_id"));
        if (anchor != null) {
            JsonObject a = anchor.deepCopy();
            a.addProperty("order_status", mark(c, "anchor_orders", uid, "anchor", str(anchor, "id")) ? "1" : "0");
            out.add("anchor", a);
        }
        if (isShort) {
            // the player shows the uploader's followers
            String author = str(v, "uid");
            out.addProperty("fans_num", String.valueOf(c.store.where("follows", o -> Objects.equals(author, str(o, "fid"))).size()));
            // the uploader's avatar and whether the viewer follows the uploader
            out.addProperty("user_avatar", str(v, "user_image"));
            out.addProperty("follow_status", uid != null && !c.store.where("follows",
                    o -> uid.equals(str(o, "uid")) && Objects.equals(author, str(o, "fid"))).isEmpty() ? "1" : "0");
        }
        if (!isShort && !out.has("source_list")) {
            // one source: the video's own streams
            JsonObject branch = HomeApi.copy(v, "source_id", "page_link", "stream_size");
            branch.addProperty("title", "线路1");
            branch.addProperty("vi_id", vid);
            branch.addProperty("video_id", vid);
            branch.addProperty("code", str(v, "source_id"));
            JsonArray sources = new JsonArray();
            sources.add(branch);
            out.add("source_list", sources);
        }
        JsonArray rel = new JsonArray();
        for (JsonObject o : related(c.store, v)) {
            if (rel.size() < 6) {
                rel.add(o);
            }
        }
        out.add("relate_video_list", rel);
        if (!isShort) {
            // the description page's ads (position 400) and the pause ads (position 500)
            out.add("ad", HomeApi.ads(c.store, "400", str(v, "game_id")));
            out.add("ad_play", HomeApi.ads(c.store, "500", str(v, "game_id")));
            JsonArray rec = new JsonArray();
            for (JsonObject o : c.store.where("videos", o -> "0".equals(str(o, "is_short")) && !Objects.equals(str(o, "id"), vid)
                    && !Objects.equals(str(o, "game_id"), str(v, "game_id")))) {
                if (rec.size() < 4) {
                    rec.add(o);
                }
            }
            out.add("recommend_video_list", rec);
        }
        return out;
    }

    /** Videos of the same game and kind as v, newest first, v itself left out. */
    static List<JsonObject> related(Store s, JsonObject v) {
        List<JsonObject> items = s.where("videos", o -> !Objects.equals(str(o, "id"), str(v, "id"))
                && Objects.equals(str(o, "game_id"), str(v, "game_id"))
                && Objects.equals(str(o, "is_short"), str(v, "is_short")));
        items.sort(Store.byNum("create_time").reversed());
        return items;
    }

    /**
     * PlayUrl: the stream of the asked stream_type (low, normal, high, hd2), else the best there
     * is, as a URL of this server's /files, with its kind (mp4 or m3u8).
     */
    static Object playUrl(Call c, boolean isShort) {
        JsonObject v = video(c, isShort);
        JsonObject streams = v.has("streams") ? v.getAsJsonObject("streams") : new JsonObject();
        String type = c.str("stream_type");
        if (type == null || !streams.has(type)) {
            type = null;
            for (String q : new String[]{"hd2", "high", "normal", "low"}) {
                if (type == null && streams.has(q)) {
                    type = q;
                }
            }
        }
        if (type == null) {
            throw new ApiError(Api.NOT_FOUND, "暂无播放地址");
        }
        JsonObject r = new JsonObject();
        r.addProperty("url", str(streams, type));
        r.addProperty("stream_type", type);
        // the file's kind, which the downloader picks its downloader by
        r.addProperty("type", str(streams, type).endsWith(".m3u8") ? "m3u8" : "mp4");
        r.addProperty("parse_type", "1");
        r.addProperty("page_link", str(v, "page_link"));
        r.addProperty("is_download", str(v, "is_download"));
        r.addProperty("refresh", c.str("refresh"));
        JsonObject sizes = v.has("stream_size") ? v.getAsJsonObject("stream_size") : null;
        r.addProperty("size", sizes == null ? null : str(sizes, type));
        return r;
    }

    /** List<Video>: the related videos of one video (id), paged. */
    static Object relatedVideo(Call c) {
        JsonObject v = c.store.find("videos", c.need("id"));
        if (v == null) {
            throw new ApiError(Api.NOT_FOUND, "视频不存在");
        }
        return c.page(related(c.store, v), 10);
    }

    /** List<Video>: the videos of one loop (id), in their order. */
    static Object loopVideos(Call c) {
        String loop = c.need("id");
        List<JsonObject> items = c.store.where("videos", o -> loop.equals(str(o, "loop_id")));
        items.sort(Store.byNum("id"));
        return c.page(items, 50);
    }

    // ---- barrages ----

    /** List<ContentItem>: the preset barrage texts a viewer can pick. */
    static Object presetBarrage(Call c) {
        return Store.array(c.store.all("preset_barrages"));
    }

    /** Keeps a viewer's barrage; the video's barrage file serves it from then on. */
    static Object sendBarrage(Call c) {
        JsonObject user = c.needUser();
        JsonObject v = c.store.find("videos", c.need("id"));
        if (v == null) {
            throw new ApiError(Api.NOT_FOUND, "视频不存在");
        }
        JsonObject b = new JsonObject();
        b.addProperty("video_id", str(v, "id"));
        b.addProperty("uid", str(user, "id"));
        b.addProperty("content", c.need("content"));
        b.addProperty("node_time", c.num("node_time", 0));
        b.addProperty("color", c.str("color") == null ? "ffffff" : c.str("color"));
        b.addProperty("size", c.num("size", 25));
        b.addProperty("location_type", c.num("location_type", 1));
        b.addProperty("create_time", String.valueOf(Store.now()));
        c.store.add("barrages", b);
        c.message = "发送成功";
        return "";
    }

    // ---- comments ----

    /** The comment with the user's like and report marks. */
    static JsonObject commentOut(Call c, JsonObject o) {
        JsonObject user = c.user();
        String uid = user == null ? null : str(user, "id");
        JsonObject out = BbsApi.timed(o);
        out.addProperty("top_status", mark(c, "comment_likes", uid, "comment", str(o, "id")) ? 1 : 0);
        out.addProperty("report_status", mark(c, "comment_reports", uid, "comment", str(o, "id")) ? 1 : 0);
        out.addProperty("reply_num", String.valueOf(c.store.where("comments", r -> Objects.equals(str(o, "id"), str(r, "pid"))).size()));
        return out;
    }

    /** List<Comment>: the comments of one video (id), newest first, paged. */
    static Object commentList(Call c, boolean isShort) {
        String vid = video(c, isShort).get("id").getAsString();
        List<JsonObject> items = c.store.where("comments", o -> vid.equals(str(o, "video_id")) && "0".equals(str(o, "pid")));
        items.sort(Store.byNum("create_time").thenComparing(Store.byNum("id")).reversed());
        JsonArray out = new JsonArray();
        for (JsonElement e : c.page(items, 20)) {
            out.add(commentOut(c, e.getAsJsonObject()));
        }
        return out;
    }

    /** List<Comment>: the replies to one comment (pid; id is the video), oldest first, paged. */
    static Object replyList(Call c) {
        String pid = c.need("pid");
        List<JsonObject> items = c.store.where("comments", o -> pid.equals(str(o, "pid")));
        items.sort(Store.byNum("create_time").thenComparing(Store.byNum("id")));
        JsonArray out = new JsonArray();
        for (JsonElement e : c.page(items, 20)) {
            out.add(commentOut(c, e.getAsJsonObject()));
        }
        return out;
    }

    static JsonObject newComment(Call c, JsonObject user, String videoId, String pid) {
        String content = c.str("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(Api.BAD_PARAMS, "评论内容不能为空");
        }
        JsonObject o = new JsonObject();
        o.addProperty("video_id", videoId);
        o.addProperty("pid", pid);
        o.addProperty("uid", str(user, "id"));
        o.addProperty("nickname", str(user, "nickname"));
        o.addProperty("image", str(user, "image"));
        o.addProperty("level", num(user, "level"));
        o.addProperty("content", content);
        o.addProperty("top_num", "0");
        o.addProperty("reply_num", "0");
        o.addProperty("create_time", String.valueOf(Store.now()));
        return c.store.add("comments", o);
    }

    /** Comments on a video (id) as the logged-in user. */
    static Object comment(Call c, boolean isShort) {
        JsonObject user = c.needUser();
        JsonObject v = video(c, isShort);
        newComment(c, user, str(v, "id"), "0");
        Store.bump(v, "comment_num", 1);
        c.message = "评论成功";
        return "";
    }

    /** Replies to a comment (id) as the logged-in user; a news comment's reply is the new TopicReply. */
    static Object replyComment(Call c) {
        JsonObject user = c.needUser();
        JsonObject parent = c.store.find("comments", c.need("id"));
        if (parent == null && c.store.find("news_comments", c.need("id")) != null) {
            return BbsApi.replyNewsComment(c, user, c.store.find("news_comments", c.need("id")));
        }
        if (parent == null) {
            throw new ApiError(Api.NOT_FOUND, "评论不存在");
        }
        newComment(c, user, str(parent, "video_id"), str(parent, "id"));
        Store.bump(parent, "reply_num", 1);
        c.message = "回复成功";
        return "";
    }

    /** Likes a comment (id) once per user; a second like takes it back. */
    static Object likeComment(Call c) {
        JsonObject user = c.needUser();
        JsonObject o = c.store.find("comments", c.need("id"));
        if (o == null) {
            throw new ApiError(Api.NOT_FOUND, "评论不存在");
        }
        boolean on = toggle(c, "comment_likes", str(user, "id"), "comment", str(o, "id"));
        Store.bump(o, "top_num", on ? 1 : -1);
        c.message = on ? "点赞成功" : "取消点赞";
        return "";
    }

    /** Reports a comment (id) once per user. */
    static Object reportComment(Call c) {
        JsonObject user = c.needUser();
        JsonObject o = c.store.find("comments", c.need("id"));
        if (o == null) {
            throw new ApiError(Api.NOT_FOUND, "评论不存在");
        }
        reportOnce(c, "comment_reports", str(user, "id"), "comment", str(o, "id"));
        return "";
    }

    /** Deletes the logged-in user's own comment (id) with its replies. */
    static Object deleteComment(Call c) {
        JsonObject user = c.needUser();
        JsonObject o = c.store.find("comments", c.need("id"));
        if (o == null || !Objects.equals(str(o, "uid"), str(user, "id"))) {
            throw new ApiError(Api.NOT_FOUND, "评论不存在");
        }
        String id = str(o, "id");
        JsonArray all = c.store.list("comments");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject x = all.get(i).getAsJsonObject();
            if (id.equals(str(x, "id")) || id.equals(str(x, "pid"))) {
                all.remove(i);
            }
        }
        JsonObject parent = c.store.find("comments", str(o, "pid"));
        if (parent != null) {
            Store.bump(parent, "reply_num", -1);
        }
        c.message = "删除成功";
        return "";
    }

    // ---- report, collect ----

    /** Keeps a viewer's report of a playback problem with a video (id). */
    static Object videoFeedback(Call c) {
        JsonObject v = c.store.find("videos", c.need("id"));
        if (v == null) {
            throw new ApiError(Api.NOT_FOUND, "视频不存在");
        }
        JsonObject f = HomeApi.copy(c.data, "id", "content", "device_model", "system_version");
        HomeApi.logUser(c, f);
        c.store.list("video_feedbacks").add(f);
        c.message = "反馈成功";
        return "";
    }

    /** Likes a video (id) once per user; status "0" takes it back. */
    static Object videoInteract(Call c) {
        JsonObject user = c.needUser();
        JsonObject v = c.store.find("videos", c.need("id"));
        if (v == null) {
            throw new ApiError(Api.NOT_FOUND, "视频不存在");
        }
        boolean want = !"0".equals(c.str("status"));
        if (want != mark(c, "video_likes", str(user, "id"), "video", str(v, "id"))) {
            toggle(c, "video_likes", str(user, "id"), "video", str(v, "id"));
            Store.bump(v, "like_num", want ? 1 : -1);
        }
        return "";
    }

    /** Likes a short video (id) once per user, kept and counted as videoInteract does; a second like changes nothing. */
    static Object shortVideoInteract(Call c) {
        JsonObject user = c.needUser();
        JsonObject v = video(c, true);
        if (!mark(c, "video_likes", str(user, "id"), "video", str(v, "id"))) {
            toggle(c, "video_likes", str(user, "id"), "video", str(v, "id"));
            Store.bump(v, "like_num", 1);
        }
        c.message = "点赞成功";
        return "";
    }

    // ---- play lists ----

    /** List<RespAlbumMenu>: the categories a play list can be filed under (the games). */
    static Object albumMenu(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject g : c.store.where("games", g -> "3".equals(str(g, "type")))) {
            out.add(HomeApi.copy(g, "id", "title"));
        }
        return out;
    }

    /** List<PlaySingleEntity>: the play lists of a user (id, else the logged-in one), newest first. */
    static Object myAlbum(Call c) {
        String uid = c.str("id");
        if (uid == null || c.store.user(uid) == null) {
            uid = str(c.needUser(), "id");
        }
        final String owner = uid;
        List<JsonObject> items = c.store.where("albums", a -> owner.equals(str(a, "uid")));
        items.sort(Store.byNum("id").reversed());
        JsonArray out = new JsonArray();
        for (JsonElement e : c.page(items, 20)) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            if (a.has("videos")) {
                a.addProperty("video_num", String.valueOf(a.getAsJsonArray("videos").size()));
            }
            out.add(a);
        }
        return out;
    }

    /** ColumnInfo: a new play list of the logged-in user (title, cate_id). */
    static Object albumAdd(Call c) {
        JsonObject user = c.needUser();
        String title = c.need("title");
        JsonObject a = new JsonObject();
        a.addProperty("title", title);
        a.addProperty("cate_id", c.str("cate_id"));
        JsonObject game = c.store.find("games", c.str("cate_id"));
        a.addProperty("cate_title", game == null ? null : str(game, "title"));
        a.addProperty("image", c.str("iamge") == null ? "/files/img/cover.png" : c.str("iamge"));
        a.addProperty("uid", str(user, "id"));
        a.addProperty("nickname", str(user, "nickname"));
        a.addProperty("user_image", str(user, "image"));
        a.addProperty("visit_num", "0");
        a.addProperty("collect_num", "0");
        a.addProperty("video_num", "0");
        a.addProperty("create_time", String.valueOf(Store.now()));
        a.addProperty("last_time", String.valueOf(Store.now()));
        a.add("videos", new JsonArray());
        c.store.add("albums", a);
        c.message = "创建成功";
        JsonObject out = a.deepCopy();
        out.remove("videos");
        return out;
    }

    /** Adds videos to, or takes them out of, one of the user's play lists (id): multi = [{id, status}]. */
    static Object albumVideoAdd(Call c) {
        JsonObject user = c.needUser();
        JsonObject album = c.store.find("albums", c.need("id"));
        if (album == null || !Objects.equals(str(album, "uid"), str(user, "id"))) {
            throw new ApiError(Api.NOT_FOUND, "播放单不存在");
        }
        if (!album.has("videos")) {
            album.add("videos", new JsonArray());
        }
        JsonElement multi = c.data.get("multi");
        if (multi != null && multi.isJsonArray()) {
            for (JsonElement e : multi.getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                JsonObject v = c.store.find("videos", str(item, "id"));
                if (v == null) {
                    throw new ApiError(Api.NOT_FOUND, "视频不存在");
                }
                JsonArray left = new JsonArray();
                for (JsonElement x : album.getAsJsonArray("videos")) {
                    if (!x.getAsString().equals(str(v, "id"))) {
                        left.add(x);
                    }
                }
                if (!"0".equals(str(item, "status"))) {
                    left.add(str(v, "id"));
                    album.addProperty("image", str(v, "image"));
                }
                album.add("videos", left);
            }
        }
        album.addProperty("video_num", String.valueOf(album.getAsJsonArray("videos").size()));
        album.addProperty("last_time", String.valueOf(Store.now()));
        c.message = "添加成功";
        return "";
    }

    /**
     * A play list as PlaySingleEntity reads it: video_num from its videos, collect_num from the
     * collects of it, collect_status "1" when the logged-in user collects it.
     */
    static JsonObject albumOut(Call c, JsonObject a) {
        JsonObject out = a.deepCopy();
        out.remove("videos");
        String id = str(a, "id");
        String uid = str(c.user(), "id");
        if (a.has("videos")) {
            out.addProperty("video_num", String.valueOf(a.getAsJsonArray("videos").size()));
        }
        List<JsonObject> collects = c.store.where("collects", o -> "album".equals(str(o, "type")) && id.equals(str(o, "item_id")));
        out.addProperty("collect_num", String.valueOf(collects.size()));
        out.addProperty("collect_status", collects.stream().anyMatch(o -> Objects.equals(uid, str(o, "user_id"))) ? "1" : "0");
        return out;
    }

    static JsonObject album(Call c, String id) {
        JsonObject a = c.store.find("albums", id);
        if (a == null) {
            throw new ApiError(Api.NOT_FOUND, "播放单不存在");
        }
        return a;
    }

    /** PlaySingleEntity: one play list (id); each view counts a visit. */
    static Object albumInfo(Call c) {
        JsonObject a = album(c, c.need("id"));
        Store.bump(a, "visit_num", 1);
        return albumOut(c, a);
    }

    /** List<Video>: the videos of a play list (id) in the order they were added, paged. */
    static Object albumVideo(Call c) {
        JsonObject a = album(c, c.need("id"));
        List<JsonObject> items = new java.util.ArrayList<>();
        for (JsonElement e : a.has("videos") ? a.getAsJsonArray("videos") : new JsonArray()) {
            JsonObject v = c.store.find("videos", e.getAsString());
            if (v != null) {
                items.add(v);
            }
        }
        return c.page(items, 20);
    }

    /** Multipart: params {id, title, cate_id} and, when a new cover was picked, file0. */
    static Object albumEdit(Call c) {
        JsonObject user = c.needUser();
        JsonObject a = album(c, c.need("id"));
        if (!Objects.equals(str(a, "uid"), str(user, "id"))) {
            throw new ApiError(Api.NOT_FOUND, "播放单不存在");
        }
        a.addProperty("title", c.need("title"));
        JsonObject game = c.store.find("games", c.str("cate_id"));
        if (game != null) {
            a.addProperty("cate_id", str(game, "id"));
            a.addProperty("cate_title", str(game, "title"));
        }
        Store.Upload cover = c.files.get("file0");
        if (cover != null && cover.bytes.length > 0) {
            a.addProperty("image", c.store.saveUpload(cover));
        }
        c.message = "修改成功";
        return "";
    }

    /** Deletes the logged-in user's play lists multi = [{id}], and the collects of them. */
    static Object albumDel(Call c) {
        String uid = str(c.needUser(), "id");
        JsonElement multi = c.data.get("multi");
        if (multi == null || !multi.isJsonArray() || multi.getAsJsonArray().size() == 0) {
            throw new ApiError(Api.BAD_PARAMS, "参数错误：缺少multi");
        }
        for (JsonElement e : multi.getAsJsonArray()) {
            JsonObject a = album(c, str(e.getAsJsonObject(), "id"));
            if (!uid.equals(str(a, "uid"))) {
                throw new ApiError(Api.NOT_FOUND, "播放单不存在");
            }
            c.store.list("albums").remove(a);
            for (JsonObject o : c.store.where("collects", o -> "album".equals(str(o, "type")) && str(a, "id").equals(str(o, "item_id")))) {
                c.store.list("collects").remove(o);
            }
        }
        c.message = "删除成功";
        return "";
    }

    // ---- gifts and shares ----

    /** List<GiftItem>: the gifts, paged. */
    static Object giftList(Call c) {
        return c.page(c.store.all("gifts"), 6);
    }

    /**
     * Gives num of a gift (gift_id) to the owner of a play list (type "2") or video: paid from
     * the giver's paw (type "2") or currency, refused when the balance is short.
     */
    static Object rewardGift(Call c) {
        JsonObject user = c.needUser();
        JsonObject gift = c.store.find("gifts", c.need("gift_id"));
        if (gift == null) {
            throw new ApiError(Api.NOT_FOUND, "礼物不存在");
        }
        long n = Math.max(1, c.num("num", 1));
        JsonObject owner;
        if ("2".equals(c.str("type"))) {
            JsonObject album = c.store.find("albums", c.need("id"));
            owner = album == null ? null : c.store.user(str(album, "uid"));
        } else {
            JsonObject v = c.store.find("videos", c.need("id"));
            owner = v == null ? null : c.store.user(str(v, "uid"));
        }
        String purse = "1".equals(str(gift, "type")) ? "currency" : "paw";
        long cost = num(gift, "price") * n;
        if (num(user, purse) < cost) {
            throw new ApiError(Api.BAD_PARAMS, "余额不足");
        }
        Store.bump(user, purse, -cost);
        Store.bump(user, "charm", num(gift, "yourself_charm") * n);
        if (owner != null) {
            Store.bump(owner, "charm", num(gift, "opposite_charm") * n);
        }
        c.message = "打赏成功";
        return "";
    }

    /** Counts a share of a video (id) and logs who shared it. */
    static Object share(Call c, String kind) {
        JsonObject v = c.store.find("videos", c.need("id"));
        if (v == null) {
            throw new ApiError(Api.NOT_FOUND, "视频不存在");
        }
        Store.bump(v, "share_num", 1);
        JsonObject log = new JsonObject();
        log.addProperty("kind", kind);
        log.addProperty("id", str(v, "id"));
        HomeApi.logUser(c, log);
        c.store.list("share_logs").add(log);
        c.message = "分享成功";
        return "";
    }

    // ---- marks: one user's like, collect, follow ... of one item ----

    static boolean mark(Call c, String kind, String uid, String type, String id) {
        if (uid == null) {
            return false;
        }
        return !c.store.where(kind, o -> uid.equals(str(o, "uid")) && Objects.equals(type, str(o, "type"))
                && Objects.equals(id, str(o, "target"))).isEmpty();
    }

    /** Sets a like mark; a user likes an item once, a second like is refused. */
    static void likeOnce(Call c, String kind, String uid, String type, String id) {
        if (mark(c, kind, uid, type, id)) {
            throw new ApiError(4010, "您已经赞过了");
        }
        toggle(c, kind, uid, type, id);
        c.message = "点赞成功";
    }

    /** Sets a report mark; a user reports an item once, a second report is refused. */
    static void reportOnce(Call c, String kind, String uid, String type, String id) {
        if (mark(c, kind, uid, type, id)) {
            throw new ApiError(Api.BAD_PARAMS, "已经举报过了");
        }
        toggle(c, kind, uid, type, id);
        c.message = "举报成功";
    }

    /** Sets the mark when it is absent, removes it when present; true when it is now set. */
    static boolean toggle(Call c, String kind, String uid, String type, String id) {
        JsonArray all = c.store.list(kind);
        for (int i = 0; i < all.size(); i++) {
            JsonObject o = all.get(i).getAsJsonObject();
            if (uid.equals(str(o, "uid")) && Objects.equals(type, str(o, "type")) && Objects.equals(id, str(o, "target"))) {
                all.remove(i);
                return false;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("type", type);
        o.addProperty("target", id);
        all.add(o);
        return true;
    }
}
