/*
 * Provides an EditText that shows a clear icon in its right compound-drawable slot while it has
 * focus and holds text, and empties the field when that icon is tapped. The view registers itself
 * as its own focus and text listener, and both callbacks toggle the icon through
 * setClearIconVisible, which keeps the left, top and bottom drawables unchanged. onTouchEvent
 * treats a non-null right slot as the icon being shown, so the tap area works only while the icon
 * is visible.
 */
package com.evtalor.threebears.view.sortListView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.threebears.R;

/**
 * 带有删除按钮的编辑框
 * 
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    // 删除按钮的引用
    private Drawable clearIconDrawable;

    /**
     * 构造函数
     */
    public ClearEditText(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     */
    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing the platform editTextStyle keeps the standard EditText look when the view is
        // inflated from XML.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * 构造函数
     */
    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 初始化
     */
    @SuppressWarnings("deprecation")
	private void initView() {
        // 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片,获取图片的顺序是左上右下
        clearIconDrawable = getCompoundDrawables()[2];
        // Falls back to the app's cancel_text drawable when no right drawable was set in XML.
        if (clearIconDrawable == null) {
            clearIconDrawable = ServiceLocator.getInstance().getSystem(ColorProvider.class).getDrawable(R.drawable.cancel_text);
        }
        // Bounds must be set here because setClearIconVisible uses setCompoundDrawables, which
        // draws each drawable with its existing bounds.
        clearIconDrawable.setBounds(0, 0, clearIconDrawable.getIntrinsicWidth(), clearIconDrawable.getIntrinsicHeight());
        // 默认设置隐藏图标
        setClearIconVisible(false);
        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        // 设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    /**
     * 当手指抬起的位置在clean的图标的区域 我们将此视为进行清除事件 getX: 触摸事件相对于本控件左边界的x坐标
     * getRawX: 触摸事件相对于屏幕左边的x坐标
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Hit range is the icon's width just inside the right padding; width 400, right
                // padding 10 and icon width 40 give x between 350 and 390.
                boolean touchable = event.getX() > (getWidth() - getPaddingRight() - clearIconDrawable.getIntrinsicWidth())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    // Emptying the text fires onTextChanged, which hides the icon again.
                    this.setText("");
                }
            }
        }
        // Always forwarded to super, so cursor placement and focus still happen after a clear.
        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v,boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus shows the icon only if there is text; losing focus always hides it.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIconDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s,int start,int count,int after) {
        // Runs on every change, including setText("") from onTouchEvent, so the icon follows
        // whether any text remains.
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s,int start,int count,int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
