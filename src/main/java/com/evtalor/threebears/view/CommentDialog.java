/*
 * Shows a bottom-anchored comment input as a DialogFragment, with a text field, an emoji panel
 * button and a send button. onCreateDialog and onCreateView cache the Dialog and the root view in
 * fields, so showing the same instance again reuses them until reset() clears them. When the
 * dialog appears, showType chooses whether it opens on the emoji panel or on the keyboard. Both
 * routes go through onClick and toggleEmojiPanel, which keep the panel and the keyboard from
 * showing together. Send checks the trimmed text, hands it to the OnSendListener, clears the field
 * and dismisses.
 */
package com.evtalor.threebears.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.widget.emojicon.EmojiconCallbacks;
import com.evtalor.widget.emojicon.EmojiconPanelFragment;
import com.evtalor.widget.emojicon.emoji.Emojicon;

/*
 * 评论弹出框
 */
public class CommentDialog extends DialogFragment implements
        View.OnClickListener, EmojiconCallbacks.OnEmojiconClickedListener, EmojiconCallbacks.OnEmojiconBackspaceClickedListener {
    private Dialog dialog;
    private EmojiconPanelFragment emojiconFragment;
    private ViewGroup emojiContainer;
    private ImageView emojiButton;
    private MyEditText editText;
    /**
     * 1 opens with the emoji panel; any other value, including the default 0, opens with the
     * keyboard (see the OnShowListener in onCreateView).
     */
    private int showType;
    private  View rootView;
    /**
     * May be null; send then still clears the field and dismisses without delivering the text.
     */
    private OnSendListener sendListener;
    private String TAG = "CommentDialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reuses the cached Dialog so repeated show() calls keep the same window and show
        // listener; reset() nulls it to force a rebuild.
        if (dialog != null) {
            return dialog;
        }
        dialog = new Dialog( getActivity(),
                R.style.my_pop_dialog
        );
        // A tap outside does not close it; a successful send or the back key does.
        dialog.setCanceledOnTouchOutside(false);

        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Full-width, content-height window, pinned to the bottom of the screen by the gravity
        // below.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setGravity(Gravity.BOTTOM);
        win.setAttributes(params);
        Logger2.debug(TAG, "onCreateDialog: "+dialog);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                         ViewGroup container, Bundle savedInstanceState) {
        // A cached view may still be attached to the previous container, and a view that already
        // has a parent cannot be added again, so it is detached before being returned.
        if (rootView!=null){
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.comment_dialog,
                container, false);
        // Width comes from the screenWidth field of the LoginNavigator service, not from the
        // container.
        int width = ServiceLocator.getInstance()
                .getService(LoginNavigator.class).screenWidth;
        rootView.findViewById(R.id.comment_root).getLayoutParams().width = width;
        emojiContainer = (ViewGroup) rootView
                .findViewById(R.id.comment_dialog_emoji);

        editText = (MyEditText) rootView.findViewById(R.id.fragment_play_page_comment_et_msg);
        // dialog is already set here because DialogFragment calls onCreateDialog before
        // onCreateView.
        editText.setDialog(dialog);
        emojiButton = (ImageView) rootView.findViewById(R.id.im_emoji);
        emojiButton.setOnClickListener(CommentDialog.this);

        editText.setOnClickListener(CommentDialog.this);

        Button send = (Button) rootView.findViewById(R.id.comment_btn_send);
        send.setOnClickListener(this);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Logger2.debug(TAG, "onShow: "+dialogInterface+ " mShowType="+showType);
                // Runs on every show. For showType 1 the container is forced GONE, so
                // toggleEmojiPanel takes its show-panel branch (keyboard hidden, panel visible).
                // Otherwise the edit-text click path forces it VISIBLE, so the toggle takes the
                // show-keyboard branch.
                if(showType==1){
                    emojiContainer.setVisibility(View.GONE);
                    onClick(emojiButton);
                }else{
                    onClick(editText);
                }
            }
        });
        return rootView;

    }
    /* 表情面板状态切换 */
    private void toggleEmojiPanel() {
        // The panel fragment is created on the first toggle and placed into emojiContainer through
        // the child fragment manager; onDestroy and reset null it so it is created again
        // afterwards.
        if (emojiconFragment == null) {
            emojiconFragment = new EmojiconPanelFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(emojiContainer.getId(), emojiconFragment)
                    .show(emojiconFragment).commit();
        }

        // Panel and keyboard alternate: a visible panel is swapped for the keyboard, and a hidden
        // panel replaces the keyboard.
        if (emojiContainer.getVisibility() == View.VISIBLE) {
            AppUtils.showKeyboard(getContext(),editText);
            emojiContainer.setVisibility(View.GONE);
        } else {
            AppUtils.hideKeyboard(getContext(),editText);
            emojiContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After super.dismiss() the fragment may already be detached, in which case getContext()
        // is null and the keyboard step is skipped.
        if(editText!=null&&getContext()!=null) {
            AppUtils.hideKeyboard(getContext(), editText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 表情按钮
            case R.id.im_emoji:
                toggleEmojiPanel(); // 表情面板状态切换
                break;
            // 编辑框点击
            case R.id.fragment_play_page_comment_et_msg:
                // Forcing the panel VISIBLE first means the toggle below always ends with the
                // keyboard shown and the panel hidden, whatever the panel state was.
                emojiContainer.setVisibility(View.VISIBLE);
                toggleEmojiPanel(); // 表情面板状态切换
                break;
            // 发送按钮
            case R.id.comment_btn_send:
                // The trimmed text must be non-empty and contain no backslash. Either failure
                // shows a toast and leaves the dialog open with the text intact; for example,
                // input of only spaces trims to empty and gets the empty-comment toast.
                String str = editText.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    ToastUtils.show(R.string.notice_comment_can_not_be_empty);
                } else {
                    if (str.contains("\\")) {
                        ToastUtils.show(R.string.notice_illegall_value);
                    } else {
                        if (sendListener!=null){
                            // The listener receives the send button as its view and the text after
                            // AppUtils.formatText.
                            sendListener.onSend(v,AppUtils.formatText(str));
                        }
                        editText.setText("");
                        dismiss();
                    }
                }
                break;
            default:
                break;
        }

    }


    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Panel callbacks edit the field through EmojiconPanelFragment's static helpers.
        EmojiconPanelFragment.backspace(editText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconPanelFragment.input(editText, emojicon);
    }

    /**
     * Shows the dialog unless it is already added and visible.
     */
    public void showDialog(FragmentManager manager, String tag) {
        if (!isAdded() || !isVisible()) {
            show(manager, tag);
        }
    }

    public boolean isShowing() {
        // False before the first onCreateDialog and after reset().
        return dialog != null && dialog.isShowing();
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }
    public void setSendListener(OnSendListener sendListener){
        this.sendListener = sendListener;
    }

    /**
     * Dismisses a showing dialog and drops the dialog, listener, text field and panel references,
     * so onCreateDialog() builds a new Dialog next time. showType returns to 0, which opens with the keyboard.
     */
    public void reset() {
        if (dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = null;
        sendListener = null;
        editText = null;
        rootView = null;

        emojiconFragment=null;
        emojiContainer=null;
        showType=0;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child fragments are destroyed with this fragment, so the next toggle must create a fresh
        // panel.
        emojiconFragment=null;
        Logger2.debug(TAG, "onDestroy: ");
    }

    public interface OnSendListener {
        void onSend(View view,String msg);
    }

}
