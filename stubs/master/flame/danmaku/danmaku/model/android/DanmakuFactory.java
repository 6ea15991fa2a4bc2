// Stand-in for DanmakuFlameMaster's DanmakuFactory, which no registry serves: makes danmakus of the
// position types the stand-in view draws.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    DanmakuFactory() {
    }

    /** Returns null for a type that is not scroll, top or bottom. */
    public BaseDanmaku createDanmaku(int type) {
        // Left-to-right and special types give null here, unlike DanmakuFlameMaster.
        if (type == BaseDanmaku.TYPE_SCROLL_RL || type == BaseDanmaku.TYPE_FIX_TOP
                || type == BaseDanmaku.TYPE_FIX_BOTTOM) {
            return new BaseDanmaku(type);
        }
        return null;
    }
}
