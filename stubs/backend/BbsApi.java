/*
 * Part of the stand-in of the app's backend server (see BackendServer): the community forum (Bbs
 * controller, posts' comments and likes) and the news articles with their comments, computed from
 * the store.
 */
package backend;

import backend.Api.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Store.num;
import static backend.Store.str;

final class BbsApi {

    static final Pattern IMG = Pattern.compile("<img src='([^']*)' />");

    private BbsApi() {
    }

    static void register(Api.Router r) {
        r.on("Bbs/bbsCate", BbsApi::bbsCate)
                .on("Bbs/cateInfo", BbsApi::cateInfo)
                .on("Bbs/bbsTopList", BbsApi::bbsTopList)
                .on("Bbs/bbsList", BbsApi::bbsList)
                .on("Bbs/bbsInfo", BbsApi::bbsInfo)
                .on("Bbs/uploadImages", BbsApi::uploadImages)
                .on("Bbs/sendBbs", BbsApi::sendBbs)
                .on("Base/userPublishCommentList", BbsApi::userPublishCommentList)
                .on("User/userPublishComment", BbsApi::userPublishComment)
                .on("User/replyUserPublishComment", BbsApi::replyUserPublishComment)
                .on("User/interactUserPublishComment", BbsApi::interactUserPublishComment)
                .on("User/reportUserPublishComment", BbsApi::reportUserPublishComment)
                .on("User/reportUserPublish", BbsApi::reportUserPublish)
                .on("User/interactUserPublish", BbsApi::interactUserPublish)
                .on("News/detail", BbsApi::newsDetail)
                .on("News/comments", BbsApi::newsComments)
                .on("User/commentNews", BbsApi::commentNews)
                .on("Mine/myReplyUserPublish", BbsApi::myReplyUserPublish)
                .on("Bbs/shareBbs", BbsApi::shareBbs)
                .on("User/newsCommentInteract", BbsApi::likeNewsComment)
                .on("User/newsCommentReport", BbsApi::reportNewsComment);
    }

    // ---- forum ----

    /** List<Game>: the forum's categories, one per game (type 3), hot ones flagged is_hot. */
    static Object bbsCate(Call c) {
        return Store.array(c.store.where("games", g -> "3".equals(str(g, "type"))));
    }

    /** Game: one category (id) with its post count. */
    static Object cateInfo(Call c) {
        JsonObject g = category(c, c.need("id"));
        JsonObject result = g.deepCopy();
        result.addProperty("bbs_num", String.valueOf(c.store.where("posts",
                p -> Objects.equals(str(g, "id"), str(p, "cate_id"))).size()));
        return result;
    }

    /** List<Video>: the pinned posts (of one category, cate_id or id, when given) in the chosen order. */
    static Object bbsTopList(Call c) {
        return posts(c, true, sorted(c, c.store.where("posts", p -> "1".equals(str(p, "is_top")) && inCate(c, p))));
    }

    /** List<Video>: the other posts (of one category when given), paged, in the chosen order. */
    static Object bbsList(Call c) {
        List<JsonObject> items = sorted(c, c.store.where("posts", p -> !"1".equals(str(p, "is_top")) && inCate(c, p)));
        return posts(c, false, items);
    }

    /** Video: one post with the user's like and collect state; each read counts a view. */
    static Object bbsInfo(Call c) {
        JsonObject p = post(c, c.need("id"));
        Store.bump(p, "view_num", 1);
        return asVideo(c, p);
    }

    /** {file0, file1 ...}: the uploaded images of a logged-in user, as the paths they are served under. */
    static Object uploadImages(Call c) {
        c.needUser();
        if (c.files.isEmpty()) {
            throw new Api.ApiError(Api.BAD_PARAMS, "请选择图片");
        }
        JsonObject result = new JsonObject();
        for (Map.Entry<String, Store.Upload> f : c.files.entrySet()) {
            result.addProperty(f.getKey(), c.store.saveUpload(f.getValue()));
        }
        c.message = "上传成功";
        return result;
    }

    /** A new post of the logged-in user in a category; its images are the <img> tags of the content. */
    static Object sendBbs(Call c) {
        JsonObject u = c.needUser();
        JsonObject g = category(c, c.need("cate_id"));
        String title = c.str("title");
        String content = c.str("content");
        if (title == null || title.trim().isEmpty()) {
            throw new Api.ApiError(Api.BAD_PARAMS, "标题不能为空");
        }
        if (content == null || content.trim().isEmpty()) {
            throw new Api.ApiError(Api.BAD_PARAMS, "内容不能为空");
        }
        JsonArray gallery = new JsonArray();
        Matcher m = IMG.matcher(content);
        while (m.find()) {
            gallery.add(m.group(1));
        }
        long now = Store.now();
        JsonObject p = new JsonObject();
        p.addProperty("cate_id", str(g, "id"));
        p.addProperty("cate_title", str(g, "title"));
        p.addProperty("title", title);
        p.addProperty("content", content);
        p.addProperty("uid", str(u, "id"));
        p.addProperty("nickname", str(u, "nickname"));
        p.addProperty("user_image", str(u, "image"));
        p.addProperty("level", str(u, "level"));
        p.add("gallery", gallery);
        p.addProperty("comment_num", "0");
        p.addProperty("like_num", "0");
        p.addProperty("view_num", "0");
        p.addProperty("is_top", "0");
        p.addProperty("create_time", String.valueOf(now));
        p.addProperty("publish_time", time(now));
        c.store.add("posts", p);
        c.message = "发布成功";
        return asVideo(c, p);
    }

    /**
     * List<Comment>: the comments on one post (id; type bbs), newest first, without their replies;
     * sent with pid and no id, the replies to that comment, oldest first. Paged, with the user's
     * like and report marks.
     */
    static Object userPublishCommentList(Call c) {
        String type = c.str("type") == null ? "bbs" : c.str("type");
        String pid = c.str("id") == null ? c.need("pid") : null;
        String id = pid == null ? c.need("id") : null;
        List<JsonObject> items = c.store.where("publish_comments", o -> type.equals(str(o, "type"))
                && (pid != null ? pid.equals(str(o, "pid")) : id.equals(str(o, "publish_id")) && isTopLevel(o)));
        Comparator<JsonObject> order = Store.byNum("create_time").thenComparing(Store.byNum("id"));
        items.sort(pid != null ? order : order.reversed());
        JsonArray out = new JsonArray();
        for (JsonElement e : c.page(items, 20)) {
            out.add(commentOut(c, e.getAsJsonObject()));
        }
        return out;
    }

    /** Comment: the logged-in user's comment on a post; the post counts it. */
    static Object userPublishComment(Call c) {
        JsonObject u = c.needUser();
        String type = c.str("type") == null ? "bbs" : c.str("type");
        JsonObject p = post(c, c.need("id"));
        JsonObject comment = comment(u, c.need("content"));
        comment.addProperty("publish_id", str(p, "id"));
        comment.addProperty("type", type);
        c.store.add("publish_comments", comment);
        Store.bump(p, "comment_num", 1);
        p.addProperty("reply_time", str(comment, "create_time"));
        c.message = "评论成功";
        return timed(comment);
    }

    /** Comment: the logged-in user's reply to a post's comment (id), kept under it (pid); the comment counts it. */
    static Object replyUserPublishComment(Call c) {
        JsonObject u = c.needUser();
        JsonObject parent = publishComment(c, c.need("id"));
        JsonObject reply = comment(u, c.need("content"));
        reply.addProperty("publish_id", str(parent, "publish_id"));
        reply.addProperty("type", str(parent, "type"));
        reply.addProperty("pid", str(parent, "id"));
        reply.addProperty("to_uid", str(parent, "uid"));
        reply.addProperty("to_user", str(parent, "nickname"));
        c.store.add("publish_comments", reply);
        Store.bump(parent, "reply_num", 1);
        c.message = "回复成功";
        return timed(reply);
    }

    /** Likes (status 1) or unlikes (0) the post comments in list for the logged-in user; a second like is refused. */
    static Object interactUserPublishComment(Call c) {
        String uid = str(c.needUser(), "id");
        String message = "点赞成功";
        for (JsonObject item : items(c)) {
            JsonObject o = publishComment(c, str(item, "id"));
            boolean liked = VideoApi.mark(c, "publish_comment_likes", uid, "comment", str(o, "id"));
            if ("1".equals(str(item, "status"))) {
                if (liked) {
                    throw new Api.ApiError(4010, "您已经赞过了");
                }
                VideoApi.toggle(c, "publish_comment_likes", uid, "comment", str(o, "id"));
                Store.bump(o, "top_num", 1);
            } else if (liked) {
                VideoApi.toggle(c, "publish_comment_likes", uid, "comment", str(o, "id"));
                Store.bump(o, "top_num", -1);
                message = "已取消点赞";
            }
        }
        c.message = message;
        return null;
    }

    /** Reports the post comments in list, once per user. */
    static Object reportUserPublishComment(Call c) {
        String uid = str(c.needUser(), "id");
        for (JsonObject item : items(c)) {
            VideoApi.reportOnce(c, "publish_comment_reports", uid, "report", str(publishComment(c, str(item, "id")), "id"));
        }
        return null;
    }

    /** Reports the posts in list, once per user. */
    static Object reportUserPublish(Call c) {
        String uid = str(c.needUser(), "id");
        for (JsonObject item : items(c)) {
            VideoApi.reportOnce(c, "publish_reports", uid, "report", str(post(c, str(item, "id")), "id"));
        }
        return null;
    }

    /** Likes (status 1) or unlikes (0) the posts in list for the logged-in user; a post counts each like once. */
    static Object interactUserPublish(Call c) {
        JsonObject u = c.needUser();
        JsonElement list = c.data.get("list");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            throw new Api.ApiError(Api.BAD_PARAMS, "参数错误：缺少list");
        }
        String message = "点赞成功";
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject p = post(c, str(item, "id"));
            JsonObject like = like(c, str(u, "id"), str(p, "id"));
            if ("1".equals(str(item, "status"))) {
                if (like != null) {
                    throw new Api.ApiError(4010, "您已经赞过了");
                }
                like = new JsonObject();
                like.addProperty("uid", str(u, "id"));
                like.addProperty("publish_id", str(p, "id"));
                c.store.list("publish_likes").add(like);
                Store.bump(p, "like_num", 1);
            } else if (like != null) {
                c.store.list("publish_likes").remove(like);
                Store.bump(p, "like_num", -1);
                message = "已取消点赞";
            }
        }
        c.message = message;
        return new JsonObject();
    }

    /**
     * List<Message>: the posts user id commented on (type, bbs), each with the user's newest
     * comment on it as reply and that comment's time as reply_time; newest reply first, paged.
     */
    static Object myReplyUserPublish(Call c) {
        String uid = c.need("id");
        String type = c.str("type") == null ? "bbs" : c.str("type");
        List<JsonObject> comments = c.store.where("publish_comments", o -> uid.equals(str(o, "uid")) && type.equals(str(o, "type")));
        comments.sort(Store.byNum("create_time").thenComparing(Store.byNum("id")).reversed());
        List<JsonObject> items = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (JsonObject o : comments) {
            JsonObject p = c.store.find("posts", str(o, "publish_id"));
            if (p != null && !seen.contains(str(p, "id"))) {
                seen.add(str(p, "id"));
                JsonObject m = asVideo(c, p);
                m.add("reply", o);
                m.addProperty("reply_time", time(num(o, "create_time")));
                items.add(m);
            }
        }
        return c.page(items, 20);
    }

    /** Counts a share of a post (id) and logs who shared it. */
    static Object shareBbs(Call c) {
        JsonObject p = post(c, c.need("id"));
        Store.bump(p, "share_num", 1);
        JsonObject log = new JsonObject();
        log.addProperty("kind", "bbs");
        log.addProperty("id", str(p, "id"));
        HomeApi.logUser(c, log);
        c.store.list("share_logs").add(log);
        c.message = "分享成功";
        return "";
    }

    // ---- news ----

    /** SocialInfo: one article; each read counts a view. */
    static Object newsDetail(Call c) {
        JsonObject n = news(c, c.need("id"));
        Store.bump(n, "view_num", 1);
        return n;
    }

    /** List<TopicReply>: the comments on one article (id), newest first, paged. */
    static Object newsComments(Call c) {
        String id = news(c, c.need("id")).get("id").getAsString();
        List<JsonObject> items = c.store.where("news_comments", o -> id.equals(str(o, "news_id")));
        items.sort(Store.byNum("create_time").thenComparing(Store.byNum("id")).reversed());
        JsonArray out = new JsonArray();
        for (JsonElement e : c.page(items, 20)) {
            JsonObject o = timed(e.getAsJsonObject());
            o.addProperty("top_status", VideoApi.mark(c, "news_comment_likes", str(c.user(), "id"), "comment", str(o, "id")) ? "1" : "0");
            out.add(o);
        }
        return out;
    }

    /** Likes an article's comment (id) once per user; the comment counts it (top_num). */
    static Object likeNewsComment(Call c) {
        String uid = str(c.needUser(), "id");
        JsonObject o = c.store.find("news_comments", c.need("id"));
        if (o == null) {
            throw new Api.ApiError(Api.NOT_FOUND, "评论不存在");
        }
        VideoApi.likeOnce(c, "news_comment_likes", uid, "comment", str(o, "id"));
        Store.bump(o, "top_num", 1);
        return "";
    }

    /** Reports an article's comment (id) once per user. */
    static Object reportNewsComment(Call c) {
        String uid = str(c.needUser(), "id");
        JsonObject o = c.store.find("news_comments", c.need("id"));
        if (o == null) {
            throw new Api.ApiError(Api.NOT_FOUND, "评论不存在");
        }
        VideoApi.reportOnce(c, "news_comment_reports", uid, "report", str(o, "id"));
        return null;
    }

    /** TopicReply: the logged-in user's comment on an article; the article counts it. */
    static Object commentNews(Call c) {
        JsonObject u = c.needUser();
        JsonObject n = news(c, c.need("id"));
        JsonObject comment = comment(u, c.need("content"));
        comment.addProperty("news_id", str(n, "id"));
        comment.addProperty("top_status", "0");
        c.store.add("news_comments", comment);
        Store.bump(n, "comment_num", 1);
        c.message = "评论成功";
        return timed(comment);
    }

    /** TopicReply: the user's reply to a news comment, listed with the article's comments. */
    static Object replyNewsComment(Call c, JsonObject u, JsonObject parent) {
        JsonObject reply = comment(u, c.need("content"));
        reply.addProperty("news_id", str(parent, "news_id"));
        reply.addProperty("pid", str(parent, "id"));
        reply.addProperty("to_user", str(parent, "nickname"));
        reply.addProperty("top_status", "0");
        c.store.add("news_comments", reply);
        Store.bump(news(c, str(parent, "news_id")), "comment_num", 1);
        c.message = "回复成功";
        return timed(reply);
    }

    // ---- helpers ----

    private static JsonObject category(Call c, String id) {
        JsonObject g = c.store.find("games", id);
        if (g == null || !"3".equals(str(g, "type"))) {
            throw new Api.ApiError(Api.NOT_FOUND, "分类不存在");
        }
        return g;
    }

    private static JsonObject post(Call c, String id) {
        JsonObject p = c.store.find("posts", id);
        if (p == null) {
            throw new Api.ApiError(Api.NOT_FOUND, "帖子不存在");
        }
        return p;
    }

    private static JsonObject publishComment(Call c, String id) {
        JsonObject o = c.store.find("publish_comments", id);
        if (o == null) {
            throw new Api.ApiError(Api.NOT_FOUND, "评论不存在");
        }
        return o;
    }

    private static boolean isTopLevel(JsonObject o) {
        return str(o, "pid") == null || "0".equals(str(o, "pid"));
    }

    /** A post comment with the user's like and report marks. */
    private static JsonObject commentOut(Call c, JsonObject o) {
        String uid = c.user() == null ? null : str(c.user(), "id");
        JsonObject out = timed(o);
        out.addProperty("top_status", VideoApi.mark(c, "publish_comment_likes", uid, "comment", str(o, "id")) ? 1 : 0);
        out.addProperty("report_status", VideoApi.mark(c, "publish_comment_reports", uid, "comment", str(o, "id")) ? 1 : 0);
        return out;
    }

    /** The items of the list the app sends ([{id, status, type}]). */
    private static List<JsonObject> items(Call c) {
        JsonElement list = c.data.get("list");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            throw new Api.ApiError(Api.BAD_PARAMS, "参数错误：缺少list");
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            items.add(e.getAsJsonObject());
        }
        return items;
    }

    private static JsonObject news(Call c, String id) {
        JsonObject n = c.store.find("news", id);
        if (n == null) {
            throw new Api.ApiError(Api.NOT_FOUND, "资讯不存在");
        }
        return n;
    }

    private static JsonObject like(Call c, String uid, String postId) {
        for (JsonObject l : c.store.all("publish_likes")) {
            if (Objects.equals(uid, str(l, "uid")) && Objects.equals(postId, str(l, "publish_id"))) {
                return l;
            }
        }
        return null;
    }

    private static boolean inCate(Call c, JsonObject p) {
        String cate = c.str("cate_id") != null ? c.str("cate_id") : c.str("id");
        return cate == null || cate.equals(str(p, "cate_id"));
    }

    /** sort: send = newest posts, hot = most comments and likes, reply (default) = newest reply. */
    private static List<JsonObject> sorted(Call c, List<JsonObject> items) {
        String sort = c.str("sort") == null ? "reply" : c.str("sort");
        Comparator<JsonObject> order;
        if ("send".equals(sort)) {
            order = Store.byNum("create_time");
        } else if ("hot".equals(sort)) {
            order = Comparator.comparingLong(p -> num(p, "comment_num") + num(p, "like_num"));
        } else {
            order = Comparator.comparingLong(p -> Math.max(num(p, "create_time"), num(p, "reply_time")));
        }
        items.sort(order.thenComparing(Store.byNum("id")).reversed());
        return items;
    }

    private static JsonArray posts(Call c, boolean all, List<JsonObject> items) {
        JsonArray result = new JsonArray();
        for (JsonElement e : all ? Store.array(items) : c.page(items, 20)) {
            result.add(asVideo(c, e.getAsJsonObject()));
        }
        return result;
    }

    /** A post as the app's Video reads it: intro is the text without image tags, with the user's states. */
    private static JsonObject asVideo(Call c, JsonObject p) {
        JsonObject v = timed(p);
        v.addProperty("intro", IMG.matcher(str(p, "content") == null ? "" : str(p, "content")).replaceAll("").trim());
        v.addProperty("image_num", String.valueOf(p.has("gallery") ? p.getAsJsonArray("gallery").size() : 0));
        JsonObject u = c.user();
        v.addProperty("like_status", u != null && like(c, str(u, "id"), str(p, "id")) != null ? "1" : "0");
        v.addProperty("collect_status", "0");
        v.addProperty("status", "2");
        return v;
    }

    private static JsonObject comment(JsonObject u, String content) {
        if (content.trim().isEmpty()) {
            throw new Api.ApiError(Api.BAD_PARAMS, "评论内容不能为空");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("uid", str(u, "id"));
        comment.addProperty("nickname", str(u, "nickname"));
        comment.addProperty("image", str(u, "image"));
        comment.addProperty("level", num(u, "level"));
        comment.addProperty("content", content);
        comment.addProperty("top_num", "0");
        comment.addProperty("reply_num", "0");
        comment.addProperty("create_time", String.valueOf(Store.now()));
        return comment;
    }

    /** A copy whose create_time is the text the screens print as it comes. */
    static JsonObject timed(JsonObject o) {
        JsonObject r = o.deepCopy();
        r.addProperty("create_time", time(num(o, "create_time")));
        return r;
    }

    static JsonArray timed(JsonArray items) {
        JsonArray r = new JsonArray();
        for (JsonElement e : items) {
            r.add(timed(e.getAsJsonObject()));
        }
        return r;
    }

    static String time(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(Api.ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }
}
