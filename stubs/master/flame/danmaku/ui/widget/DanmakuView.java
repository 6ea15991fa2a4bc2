// Stand-in for DanmakuFlameMaster's DanmakuView (master.flame.danmaku.ui.widget), which no registry
// serves. A plain view: it keeps the parser's danmakus and those added, runs a clock (start, pause,
// resume, seekTo) and draws the danmakus whose time has come as plain text, scrolling right to left
// or fixed at the top or bottom. prepare reports DrawHandler.Callback.prepared() on the main looper.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    /** How long a danmaku stays on screen; a scrolling one's time is scaled by the speed factor. */
    private static final long DURATION_MS = 4000;
    private static final int OUTLINE_COLOR = 0xFF000000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private IDanmakus danmakus;
    private boolean prepared;
    /** Bumped by prepare and release, so a prepared() report of an earlier prepare is dropped. */
    private int generation;

    private boolean running;
    /** The danmaku time when the clock was last stopped or set. */
    private long timeBase;
    /** The uptime at which the running clock was last set. */
    private long clockStart;
    /** Danmakus up to this time were cleared from the screen; a seek or start brings them back. */
    private long clearedUpTo = Long.MIN_VALUE;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the parser's danmakus (none for a null parser) and reports prepared() afterwards. */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        IDanmakus parsed = null;
        if (parser != null) {
            parser.setConfig(config);
            // Parsing runs here, on the thread that calls prepare, while DanmakuFlameMaster parses
            // on its own drawing thread.
            parsed = parser.getDanmakus();
        }
        danmakus = parsed != null ? parsed : new Danmakus();
        final int gen = ++generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation) {
                    return;
                }
                prepared = true;
                if (callback != null) {
                    // prepared() is the only callback this view makes; DanmakuFlameMaster also
                    // calls updateTimer, danmakuShown and drawingFinished.
                    callback.prepared();
                }
                invalidate();
            }
        });
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void start(long position) {
        setClock(position);
    }

    @Override
    public void pause() {
        if (running) {
            timeBase = getCurrentTime();
            running = false;
        }
    }

    @Override
    public void resume() {
        if (prepared && !running) {
            clockStart = SystemClock.uptimeMillis();
            running = true;
            invalidate();
        }
    }

    @Override
    public void seekTo(long ms) {
        setClock(ms);
    }

    private void setClock(long ms) {
        timeBase = ms;
        clockStart = SystemClock.uptimeMillis();
        clearedUpTo = Long.MIN_VALUE;
        running = true;
        invalidate();
    }

    @Override
    public void release() {
        generation++;
        prepared = false;
        running = false;
        danmakus = null;
        timeBase = 0;
        clearedUpTo = Long.MIN_VALUE;
        handler.removeCallbacksAndMessages(null);
        invalidate();
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        if (danmakus == null) {
            danmakus = new Danmakus();
        }
        danmakus.addItem(item);
        invalidate();
    }

    @Override
    public void clearDanmakusOnScreen() {
        clearedUpTo = getCurrentTime();
        invalidate();
    }

    @Override
    public long getCurrentTime() {
        return running ? timeBase + SystemClock.uptimeMillis() - clockStart : timeBase;
    }

    /** No frame rate is drawn. */
    @Override
    public void showFPS(boolean show) {
    }

    /** Drawing is plain text, with nothing to cache. */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (danmakus == null) {
            return;
        }
        long now = getCurrentTime();
        float width = getWidth();
        float height = getHeight();
        float speedFactor = config != null ? config.getScrollSpeedFactor() : 1f;
        float textScale = config != null ? config.getScaleTextSize() : 1f;
        boolean outlined = config != null && config.getDanmakuStyle() == IDisplayer.DANMAKU_STYLE_STROKEN
                && config.getStyleValue() > 0;
        // Per scroll row, the right edge of the danmaku last placed in it.
        List<Float> scrollRows = new ArrayList<Float>();
        int topRows = 0;
        int bottomRows = 0;
        for (BaseDanmaku item : danmakus.items()) {
            if (item.time <= clearedUpTo || item.time > now || item.text == null) {
                continue;
            }
            int type = item.getType();
            long duration = type == BaseDanmaku.TYPE_SCROLL_RL ? (long) (DURATION_MS * speedFactor) : DURATION_MS;
            if (now >= item.time + duration) {
                continue;
            }
            paint.setTextSize(item.textSize * textScale);
            String text = item.text.toString();
            float boxWidth = paint.measureText(text) + 2 * item.padding;
            float lineHeight = paint.getFontSpacing() + 2 * item.padding;
            int rows = lineHeight > 0 ? (int) (height / lineHeight) : 0;
            int maxLines = config != null ? config.getMaximumLines(type) : 0;
            if (maxLines > 0) {
                rows = Math.min(rows, maxLines);
            }
            if (rows <= 0) {
                continue;
            }
            boolean noOverlap = config != null && config.isOverlappingPrevented(type);
            float x;
            float top;
            if (type == BaseDanmaku.TYPE_SCROLL_RL) {
                x = width - (now - item.time) * (width + boxWidth) / duration;
                int row = -1;
                for (int r = 0; r < scrollRows.size(); r++) {
                    if (scrollRows.get(r) <= x) {
                        row = r;
                        break;
                    }
                }
                if (row < 0 && scrollRows.size() < rows) {
                    row = scrollRows.size();
                    scrollRows.add(0f);
                }
                if (row < 0) {
                    if (noOverlap) {
                        continue;
                    }
                    row = (int) ((item.time / 100) % rows);
                }
                scrollRows.set(row, x + boxWidth);
                top = row * lineHeight;
            } else {
                boolean atTop = type == BaseDanmaku.TYPE_FIX_TOP;
                int row = atTop ? topRows++ : bottomRows++;
                if (row >= rows) {
                    if (noOverlap) {
                        continue;
                    }
                    row %= rows;
                }
                x = (width - boxWidth) / 2;
                top = atTop ? row * lineHeight : height - (row + 1) * lineHeight;
            }
            float baseline = top + item.padding - paint.ascent();
            if (outlined) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(config.getStyleValue());
                paint.setColor(OUTLINE_COLOR);
                canvas.drawText(text, x + item.padding, baseline, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(item.textColor);
            canvas.drawText(text, x + item.padding, baseline, paint);
            if (item.borderColor != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                paint.setColor(item.borderColor);
                canvas.drawRect(x, top, x + boxWidth, top + lineHeight, paint);
            }
        }
        if (running && isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
