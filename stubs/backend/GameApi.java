/*
 * Part of the stand-in of the app's backend server (see BackendServer): the Game controller's
 * actions, computed from the store.
 */
package backend;

import backend.Api.Call;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import static backend.Store.num;
import static backend.Store.str;

final class GameApi {

    private GameApi() {
    }

    static void register(Api.Router r) {
        r.on("Game/todayUpdate", GameApi::todayUpdate);
    }

    /** List<Video>: the videos of one game (id) put up since midnight today, newest first, paged. */
    static Object todayUpdate(Call c) {
        String game = c.str("id");
        long midnight = LocalDate.now(Api.ZONE).atStartOfDay(Api.ZONE).toEpochSecond();
        List<JsonObject> items = c.store.where("videos",
                v -> Objects.equals(game, str(v, "game_id")) && num(v, "create_time") >= midnight);
        items.sort(Store.byNum("create_time").reversed());
        return c.page(items, 20);
    }
}
