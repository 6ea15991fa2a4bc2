// Stand-in for DanmakuFlameMaster's DanmakuTimer, which no registry serves: the project only receives
// it in DrawHandler.Callback.updateTimer.
package master.flame.danmaku.danmaku.model;

/**
 * Holds no time and cannot be constructed, unlike DanmakuFlameMaster's timer, whose
 * currMillisecond carries the current time.
 */
public class DanmakuTimer {

    private DanmakuTimer() {
    }
}
