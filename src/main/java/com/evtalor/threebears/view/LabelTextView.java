/*
 * Builds its three children in code: a single-line name that ends in an ellipsis, then a label
 * image and a level text. Each of the last two sits 4 dp right of the previous child and starts
 * hidden. setText and both setTextColor overloads style only the name. setLabelImg and setLevel
 * show or hide their child, so a view where neither is called shows only the name.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.util.AppUtils;

/**
 * A user name followed by the user's approval label image and level, in one line.
 * The label is hidden while its url is empty, the level while it is 0 or less.
 */
public class LabelTextView extends LinearLayout {

    private TextView nameView;
    private ImageView labelView;
    private TextView levelView;

    public LabelTextView(Context context) {
        this(context, null);
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // dp sizes are converted with the current display density: 4 dp is 8 px at density 2. The
        // cast drops any fraction.
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        int labelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());

        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        labelView = new ImageView(context);
        labelView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        labelView.setVisibility(View.GONE);
        // The label has a fixed 16 dp height with wrap_content width and adjustViewBounds, so its
        // width follows the image's aspect ratio at that height.
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, labelSize);
        labelParams.leftMargin = spacing;
        labelView.setAdjustViewBounds(true);
        addView(labelView, labelParams);

        levelView = new TextView(context);
        levelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        levelView.setVisibility(View.GONE);
        LayoutParams levelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        levelParams.leftMargin = spacing;
        addView(levelView, levelParams);
    }

    public void setText(CharSequence text) {
        nameView.setText(text);
    }

    public void setTextColor(int color) {
        nameView.setTextColor(color);
    }

    /**
     * Color as sent by the server, e.g. "ff6600" or "#ff6600"; an empty one leaves the color.
     */
    public void setTextColor(String color) {
        AppUtils.setTextColor(nameView, color);
    }

    /**
     * 认证标签图片
     */
    public void setLabelImg(String url) {
        // Null and empty strings both hide the label, and the loader is called only for a
        // non-empty url.
        if (TextUtils.isEmpty(url)) {
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setVisibility(View.VISIBLE);
            ServiceLocator.getInstance().getService(ImageLoader.class).displayImage(getContext(), labelView, url);
        }
    }

    /**
     * 用户等级
     */
    public void setLevel(int level) {
        // For example, 12 shows "Lv12", while 0 or a negative level hides the text.
        if (level > 0) {
            levelView.setText("Lv" + level);
            levelView.setVisibility(View.VISIBLE);
        } else {
            levelView.setVisibility(View.GONE);
        }
    }
}
