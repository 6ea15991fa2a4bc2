// Stand-in for DanmakuFlameMaster's IDisplayer, which no registry serves: only the danmaku style the
// project sets.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {

    /** Text drawn with an outline; the style value is the outline width in px. */
    int DANMAKU_STYLE_STROKEN = 1;
}
