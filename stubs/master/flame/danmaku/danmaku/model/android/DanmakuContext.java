// Stand-in for DanmakuFlameMaster's DanmakuContext, which no registry serves: the settings the
// project makes (chained setters), read by the stand-in DanmakuView when it draws.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    private int danmakuStyle;
    private float styleValue;
    private boolean duplicateMergingEnabled;
    private float scrollSpeedFactor = 1.0f;
    private float scaleTextSize = 1.0f;
    private final Map<Integer, Integer> maximumLines = new HashMap<Integer, Integer>();
    private final Map<Integer, Boolean> preventOverlapping = new HashMap<Integer, Boolean>();

    private DanmakuContext() {
    }

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /** style: an IDisplayer style; value: its parameter (the outline width for STROKEN). */
    public DanmakuContext setDanmakuStyle(int style, float value) {
        danmakuStyle = style;
        styleValue = value;
        return this;
    }

    /**
     * The flag is only kept: nothing here reads it, so repeated danmakus are all drawn, while
     * DanmakuFlameMaster merges them when it is on.
     */
    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMergingEnabled = enabled;
        return this;
    }

    /** Scales the time a scrolling danmaku takes to cross the view. */
    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    /** Per danmaku type, the most lines it may take; a type without an entry takes any. */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLines) {
        maximumLines.clear();
        if (maxLines != null) {
            maximumLines.putAll(maxLines);
        }
        return this;
    }

    /** Per danmaku type, whether its danmakus must not overlap. */
    public DanmakuContext preventOverlapping(Map<Integer, Boolean> preventPairs) {
        preventOverlapping.clear();
        if (preventPairs != null) {
            preventOverlapping.putAll(preventPairs);
        }
        return this;
    }

    public int getDanmakuStyle() {
        return danmakuStyle;
    }

    public float getStyleValue() {
        return styleValue;
    }

    public float getScrollSpeedFactor() {
        return scrollSpeedFactor;
    }

    public float getScaleTextSize() {
        return scaleTextSize;
    }

    /** 0 when the type has no limit. */
    public int getMaximumLines(int type) {
        Integer lines = maximumLines.get(type);
        return lines != null ? lines : 0;
    }

    public boolean isOverlappingPrevented(int type) {
        Boolean prevent = preventOverlapping.get(type);
        return prevent != null && prevent;
    }
}
