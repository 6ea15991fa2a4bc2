// Stand-in for the danmaku parser the project expects beside DanmakuFlameMaster
// (master.flame.danmaku.danmaku.parser.android.FxiongDanmakuParser); no registry serves either.
// It reads the JSON that DanmakuLoaderFactory's TAG_ACFUN loader hands on: an array of danmakus, or
// an object holding that array under "data". Each danmaku has the fields the app sends with
// User/sendBarrage: content (text), node_time (seconds into the video), color (hex RRGGBB, a longer
// value keeps its last six digits), size (font size on the app's base of 25) and location_type
// (BaseDanmaku.TYPE_SCROLL_RL, TYPE_FIX_TOP or TYPE_FIX_BOTTOM; scroll when missing or unknown).
// Numbers may be given as JSON numbers or as strings.
package master.flame.danmaku.danmaku.parser.android;

import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONObject;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class FxiongDanmakuParser extends BaseDanmakuParser {

    private static final int WHITE = 0xFFFFFFFF;

    public FxiongDanmakuParser() {
    }

    @Override
    protected IDanmakus parse() {
        Danmakus result = new Danmakus();
        Object data = mDataSource != null ? mDataSource.data() : null;
        JSONArray items = null;
        if (data instanceof JSONArray) {
            items = (JSONArray) data;
        } else if (data instanceof JSONObject) {
            items = ((JSONObject) data).optJSONArray("data");
        }
        if (items == null) {
            return result;
        }
        DanmakuContext config = mContext != null ? mContext : DanmakuContext.create();
        // The same pixel size the app gives its own danmakus: size times (density - 0.6).
        float scale = Resources.getSystem().getDisplayMetrics().density - 0.6f;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String content = item.optString("content");
            if (content.length() == 0) {
                continue;
            }
            BaseDanmaku danmaku = config.mDanmakuFactory.createDanmaku(
                    item.optInt("location_type", BaseDanmaku.TYPE_SCROLL_RL));
            if (danmaku == null) {
                danmaku = config.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
            }
            danmaku.text = content;
            danmaku.time = (long) (item.optDouble("node_time", 0) * 1000);
            danmaku.textSize = (float) (item.optDouble("size", 25) * scale);
            danmaku.textColor = parseColor(item.optString("color"));
            danmaku.padding = 5;
            result.addItem(danmaku);
        }
        return result;
    }

    private static int parseColor(String value) {
        String hex = value.startsWith("#") ? value.substring(1) : value;
        if (hex.length() > 6) {
            hex = hex.substring(hex.length() - 6);
        }
        try {
            return hex.length() == 0 ? WHITE : 0xFF000000 | Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            return WHITE;
        }
    }
}
