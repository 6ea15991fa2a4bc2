/*
 * Part of the stand-in of the app's backend server (see BackendServer): what the video download
 * asks before it fetches a stream (Base/playUrl, in VideoApi, then gives the file).
 */
package backend;

import backend.Api.ApiError;
import backend.Api.Call;

import com.google.gson.JsonObject;

import static backend.Store.num;
import static backend.Store.str;

final class DownloadApi {

    private DownloadApi() {
    }

    static void register(Api.Router r) {
        r.on("Base/videoConfig", DownloadApi::videoConfig);
    }

    /** ParseSource: the order to resolve the video's stream in, its page and its source. */
    static Object videoConfig(Call c) {
        JsonObject v = c.store.find("videos", c.need("id"));
        if (v == null) {
            throw new ApiError(Api.NOT_FOUND, "视频不存在");
        }
        JsonObject d = new JsonObject();
        d.addProperty("parse_order", num(v, "parse_order"));
        d.addProperty("page_link", str(v, "page_link"));
        d.addProperty("source_id", num(v, "source_id"));
        return d;
    }
}
