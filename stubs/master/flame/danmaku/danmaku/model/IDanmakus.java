// Stand-in for DanmakuFlameMaster's IDanmakus, which no registry serves: a collection of danmakus.
package master.flame.danmaku.danmaku.model;

import java.util.List;

public interface IDanmakus {

    void addItem(BaseDanmaku item);

    int size();

    /** The danmakus in order of time. */
    List<BaseDanmaku> items();
}
