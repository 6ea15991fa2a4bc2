/*
 * Lets the user write a reply to one circle message. Text goes into an EmojiconEditText, an emoji
 * panel takes turns with the keyboard, and the send button checks the input and the login before
 * UserManager.replyTopicMessage posts it. The emoji fragment's picks and backspaces arrive through
 * the two listener methods, and Back closes the panel before it closes the screen.
 */
package com.evtalor.threebears.activity.explorer;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.widget.emojicon.EmojiconEditText;
import com.evtalor.widget.emojicon.EmojiconListeners;
import com.evtalor.widget.emojicon.EmojiconsFragment;
import com.evtalor.widget.emojicon.emoji.Emojicon;

/**
 * 回复动态
 * <p>
 * Extras: "id" (the circle message answered) and "title" (the title of its circle, shown in the
 * toolbar). The answer is text with emoji, sent with User/topicMessageReply; the screen closes
 * once the server accepts it.
 */
public class ActivityExplorerHotAnser extends BaseToolBarActivity implements View.OnClickListener,
        EmojiconListeners.OnEmojiconClickedListener, EmojiconListeners.OnEmojiconBackspaceClickedListener {

    /**
     * Read from "id" in onCreate and passed unchanged to replyTopicMessage.
     */
    private String messageId;
    private EmojiconEditText contentEdit;
    private LinearLayout emojiLayout;
    private EmojiconsFragment emojiFragment;

    @Override
    public String initToolBar(Toolbar toolBar) {
        // The title is read from the intent on each call, and it is null when the "title" extra is
        // missing.
        return getIntent().getStringExtra("title");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer_hot_anser);
        messageId = getIntent().getStringExtra("id");
        initViews();
    }

    private void initViews() {
        contentEdit = (EmojiconEditText) findViewById(R.id.wirte_value);
        emojiLayout = (LinearLayout) findViewById(R.id.line_emoji);
        // choose_biaoqin toggles the emoji panel, and send posts the reply.
        findViewById(R.id.choose_biaoqin).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        // Touching the text box closes the emoji panel, so the keyboard and the panel never show
        // together. Returning false lets the box still take focus.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emojiLayout.setVisibility(View.GONE);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_biaoqin:
                toggleEmojiLayout();
                break;
            case R.id.send:
                sendAnswer();
                break;
        }
    }

    /**
     * The emoji fragment is attached once and reused.
     */
    private void toggleEmojiLayout() {
        if (emojiFragment == null) {
            emojiFragment = new EmojiconsFragment();
            // The fragment is placed into emojiLayout itself, which is found by its id.
            getSupportFragmentManager()
                    .beginTransaction().add(emojiLayout.getId(), emojiFragment)
                    .commit();
        }
        if (emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.setVisibility(View.GONE);
            // Closing the panel brings the keyboard back to contentEdit. Opening it hides the
            // keyboard first.
            AppUtils.showSoftInput(this, contentEdit);
        } else {
            AppUtils.hideSoftInput(this);
            emojiLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whitespace-only input is rejected. Logged-out users are sent to login and nothing is sent.
     */
    private void sendAnswer() {
        String content = contentEdit.getText().toString();
        // The trimmed text is used only for this check, and the text is sent as typed. For
        // example, " hi " is sent with its spaces.
        if (TextUtils.isEmpty(content.trim())) {
            showToast(R.string.notice_comment_can_not_be_empty);
            return;
        }
        if (!getSystem(UserManager.class).isLoggedIn()) {
            // The typed text stays in the box while the user logs in.
            getSystem(LoginNavigator.class).startLogin(this);
            return;
        }
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(boolean success, String result) {
                // On failure the screen stays open with the text intact, so the user can send
                // again.
                if (success) {
                    // RESULT_OK tells the starting screen that a reply was posted.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };
        // The server's message is shown as a toast, and the loading dialog opened by
        // replyTopicMessage is closed when the request ends.
        callback.showMessage = true;
        // Emoji are encoded for the server, which the rows decode again for display.
        getSystem(UserManager.class).replyTopicMessage(messageId, ToastUtils.encode(content), callback);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // The chosen emoji is written into contentEdit.
        EmojiconsFragment.input(contentEdit, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // The emoji panel's backspace key removes text from contentEdit.
        EmojiconsFragment.backspace(contentEdit);
    }

    /**
     * An open emoji panel is closed first, and the activity stays.
     */
    @Override
    public void onBackPressed() {
        if (emojiLayout != null && emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
