/*
 * Part of the stand-in of the app's backend server (see BackendServer): the votes, anchor polls
 * (anchor_id set) and general votes, computed from the store. A vote (kind "votes": title,
 * anchor_id, is_open, times and its options) is counted from its ballots (kind "ballots":
 * vote_id, option_id, uid); a user casts one ballot per vote, while the vote is open.
 */
package backend;

import backend.Api.ApiError;
import backend.Api.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import static backend.Store.num;
import static backend.Store.str;

final class VoteApi {

    static final int VOTED = 4201;

    private VoteApi() {
    }

    static void register(Api.Router r) {
        r.on("Anchor/voting", VoteApi::voting)
                .on("Anchor/voteHistory", VoteApi::voteHistory)
                .on("Find/voteDetail", VoteApi::voteDetail)
                .on("User/vote", VoteApi::vote);
    }

    /** VoteDetail: the open poll of an anchor (id), newest first; null when it has none. */
    static Object voting(Call c) {
        String anchor = c.need("id");
        List<JsonObject> polls = c.store.where("votes", v -> anchor.equals(str(v, "anchor_id")) && open(v));
        polls.sort(Store.byNum("create_time").reversed());
        return polls.isEmpty() ? null : detail(c, polls.get(0));
    }

    /** List<VoteDetail>: the closed polls of an anchor (id), newest first. */
    static Object voteHistory(Call c) {
        String anchor = c.need("id");
        List<JsonObject> polls = c.store.where("votes", v -> anchor.equals(str(v, "anchor_id")) && !open(v));
        polls.sort(Store.byNum("create_time").reversed());
        JsonArray r = new JsonArray();
        for (JsonObject v : polls) {
            r.add(detail(c, v));
        }
        return r;
    }

    /** VoteDetail2: one vote (id). */
    static Object voteDetail(Call c) {
        return detail(c, need(c, c.need("id")));
    }

    /**
     * Casts the logged-in user's ballot for an option (option_id) of a vote (id); refused when
     * the vote is closed or the user has voted in it. Answers the vote's detail after it, but
     * with vote_count as read before the ballot: the app adds the caller's one itself
     * (ActivityVoteDetail).
     */
    static Object vote(Call c) {
        JsonObject user = c.needUser();
        JsonObject v = need(c, c.need("id"));
        String option = c.need("option_id");
        if (option(v, option) == null) {
            throw new ApiError(Api.BAD_PARAMS, "投票选项不存在");
        }
        if (!open(v)) {
            throw new ApiError(Api.BAD_PARAMS, "投票已结束");
        }
        String uid = str(user, "id");
        if (ballot(c, str(v, "id"), uid) != null) {
            throw new ApiError(VOTED, "您已经投过票了");
        }
        String before = String.valueOf(c.store.where("ballots", o -> str(v, "id").equals(str(o, "vote_id"))).size());
        JsonObject b = new JsonObject();
        b.addProperty("vote_id", str(v, "id"));
        b.addProperty("option_id", option);
        b.addProperty("uid", uid);
        b.addProperty("create_time", String.valueOf(Store.now()));
        c.store.add("ballots", b);
        c.message = "投票成功";
        JsonObject r = detail(c, v);
        r.addProperty("vote_count", before);
        return r;
    }

    private static JsonObject need(Call c, String id) {
        JsonObject v = c.store.find("votes", id);
        if (v == null) {
            throw new ApiError(Api.NOT_FOUND, "投票不存在");
        }
        return v;
    }

    private static boolean open(JsonObject v) {
        long end = num(v, "end_time");
        return "1".equals(str(v, "is_open")) && (end == 0 || end > Store.now());
    }

    private static JsonObject option(JsonObject v, String id) {
        for (JsonElement e : v.getAsJsonArray("options")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject ballot(Call c, String vote, String uid) {
        if (uid == null) {
            return null;
        }
        List<JsonObject> mine = c.store.where("ballots", b -> vote.equals(str(b, "vote_id")) && uid.equals(str(b, "uid")));
        return mine.isEmpty() ? null : mine.get(0);
    }

    /**
     * The vote as the app reads it: counts and percentages from the ballots; has_vote "1" once
     * the caller voted or the vote closed (no more voting, results shown), has_vote_option "1" on
     * the caller's option.
     */
    static JsonObject detail(Call c, JsonObject v) {
        String id = str(v, "id");
        List<JsonObject> ballots = c.store.where("ballots", b -> id.equals(str(b, "vote_id")));
        JsonObject mine = ballot(c, id, str(c.user(), "id"));
        JsonObject r = new JsonObject();
        for (String f : new String[]{"id", "title", "anchor_id", "is_open", "start_time", "end_time", "create_time"}) {
            r.addProperty(f, str(v, f) == null ? "" : str(v, f));
        }
        r.addProperty("vote_count", String.valueOf(ballots.size()));
        r.addProperty("has_vote", mine != null || !open(v) ? "1" : "0");
        r.addProperty("user_vote_status", mine != null ? "1" : "0");
        JsonArray options = new JsonArray();
        for (JsonElement e : v.getAsJsonArray("options")) {
            JsonObject o = e.getAsJsonObject();
            String oid = str(o, "id");
            long n = ballots.stream().filter(b -> oid.equals(str(b, "option_id"))).count();
            JsonObject item = new JsonObject();
            item.addProperty("id", oid);
            item.addProperty("title", str(o, "title"));
            item.addProperty("image", str(o, "image") == null ? "" : str(o, "image"));
            item.addProperty("vote_count", String.valueOf(n));
            item.addProperty("option_percent", ballots.isEmpty() ? "0"
                    : String.format(Locale.US, "%.1f", n * 100.0 / ballots.size()));
            item.addProperty("has_vote_option", mine != null && oid.equals(str(mine, "option_id")) ? "1" : "0");
            options.add(item);
        }
        r.add("option_list", options);
        return r;
    }
}
