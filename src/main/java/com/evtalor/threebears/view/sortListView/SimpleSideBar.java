/*
 * Builds a fixed list of 28 entries once and splits the view's height into 28 equal slots; onDraw
 * and onTouchEvent share that slot arithmetic, so a touch reports the entry drawn at that height.
 * selectedIndex is shared by touches and setSelectedLetter callers, while touchedIndex remembers
 * only the last entry reported in the current gesture.
 */
package com.evtalor.threebears.view.sortListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.evtalor.threebears.R;

/**
 * 侧边快速索引栏
 * A column of entries: the recommended entry, A to Z, and "#". Touching or sliding over it reports
 * the entry under the finger to the listener, each entry once as the finger enters it. The entry
 * of the list's current section is highlighted with {@link #setSelectedLetter(String)}.
 */
public class SimpleSideBar extends View {
    /**
     * Index 0 is the recommended label from resources, 1 to 26 are A to Z, and 27 is "#".
     */
    private String[] letters;
    /**
     * -1 when nothing is highlighted.
     */
    private int selectedIndex = -1;
    /**
     * Reset to -1 on up or cancel, so the next touch reports its entry again even if it is the
     * same one.
     */
    private int touchedIndex = -1;
    private SideBarTouchListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textColor = Color.GRAY;
    private int selectedColor;

    public SimpleSideBar(Context context) {
        this(context, null);
    }

    public SimpleSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        letters = new String[28];
        letters[0] = context.getString(R.string.anchor_reconmended);
        for (int i = 0; i < 26; i++) {
            letters[i + 1] = String.valueOf((char) ('A' + i));
        }
        letters[27] = "#";
        selectedColor = getResources().getColor(R.color.main_color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(SideBarTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Highlights the given entry; one that is not in the bar clears the highlight.
     */
    public void setSelectedLetter(String letter) {
        int index = -1;
        for (int i = 0; i < letters.length; i++) {
            // A null or unknown letter matches nothing, leaving index -1 and clearing the
            // highlight.
            if (letters[i].equals(letter)) {
                index = i;
                break;
            }
        }
        if (index != selectedIndex) {
            selectedIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 560 px tall bar gives 20 px per entry.
        float itemHeight = (float) getHeight() / letters.length;
        float x = getWidth() / 2f;
        // Each entry is centred in its slot.
        float baseline = itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == selectedIndex ? selectedColor : textColor);
            canvas.drawText(letters[i], x, itemHeight * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In a 560 px bar, y 45 gives 45 / 560 * 28 = 2.25, truncated to 2, which is "B".
        int index = (int) (event.getY() / getHeight() * letters.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                break;
            default:
                // Reports only on entering a new slot; points past either end give out-of-range
                // indexes and are ignored.
                if (index != touchedIndex && index >= 0 && index < letters.length) {
                    touchedIndex = index;
                    setSelectedLetter(letters[index]);
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letters[index]);
                    }
                }
                break;
        }
        // Always true, so the bar keeps receiving the whole gesture.
        return true;
    }

    public interface SideBarTouchListener {
        void onTouchingLetterChanged(String s);
    }
}
