/*
 * Part of the stand-in of the app's backend server (see BackendServer): the endpoints of the
 * app's launch and home screens (salt, splash, notices, config, red dots, upgrade, home menus,
 * banners, shortcuts, video sections, ads, ad and play logs), the barrage files and the external
 * video-parse service. Every answer is computed from the store and from what the app sent.
 */
package backend;

import backend.Api.ApiError;
import backend.Api.Call;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import static backend.Store.num;
import static backend.Store.str;

final class HomeApi {

    private HomeApi() {
    }

    static void register(Api.Router r) {
        r.on("Base/saltCode", HomeApi::saltCode)
                .on("Base/loading", HomeApi::loading)
                .on("Index/notice", HomeApi::notice)
                .on("Base/appConfig", HomeApi::appConfig)
                .on("Base/noticeStatus", HomeApi::noticeStatus)
                .on("Base/upgradeVersion", HomeApi::upgradeVersion)
                .on("Index/menu", HomeApi::menu)
                .on("Index/menuBanner", HomeApi::menuBanner)
                .on("Base/shortcut", HomeApi::shortcut)
                .on("Index/choiceVideo", HomeApi::choiceVideo)
                .on("Base/ad", HomeApi::ad)
                .on("Log/ad", HomeApi::logAd)
                .on("Log/playStatus", HomeApi::logPlayStatus);
    }

    /** data.salt6: the salt the app signs with (the server does not check signs). */
    static Object saltCode(Call c) {
        JsonObject d = new JsonObject();
        d.addProperty("salt6", Store.randomHex(3));
        return d;
    }

    /** JumpItem: the newest splash image that is running now; {} when none. */
    static Object loading(Call c) {
        return orEmpty(newest(c.store.where("loading", HomeApi::running), "start_time"));
    }

    /** IndexNotice: type 2 asks for the image notice shown over the home screen, else the text bar. */
    static Object notice(Call c) {
        String position = c.num("type", 0) == 2 ? "2" : "1";
        return orEmpty(newest(c.store.where("notices",
                o -> position.equals(str(o, "position")) && running(o)), "create_time"));
    }

    /** SkinActions: open_skin, paw_buy, download_icon. */
    static Object appConfig(Call c) {
        JsonElement cfg = c.store.data.get("app_config");
        return cfg != null && cfg.isJsonObject() ? cfg : new JsonObject();
    }

    /**
     * Map of red-dot key -> time (unix seconds) of the newest thing behind it; the app shows a dot
     * when the time grows. The user's own keys come only with a valid uc: focus (videos of the
     * anchors in the user's order_anchors), dynamic_update (posts in the user's join_circles),
     * contact_message and bear_service (messages to the user).
     */
    static Object noticeStatus(Call c) {
        Store s = c.store;
        JsonObject m = new JsonObject();
        m.addProperty("bear_announce", newestTime(s.all("announces"), "create_time"));
        m.addProperty("bear_activity", newestTime(s.all("actions"), "create_time"));
        m.addProperty("task_center", newestTime(s.all("tasks"), "create_time"));
        m.addProperty("earn_biscuit", newestTime(s.where("tasks", o -> num(o, "get_currency") > 0), "create_time"));
        JsonObject u = c.user();
        if (u != null) {
            String uid = str(u, "id");
            Set<String> anchors = ids(u, "order_anchors");
            Set<String> circles = ids(u, "join_circles");
            m.addProperty("focus", newestTime(s.where("videos", o -> anchors.contains(str(o, "anchor_id"))), "create_time"));
            m.addProperty("dynamic_update", newestTime(s.where("dynamics", o -> circles.contains(str(o, "cate_id"))), "create_time"));
            m.addProperty("contact_message", newestTime(s.where("contact_messages", o -> uid.equals(str(o, "to_uid"))), "create_time"));
            m.addProperty("bear_service", newestTime(s.where("service_messages", o -> uid.equals(str(o, "uid"))), "create_time"));
        }
        return m;
    }

    /**
     * AppUpgrade: the newest release, its apk_size measured from the package file; type "2"
     * (forced) when any release newer than the app's version is forced.
     */
    static Object upgradeVersion(Call c) {
        List<JsonObject> versions = c.store.all("versions");
        if (versions.isEmpty()) {
            throw new ApiError(Api.NOT_FOUND, "暂无版本信息");
        }
        JsonObject newest = versions.get(0);
        boolean forced = false;
        for (JsonObject v : versions) {
            if (compareVersions(str(v, "version"), str(newest, "version")) > 0) {
                newest = v;
            }
            if (compareVersions(str(v, "version"), c.version) > 0 && "2".equals(str(v, "type"))) {
                forced = true;
            }
        }
        JsonObject r = newest.deepCopy();
        if (forced) {
            r.addProperty("type", "2");
        }
        long size = fileSize(str(r, "apk_url"));
        if (size >= 0) {
            r.addProperty("apk_size", humanSize(size));
        }
        c.message = compareVersions(str(r, "version"), c.version) > 0 ? "发现新版本" : "已是最新版本";
        return r;
    }

    /** List<Game>: the home tabs (as the user saved them, MenuApi); flag_fixed "1" tabs stay, status "1" tabs are shown. */
    static Object menu(Call c) {
        return Store.array(MenuApi.forUser(c, c.store.all("games")));
    }

    /** List<IndexBanner> of one home tab (id), newest first, paged. */
    static Object menuBanner(Call c) {
        String id = c.str("id");
        List<JsonObject> items = c.store.where("banners", o -> Objects.equals(id, str(o, "cate_id")) && running(o));
        items.sort(Store.byNum("create_time").reversed());
        return c.page(items, 20);
    }

    /** List<Shortcut> of one home tab (type = the tab's id), in their order. */
    static Object shortcut(Call c) {
        String tab = c.str("type");
        List<JsonObject> items = c.store.where("shortcuts", o -> Objects.equals(tab, str(o, "cate_id")));
        items.sort(Store.byNum("sort"));
        return Store.array(items);
    }

    /**
     * List<VideoPage>: the video sections of one home tab (id). Each section picks its videos by
     * its filter (fields a video must equal), newest first or by play count (sort "hot"), size
     * of them; its ads are the home ads (position 100) of the tab placed at the section.
     */
    static Object choiceVideo(Call c) {
        Store s = c.store;
        String tab = c.str("id");
        List<JsonObject> pages = new ArrayList<>();
        for (JsonObject section : s.where("sections", o -> Objects.equals(tab, str(o, "menu_id")))) {
            JsonObject p = new JsonObject();
            for (String k : new String[]{"id", "title", "type", "game_id", "game_title", "short_title"}) {
                if (section.has(k)) {
                    p.add(k, section.get(k));
                }
            }
            for (String k : new String[]{"rank_status", "cate_type", "jump_type"}) {
                p.addProperty(k, num(section, k));
            }
            p.add("video_list", Store.array(sectionVideos(s, section)));
            String sectionId = str(section, "id");
            p.add("ad", Store.array(s.where("ads", a -> "100".equals(str(a, "position_id"))
                    && Objects.equals(tab, str(a, "cate_id")) && Objects.equals(sectionId, str(a, "location")) && running(a))));
            pages.add(p);
        }
        return c.page(pages, 20);
    }

    static List<JsonObject> sectionVideos(Store s, JsonObject section) {
        JsonObject filter = section.has("filter") ? section.getAsJsonObject("filter") : new JsonObject();
        List<JsonObject> videos = s.where("videos", v -> {
            for (String k : filter.keySet()) {
                if (!Objects.equals(str(filter, k), str(v, k))) {
                    return false;
                }
            }
            return true;
        });
        videos.sort(Store.byNum("hot".equals(str(section, "sort")) ? "play_num" : "create_time").reversed());
        long size = num(section, "size") > 0 ? num(section, "size") : 4;
        return videos.subList(0, (int) Math.min(size, videos.size()));
    }

    /** List<RespAd> of a position (position_id) on a tab (cate_id); cate_id "0" ads show on every tab. */
    static Object ad(Call c) {
        return ads(c.store, c.str("position_id"), c.str("cate_id"));
    }

    static JsonArray ads(Store s, String position, String cate) {
        List<JsonObject> items = s.where("ads", a -> Objects.equals(position, str(a, "position_id"))
                && ("0".equals(str(a, "cate_id")) || Objects.equals(cate, str(a, "cate_id"))) && running(a));
        items.sort(Store.byNum("location"));
        return Store.array(items);
    }

    /** Logs an ad's click or visit and counts it on the ad (click_num / view_num). */
    static Object logAd(Call c) {
        JsonObject ad = c.store.find("ads", c.need("ad_id"));
        if (ad == null) {
            throw new ApiError(Api.NOT_FOUND, "广告不存在");
        }
        String type = c.str("type") == null ? "visit" : c.str("type");
        Store.bump(ad, "click".equals(type) ? "click_num" : "view_num", 1);
        JsonObject log = copy(c.data, "type", "ad_id", "position_id", "cate_id", "location", "anchor_id", "other");
        log.addProperty("type", type);
        logUser(c, log);
        c.store.list("ad_logs").add(log);
        c.message = "记录成功";
        return new JsonObject();
    }

    /** Logs how a video's playback went: 1 started (counts a play), 2 player error, 3 no address. */
    static Object logPlayStatus(Call c) {
        JsonObject video = c.store.find("videos", c.need("id"));
        if (video == null) {
            throw new ApiError(Api.NOT_FOUND, "视频不存在");
        }
        long status = c.num("status", 0);
        if (status == 1) {
            Store.bump(video, "play_num", 1);
        }
        JsonObject log = copy(c.data, "id", "parse_type");
        log.addProperty("status", status);
        logUser(c, log);
        c.store.list("play_logs").add(log);
        c.message = "记录成功";
        return new JsonObject();
    }

    // ---- served outside the API ----

    /**
     * The barrage file of a video: a JSON array of the fields the app sends with User/sendBarrage
     * ({content, node_time in seconds, color as hex RRGGBB, size, location_type: 1 scrolling,
     * 4 bottom, 5 top}), which the app's danmaku parser reads. It is the shipped file
     * files/barrage/<id>.json plus the "barrages" the store holds for the video. Null when the
     * video has neither.
     */
    static byte[] barrageFile(Store s, String videoId, byte[] shipped) {
        if (shipped == null && s.find("videos", videoId) == null) {
            return null;
        }
        JsonArray out = shipped == null ? new JsonArray()
                : JsonParser.parseString(new String(shipped, StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonObject b : s.where("barrages", o -> videoId.equals(str(o, "video_id")))) {
            JsonObject d = new JsonObject();
            d.addProperty("content", str(b, "content"));
            d.addProperty("node_time", num(b, "node_time"));
            d.addProperty("color", str(b, "color"));
            d.addProperty("size", num(b, "size") > 0 ? num(b, "size") : 25);
            d.addProperty("location_type", Math.max(1, num(b, "location_type")));
            out.add(d);
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The external video-parse service (GET /parse_ios.php?url=<page link>&format=<fmt>), as
     * model/resp/ParseResult reads it: the video whose page_link is url, its stream of the
     * asked format (normal, high, super = hd2, super2 = the best there is) as V[0].U.
     */
    static JsonObject parseVideo(Store s, String url, String format) {
        JsonObject r = new JsonObject();
        r.addProperty("url", url);
        r.addProperty("format", format);
        JsonObject video = null;
        for (JsonObject v : s.all("videos")) {
            String link = str(v, "page_link");
            if (link != null && url != null && (url.equals(link) || (link.startsWith("/") && url.endsWith(link)))) {
                video = v;
            }
        }
        JsonObject streams = video != null && video.has("streams") ? video.getAsJsonObject("streams") : null;
        if (streams == null || streams.size() == 0) {
            r.addProperty("TYPE", "ERROR");
            r.add("V", new JsonArray());
            return r;
        }
        String quality = "normal".equals(format) ? "normal" : "high".equals(format) ? "high" : "super".equals(format) ? "hd2" : null;
        if (quality == null || !streams.has(quality)) {
            for (String q : new String[]{"hd2", "high", "normal", "low"}) {
                if (streams.has(q)) {
                    quality = q;
                    break;
                }
            }
        }
        String file = str(streams, quality);
        JsonObject stream = new JsonObject();
        stream.addProperty("U", file);
        stream.addProperty("duration", String.valueOf(seconds(str(video, "duration"))));
        stream.addProperty("C", file.substring(file.lastIndexOf('.') + 1));
        stream.addProperty("FSIZE", String.valueOf(fileSize(file)));
        JsonArray v = new JsonArray();
        v.add(stream);
        r.addProperty("source", str(video, "source_id"));
        r.addProperty("title", str(video, "title"));
        r.addProperty("formatList", String.join(",", streams.keySet()));
        r.addProperty("formatCodeList", String.join(",", streams.keySet()));
        r.addProperty("thumb", str(video, "image"));
        r.addProperty("total_duration", String.valueOf(seconds(str(video, "duration"))));
        r.addProperty("TYPE", "DIRECT");
        r.add("V", v);
        return r;
    }

    // ---- helpers ----

    /** Started (start_time not in the future) and not ended (end_time 0 or not past). */
    static boolean running(JsonObject o) {
        long now = Store.now();
        return num(o, "start_time") <= now && (num(o, "end_time") == 0 || now <= num(o, "end_time"));
    }

    static JsonObject newest(List<JsonObject> items, String timeField) {
        JsonObject best = null;
        for (JsonObject o : items) {
            if (best == null || num(o, timeField) > num(best, timeField)) {
                best = o;
            }
        }
        return best;
    }

    static long newestTime(List<JsonObject> items, String timeField) {
        JsonObject o = newest(items, timeField);
        return o == null ? 0 : num(o, timeField);
    }

    static Object orEmpty(JsonObject o) {
        return o == null ? new JsonObject() : o;
    }

    /** The ids in an array field of an item (e.g. a user's order_anchors). */
    static Set<String> ids(JsonObject o, String field) {
        Set<String> ids = new HashSet<>();
        if (o.has(field) && o.get(field).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(field)) {
                ids.add(e.isJsonObject() ? str(e.getAsJsonObject(), "id") : e.getAsString());
            }
        }
        return ids;
    }

    static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) {
                to.add(k, from.get(k));
            }
        }
        return to;
    }

    static void logUser(Call c, JsonObject log) {
        JsonObject u = c.user();
        log.addProperty("uid", u == null ? null : str(u, "id"));
        log.addProperty("create_time", String.valueOf(Store.now()));
    }

    /** Compares dotted versions part by part as numbers ("1.10.0" > "1.9.2"); null counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\D+");
        String[] y = b == null ? new String[0] : b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /** Size of one of the server's files (/files/...), or -1. */
    static long fileSize(String path) {
        if (path == null || !path.startsWith("/files/")) {
            return -1;
        }
        try {
            byte[] b = Store.resource(path.substring(1));
            return b == null ? -1 : b.length;
        } catch (IOException e) {
            return -1;
        }
    }

    static String humanSize(long n) {
        return n >= 1 << 20 ? String.format(Locale.ROOT, "%.1fMB", n / 1048576.0)
                : String.format(Locale.ROOT, "%.1fKB", n / 1024.0);
    }

    /** "mm:ss" or "hh:mm:ss" as seconds. */
    static long seconds(String duration) {
        long total = 0;
        if (duration != null) {
            for (String part : duration.split(":")) {
                try {
                    total = total * 60 + Long.parseLong(part.trim());
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return total;
    }
}
