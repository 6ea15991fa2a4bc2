// Stand-in for DanmakuFlameMaster's BaseDanmaku, which no registry serves: one danmaku, its text,
// time (ms into the video), position type and look.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    /** Scrolls from right to left. */
    public static final int TYPE_SCROLL_RL = 1;
    /** Fixed at the bottom, centred. */
    public static final int TYPE_FIX_BOTTOM = 4;
    /** Fixed at the top, centred. */
    public static final int TYPE_FIX_TOP = 5;

    private final int type;

    public CharSequence text;
    public long time;
    public float textSize;
    public int textColor;
    /** 0: no border. */
    public int borderColor;
    public int padding;
    public int priority;
    public boolean isLive;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
