// Stand-in for DanmakuFlameMaster's Danmakus, which no registry serves: danmakus kept in order of
// time.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {

    private final List<BaseDanmaku> list = new ArrayList<BaseDanmaku>();

    public Danmakus() {
    }

    /** Inserted after every danmaku of the same or an earlier time. */
    @Override
    public void addItem(BaseDanmaku item) {
        int i = list.size();
        while (i > 0 && list.get(i - 1).time > item.time) {
            i--;
        }
        list.add(i, item);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public List<BaseDanmaku> items() {
        return new ArrayList<BaseDanmaku>(list);
    }
}
