// Stand-in for the youdao ad SDK's browser arrow icons (an SDK class in com.youdao.sdk.other that the
// project's files there use; no package registry serves it): the back and forward arrows of the ad
// browser, dark when the step is possible and grey when not, drawn without resources.
package com.youdao.sdk.other;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

public enum ArrowIconType {
    LEFT_ARROW(true, true),
    UNLEFT_ARROW(true, false),
    RIGHT_ARROW(false, true),
    UNRIGHT_ARROW(false, false);

    private static final int SIZE_DP = 24;

    private final boolean left;
    private final boolean enabled;

    ArrowIconType(boolean left, boolean enabled) {
        this.left = left;
        this.enabled = enabled;
    }

    public Drawable getDrawable(Context context) {
        Path path = new Path();
        if (left) {
            path.moveTo(15, 5);
            path.lineTo(8, 12);
            path.lineTo(15, 19);
        } else {
            path.moveTo(9, 5);
            path.lineTo(16, 12);
            path.lineTo(9, 19);
        }
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, SIZE_DP, SIZE_DP));
        Paint paint = drawable.getPaint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(enabled ? 0xFF333333 : 0xFFBBBBBB);
        int size = (int) (SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        return drawable;
    }
}
