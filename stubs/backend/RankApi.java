/*
 * Part of the stand-in of the app's backend server (see BackendServer): the rankings the app
 * shows besides the anchor ranking (ScreenApi): the video ranking of a game and the charm ranking
 * of the fans of an anchor or user, computed from the store.
 */
package backend;

import backend.Api.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.num;
import static backend.Store.str;

final class RankApi {

    private RankApi() {
    }

    static void register(Api.Router r) {
        r.on("User/charmRank", RankApi::charmRank);
    }

    /**
     * Find/getRankNew with a video title (ScreenApi.rankNew hands it here): List<Video> of a game
     * (cate_id) put up since since, ranked by rank: "videoVisit" plays, "videoBarrage" barrages
     * (shipped count barrage_num plus those sent while running), else comments; nums is the score.
     */
    static Object videoRank(Call c, String game, String rank, long since) {
        List<JsonObject> videos = c.store.where("videos",
                v -> game.equals(str(v, "game_id")) && num(v, "create_time") >= since);
        Map<JsonObject, Long> score = new LinkedHashMap<>();
        for (JsonObject v : videos) {
            long s;
            if ("videoVisit".equals(rank)) {
                s = num(v, "play_num");
            } else if ("videoBarrage".equals(rank)) {
                String id = str(v, "id");
                s = num(v, "barrage_num") + c.store.where("barrages", b -> id.equals(str(b, "video_id"))).size();
            } else {
                s = num(v, "comment_num");
            }
            score.put(v, s);
        }
        videos.sort(Comparator.comparingLong((JsonObject v) -> score.get(v)).reversed());
        JsonArray r = new JsonArray();
        for (JsonObject v : videos) {
            JsonObject copy = v.deepCopy();
            copy.addProperty("nums", String.valueOf(score.get(v)));
            r.add(copy);
        }
        return r;
    }

    /**
     * List<Fan>: the users who gave gifts (kind "rewards": uid, gift_id, num, and anchor_id or
     * to_uid) to an anchor (type "anchor") or a user (id), ranked by the charm the gifts gave the
     * receiver (opposite_charm each), paged. On the first page a logged-in caller's own record
     * comes first, marked self "1", with the caller's place in title.
     */
    static Object charmRank(Call c) {
        String id = c.need("id");
        String field = "anchor".equals(c.str("type")) ? "anchor_id" : "to_uid";
        Map<String, Long> charm = new LinkedHashMap<>();
        for (JsonObject g : c.store.where("rewards", g -> id.equals(str(g, field)))) {
            JsonObject gift = c.store.find("gifts", str(g, "gift_id"));
            long n = Math.max(1, num(g, "num")) * (gift == null ? 1 : num(gift, "opposite_charm"));
            charm.merge(str(g, "uid"), n, Long::sum);
        }
        List<String> ranked = new ArrayList<>(charm.keySet());
        ranked.sort(Comparator.comparingLong((String uid) -> charm.get(uid)).reversed());
        List<JsonObject> fans = new ArrayList<>();
        for (String uid : ranked) {
            JsonObject u = c.store.user(uid);
            if (u != null) {
                fans.add(fan(u, charm.get(uid), "魅力值 " + charm.get(uid), "0"));
            }
        }
        JsonArray page = c.page(fans, 30);
        JsonObject me = c.user();
        if (me != null && Math.max(1, c.num("page", 1)) == 1) {
            String uid = str(me, "id");
            int place = ranked.indexOf(uid);
            long mine = charm.getOrDefault(uid, 0L);
            JsonArray withSelf = new JsonArray();
            withSelf.add(fan(me, mine, place < 0 ? "未上榜" : "第" + (place + 1) + "名 魅力值 " + mine, "1"));
            withSelf.addAll(page);
            return withSelf;
        }
        return page;
    }

    private static JsonObject fan(JsonObject u, long charm, String title, String self) {
        JsonObject f = new JsonObject();
        f.addProperty("id", str(u, "id"));
        f.addProperty("image", str(u, "image"));
        f.addProperty("nickname", str(u, "nickname"));
        f.addProperty("charm", String.valueOf(charm));
        f.addProperty("approve_icon", str(u, "approve_icon") == null ? "" : str(u, "approve_icon"));
        f.addProperty("nickname_color", str(u, "nickname_color") == null ? "" : str(u, "nickname_color"));
        f.addProperty("title", title);
        f.addProperty("self", self);
        return f;
    }
}
