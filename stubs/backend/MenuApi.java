/*
 * Part of the stand-in of the app's backend server (see BackendServer): the user's own home tabs.
 * Index/setMenu keeps the order and status of the game tabs a logged-in user saves; Index/menu
 * (HomeApi) gives them back through forUser. Computed from the store and from what the app sent.
 */
package backend;

import backend.Api.ApiError;
import backend.Api.Call;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.str;

final class MenuApi {

    private MenuApi() {
    }

    static void register(Api.Router r) {
        r.on("Index/setMenu", MenuApi::setMenu);
    }

    /**
     * Saves the user's game tabs: menu = [{id, status}] in the order shown. Fixed tabs and ids
     * that name no game are left out; status is "1" (shown) or "0".
     */
    static Object setMenu(Call c) {
        JsonObject user = c.needUser();
        JsonElement menu = c.data.get("menu");
        if (menu == null || !menu.isJsonArray()) {
            throw new ApiError(Api.BAD_PARAMS, "参数错误：缺少menu");
        }
        JsonArray saved = new JsonArray();
        for (JsonElement e : menu.getAsJsonArray()) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            JsonObject game = c.store.find("games", str(item, "id"));
            if (game == null || "1".equals(str(game, "flag_fixed"))) {
                continue;
            }
            JsonObject s = new JsonObject();
            s.addProperty("id", str(game, "id"));
            s.addProperty("status", "1".equals(str(item, "status")) ? "1" : "0");
            saved.add(s);
        }
        user.add("menu", saved);
        c.message = "保存成功";
        return new JsonObject();
    }

    /**
     * The home tabs as the user saved them: fixed tabs first, then the saved games in their order
     * with their status, then games the user has not saved yet. Without a login or a saved menu,
     * the games as the store holds them.
     */
    static List<JsonObject> forUser(Call c, List<JsonObject> games) {
        JsonObject user = c.user();
        if (user == null || !user.has("menu")) {
            return games;
        }
        List<JsonObject> result = new ArrayList<>();
        List<JsonObject> rest = new ArrayList<>();
        for (JsonObject g : games) {
            (("1".equals(str(g, "flag_fixed"))) ? result : rest).add(g);
        }
        for (JsonElement e : user.getAsJsonArray("menu")) {
            String id = str(e.getAsJsonObject(), "id");
            for (JsonObject g : new ArrayList<>(rest)) {
                if (id.equals(str(g, "id"))) {
                    JsonObject copy = g.deepCopy();
                    copy.addProperty("status", str(e.getAsJsonObject(), "status"));
                    result.add(copy);
                    rest.remove(g);
                }
            }
        }
        result.addAll(rest);
        return result;
    }
}
