/*
 * Emoji-capable edit text that intercepts the Back key before the input method sees it. If an
 * attached dialog is showing, Back dismisses that dialog. With no dialog set, or with the dialog
 * hidden, the key takes the superclass path.
 */
package com.evtalor.threebears.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.evtalor.widget.emojicon.EmojiconEditText;

public class MyEditText extends EmojiconEditText {
    private Dialog dialog;
    private String TAG="MyEditText";
    public MyEditText(Context context) {
        super(context);

    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        boolean result;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && dialog!=null&&
                dialog.isShowing()) {
            //如果对话框在显示，关闭它
            dialog.dismiss();
            // Returning true consumes the Back event, so nothing else handles it once the dialog
            // has been dismissed.
            result = true;
        }
        else {
            //否则就按这个键原本的方式运行
            result = super.dispatchKeyEventPreIme(event);
        }
        return result;
    }
    /**
     * The dialog may be null, and then Back always takes the default route.
     */
    public void setDialog(Dialog dialog){
        this.dialog=dialog;
    }
}
