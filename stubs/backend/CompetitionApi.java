/*
 * Part of the stand-in of the app's backend server (see BackendServer): the Competition
 * controller's actions of the match screens (games, competitions, the schedule by date, a
 * match's videos, discussion and moments, teams) and User/commentMatch, the replies to and
 * reports of match comments. Every answer is computed from the store (competitions, teams,
 * matches, videos with match_id / round / team_id, and the kinds "match_comments" and
 * "match_comment_reports" kept while running) and from what the app sent. Dates are the schedule's
 * days in China time, yyyyMMdd.
 */
package backend;

import backend.Api.ApiError;
import backend.Api.Call;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static backend.Store.num;
import static backend.Store.str;

final class CompetitionApi {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private CompetitionApi() {
    }

    static void register(Api.Router r) {
        r.on("Competition/gameList", CompetitionApi::gameList)
                .on("Competition/getGameIdById", CompetitionApi::gameById)
                .on("Competition/competitionList", CompetitionApi::competitionList)
                .on("Competition/matchDate", CompetitionApi::matchDate)
                .on("Competition/matchs", CompetitionApi::matchs)
                .on("Competition/info", ScreenApi::competitionInfo)
                .on("Competition/featureVideo", CompetitionApi::featureVideo)
                .on("Competition/teams", CompetitionApi::teams)
                .on("Competition/matchInfo", CompetitionApi::matchInfo)
                .on("Competition/matchVideoList", CompetitionApi::matchVideoList)
                .on("Competition/matchCommentList", CompetitionApi::matchCommentList)
                .on("User/commentMatch", CompetitionApi::commentMatch)
                .on("User/matchCommentInteract", CompetitionApi::likeComment)
                .on("User/replyMatchComment", CompetitionApi::replyComment)
                .on("User/matchCommentReport", CompetitionApi::reportComment)
                .on("Competition/matchMomentRound", CompetitionApi::matchMomentRound)
                .on("Competition/matchMoment", CompetitionApi::matchMoment)
                .on("Competition/teamInfo", CompetitionApi::teamInfo)
                .on("Competition/teamVideo", CompetitionApi::teamVideo);
    }

    /** List<MatchGame> {id, title, image}: the games that have competitions, in the menu's order. */
    static Object gameList(Call c) {
        JsonArray r = new JsonArray();
        for (JsonObject g : c.store.all("games")) {
            String id = str(g, "id");
            if (!c.store.where("competitions", o -> id.equals(str(o, "game_id"))).isEmpty()) {
                r.add(HomeApi.copy(g, "id", "title", "image"));
            }
        }
        return r;
    }

    /** MatchGame {id, title, image} of a game (id). */
    static Object gameById(Call c) {
        JsonObject g = c.store.find("games", c.need("id"));
        if (g == null) {
            throw new ApiError(Api.NOT_FOUND, "游戏不存在");
        }
        return HomeApi.copy(g, "id", "title", "image");
    }

    /** List<Activity2>: the competitions of a game (id), the latest start first, paged. */
    static Object competitionList(Call c) {
        String game = c.need("id");
        List<JsonObject> items = c.store.where("competitions", o -> game.equals(str(o, "game_id")));
        items.sort(Store.byNum("start_time").reversed());
        return c.page(items, 20);
    }

    /** The matches of a competition (competition_id) or else of a game (game_id). */
    static List<JsonObject> matchesOf(Call c, String competition, String game) {
        return c.store.where("matches", m -> competition != null ? competition.equals(str(m, "competition_id"))
                : game == null || game.equals(str(m, "game_id")));
    }

    static String day(JsonObject m) {
        return Instant.ofEpochSecond(num(m, "start_time")).atZone(Api.ZONE).format(DAY);
    }

    /**
     * SignInRecord {today, list}: the days that have matches, oldest first; page 1 is the latest
     * pagesize days, page 2 the ones before them, and so on.
     */
    static Object matchDate(Call c) {
        TreeSet<String> days = new TreeSet<>();
        for (JsonObject m : matchesOf(c, c.str("competition_id"), c.str("game_id"))) {
            days.add(day(m));
        }
        List<String> all = new ArrayList<>(days);
        long page = Math.max(1, c.num("page", 1));
        long size = c.num("pagesize", 20) <= 0 ? 20 : c.num("pagesize", 20);
        int to = (int) Math.max(0, all.size() - (page - 1) * size);
        int from = (int) Math.max(0, to - size);
        JsonArray list = new JsonArray();
        for (String d : all.subList(from, to)) {
            list.add(d);
        }
        JsonObject r = new JsonObject();
        r.addProperty("today", LocalDate.now(Api.ZONE).format(DAY));
        r.add("list", list);
        return r;
    }

    /** List<Match>: the matches of a competition (id) or game (game_id) on one day (date), by start, paged. */
    static Object matchs(Call c) {
        String date = c.str("date");
        List<JsonObject> items = matchesOf(c, c.str("id"), c.str("game_id"));
        items.removeIf(m -> date != null && !date.equals(day(m)));
        items.sort(Store.byNum("start_time"));
        return c.page(items, 20);
    }

    /** List<Video>: the videos of a competition's matches (id), newest first, paged. */
    static Object featureVideo(Call c) {
        String comp = c.need("id");
        List<String> matches = new ArrayList<>();
        for (JsonObject m : matchesOf(c, comp, null)) {
            matches.add(str(m, "id"));
        }
        List<JsonObject> items = c.store.where("videos", v -> matches.contains(str(v, "match_id")));
        items.sort(Store.byNum("create_time").reversed());
        return c.page(items, 20);
    }

    /** List<GameInfo>: the teams of a competition (id). */
    static Object teams(Call c) {
        String comp = c.need("id");
        JsonArray r = new JsonArray();
        for (JsonObject t : c.store.where("teams", o -> comp.equals(str(o, "competition_id")))) {
            r.add(HomeApi.copy(t, "id", "type", "name", "full_name", "intro", "image"));
        }
        return r;
    }

    static JsonObject match(Call c) {
        JsonObject m = c.store.find("matches", c.need("id"));
        if (m == null) {
            throw new ApiError(Api.NOT_FOUND, "比赛不存在");
        }
        return m;
    }

    /** The videos of a match: its full videos (no round) or its moments (with a round). */
    static List<JsonObject> matchVideos(Call c, String match, boolean moments) {
        return c.store.where("videos", v -> match.equals(str(v, "match_id")) && moments == (str(v, "round") != null));
    }

    /**
     * MatchDetail: the match with its start time as text and show_menu, the tabs it has: "video"
     * when it has videos, "discuss" always, "moment" when it has moments, "analyze" when
     * analyze_show is "1".
     */
    static Object matchInfo(Call c) {
        JsonObject m = match(c);
        String id = str(m, "id");
        JsonObject r = HomeApi.copy(m, "id", "title", "side1", "side2");
        r.addProperty("start_time", BbsApi.time(num(m, "start_time")));
        r.addProperty("analyze_show", "1".equals(str(m, "analyze_show")) ? "1" : "0");
        r.addProperty("share_image", str(m.getAsJsonObject("side1"), "image"));
        JsonArray menu = new JsonArray();
        if (!matchVideos(c, id, false).isEmpty()) {
            menu.add("video");
        }
        menu.add("discuss");
        if (!matchVideos(c, id, true).isEmpty()) {
            menu.add("moment");
        }
        if ("1".equals(str(m, "analyze_show"))) {
            menu.add("analyze");
        }
        r.add("show_menu", menu);
        return r;
    }

    /** List<Video>: the full videos of a match (id), newest first, paged. */
    static Object matchVideoList(Call c) {
        List<JsonObject> items = matchVideos(c, str(match(c), "id"), false);
        items.sort(Store.byNum("create_time").reversed());
        return c.page(items, 20);
    }

    /** A match comment as ReplyItem, with top_status "1" when the logged-in user liked it. */
    static JsonObject replyOut(Call c, JsonObject o) {
        JsonObject user = c.user();
        JsonObject r = o.deepCopy();
        r.addProperty("create_time", BbsApi.time(num(o, "create_time")));
        r.addProperty("top_status", VideoApi.mark(c, "match_comment_likes", str(user, "id"), "comment", str(o, "id")) ? "1" : "0");
        return r;
    }

    /** List<ReplyItem>: the comments on a match (id), newest first. */
    static Object matchCommentList(Call c) {
        String id = str(match(c), "id");
        List<JsonObject> items = c.store.where("match_comments", o -> id.equals(str(o, "match_id")));
        items.sort(Store.byNum("create_time").thenComparing(Store.byNum("id")).reversed());
        JsonArray r = new JsonArray();
        for (JsonObject o : items) {
            r.add(replyOut(c, o));
        }
        return r;
    }

    /** ReplyItem: the logged-in user's new comment (content) on a match (id). */
    static Object commentMatch(Call c) {
        JsonObject user = c.needUser();
        c.message = "评论成功";
        return replyOut(c, newComment(c, user, str(match(c), "id"), null));
    }

    /**
     * ReplyItem: the logged-in user's reply (content) to a match comment (id), kept as a comment
     * on the same match under pid, with to_user the answered user's name; it joins the match's list.
     */
    static Object replyComment(Call c) {
        JsonObject user = c.needUser();
        JsonObject parent = comment(c);
        c.message = "回复成功";
        return replyOut(c, newComment(c, user, str(parent, "match_id"), parent));
    }

    private static JsonObject newComment(Call c, JsonObject user, String matchId, JsonObject parent) {
        String content = c.str("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(Api.BAD_PARAMS, "评论内容不能为空");
        }
        JsonObject o = new JsonObject();
        o.addProperty("match_id", matchId);
        o.addProperty("uid", str(user, "id"));
        o.addProperty("nickname", str(user, "nickname"));
        o.addProperty("image", str(user, "image"));
        o.addProperty("approve_icon", "");
        o.addProperty("approve_title_icon", "");
        o.addProperty("approve_title", "");
        o.addProperty("content", content);
        o.addProperty("to_user", parent == null ? "" : str(parent, "nickname"));
        if (parent != null) {
            o.addProperty("pid", str(parent, "id"));
            o.addProperty("to_uid", str(parent, "uid"));
        }
        o.addProperty("top_num", "0");
        o.addProperty("create_time", String.valueOf(Store.now()));
        return c.store.add("match_comments", o);
    }

    private static JsonObject comment(Call c) {
        JsonObject o = c.store.find("match_comments", c.need("id"));
        if (o == null) {
            throw new ApiError(Api.NOT_FOUND, "评论不存在");
        }
        return o;
    }

    /** Keeps the logged-in user's report of a match comment (id), once per user. */
    static Object reportComment(Call c) {
        JsonObject user = c.needUser();
        JsonObject o = comment(c);
        VideoApi.reportOnce(c, "match_comment_reports", str(user, "id"), "comment", str(o, "id"));
        return "";
    }

    /** Likes a match comment (id) once per user; the comment counts it (top_num). */
    static Object likeComment(Call c) {
        JsonObject user = c.needUser();
        JsonObject o = comment(c);
        VideoApi.likeOnce(c, "match_comment_likes", str(user, "id"), "comment", str(o, "id"));
        Store.bump(o, "top_num", 1);
        return "";
    }

    /** List<String>: the rounds of a match (id) that have moments, in order. */
    static Object matchMomentRound(Call c) {
        TreeSet<String> rounds = new TreeSet<>();
        for (JsonObject v : matchVideos(c, str(match(c), "id"), true)) {
            rounds.add(str(v, "round"));
        }
        JsonArray r = new JsonArray();
        rounds.forEach(r::add);
        return r;
    }

    /** List<Video>: the moments of a match (id), of one round (round_id) or of all, oldest first. */
    static Object matchMoment(Call c) {
        String round = c.str("round_id");
        List<JsonObject> items = matchVideos(c, str(match(c), "id"), true);
        items.removeIf(v -> round != null && !round.equals(str(v, "round")));
        items.sort(Store.byNum("create_time"));
        return Store.array(items);
    }

    static List<JsonObject> teamVideos(Call c, String team) {
        List<JsonObject> items = c.store.where("videos", v -> team.equals(str(v, "team_id")));
        items.sort(Store.byNum("create_time").reversed());
        return items;
    }

    /** TeamInfo: the team (id) with its players, its plays and video count, and its latest 6 videos. */
    static Object teamInfo(Call c) {
        JsonObject t = c.store.find("teams", c.need("id"));
        if (t == null) {
            throw new ApiError(Api.NOT_FOUND, "战队不存在");
        }
        List<JsonObject> videos = teamVideos(c, str(t, "id"));
        long plays = 0;
        for (JsonObject v : videos) {
            plays += num(v, "play_num");
        }
        JsonObject r = t.deepCopy();
        r.addProperty("play_num", String.valueOf(plays));
        r.addProperty("video_num", String.valueOf(videos.size()));
        r.add("video_list", Store.array(videos.subList(0, Math.min(6, videos.size()))));
        return r;
    }

    /** List<Video>: the videos of a team (id), newest first, paged. */
    static Object teamVideo(Call c) {
        String team = c.need("id");
        if (c.store.find("teams", team) == null) {
            throw new ApiError(Api.NOT_FOUND, "战队不存在");
        }
        return c.page(teamVideos(c, team), 20);
    }
}
