/*
 * Shows the logged-in user's avatar, nickname, ID, phone and games of interest, and sends each row
 * to the screen that edits it. onCreate binds the rows and asks UserManager to refresh the user;
 * showUserInfo redraws from UserManager's user when that refresh succeeds and on every resume.
 * Interests come back through onActivityResult: the returned display text is turned into its
 * submitted form for the user and shown as it is in the row. Nickname editing is allowed only
 * once, and the phone row opens binding only while no phone is bound.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ChangeNickNameActivity;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;

/**
 * 编辑资料: avatar, nickname, ID, bound phone and games of interest of the logged-in user. Each
 * row opens the screen that changes it; the rows are shown again from the user UserManager holds
 * whenever the screen comes back.
 */
public class ActivityPersonalInformation extends BaseToolBarActivity implements View.OnClickListener {

    /**
     * Request code of ActivityIntrestingGame, which hands the new games back under "userInfo".
     */
    private static final int REQUEST_INTERESTING_GAME = 1;

    /**
     * Views that showUserInfo fills from UserManager's user; onActivityResult also writes
     * gamesText.
     */
    private ImageView headImage;
    private TextView nicknameText;
    private TextView idText;
    private TextView phoneText;
    private TextView gamesText;

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.personal_information);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);
        initViews();
        // Runs after initViews because its callback writes into the bound views.
        loadUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nickname, phone and avatar are changed on other screens, which update the user held by
        // UserManager.
        showUserInfo();
    }

    private void initViews() {
        headImage = (ImageView) findViewById(R.id.iv_head);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        idText = (TextView) findViewById(R.id.tv_user_id);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        gamesText = (TextView) findViewById(R.id.tv_interesting_game);
        findViewById(R.id.rl_head).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_phone).setOnClickListener(this);
        findViewById(R.id.rl_interesting_game).setOnClickListener(this);
    }

    private void loadUserInfo() {
        getSystem(UserManager.class).refreshUserInfo(new ResultCallback() {
            @Override
            public void onResult(boolean success, String message) {
                // A failed refresh changes nothing; the rows keep what onResume drew from the held
                // user.
                if (success) {
                    showUserInfo();
                }
            }
        });
    }

    private void showUserInfo() {
        User user = getSystem(UserManager.class).user;
        // With no user held, the rows keep their layout defaults.
        if (user == null) {
            return;
        }
        nicknameText.setText(user.nickname);
        // A null username leaves the ID row as it was; otherwise the username is formatted into
        // the flying_bear_ID string.
        if (user.username != null) {
            idText.setText(getString(R.string.flying_bear_ID, user.username));
        }
        // An empty phone means none is bound yet; the row then offers binding.
        phoneText.setText(TextUtils.isEmpty(user.phone) ? getString(R.string.Binding_mobile_phone) : user.phone);
        // interest_games is held in its submitted form and converted for display here;
        // onActivityResult does the reverse with toSubmitText.
        gamesText.setText(AppUtils.toDisplayText(user.interest_games));
        // A null image leaves the current avatar drawable in place.
        if (user.image != null) {
            getSystem(ImageLoader.class).displayImage(this, headImage, user.image, R.drawable.icon_user_default);
        }
    }

    @Override
    public void onClick(View v) {
        // With no user held, every row click is ignored.
        User user = getSystem(UserManager.class).user;
        if (user == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_head:
                //头像和挂件
                ToastUtils.startActivity(this, ActivityUserPendant.class);
                break;
            case R.id.rl_nickname:
                // The nickname may be changed once; modified_nickname "1" means it has been.
                if ("1".equals(user.modified_nickname)) {
                    showToast(getString(R.string.notice_everyone_have_only_choise));
                } else {
                    ToastUtils.startActivity(this, ChangeNickNameActivity.class);
                }
                break;
            case R.id.rl_phone:
                // A bound phone is only shown.
                if (TextUtils.isEmpty(user.phone)) {
                    ToastUtils.startActivity(this, ActivityBindPhone.class);
                }
                break;
            case R.id.rl_interesting_game:
                Intent intent = new Intent(this, ActivityIntrestingGame.class);
                // The games are passed in their displayed form, as the row shows them.
                intent.putExtra("intro", gamesText.getText().toString());
                startActivityForResult(intent, REQUEST_INTERESTING_GAME);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, another request code or a missing intent leaves both the user and
        // the row unchanged.
        if (requestCode == REQUEST_INTERESTING_GAME && resultCode == RESULT_OK && data != null) {
            // Kept on the user too, so onResume shows the new games.
            getSystem(UserManager.class).user.interest_games = AppUtils.toSubmitText(data.getStringExtra("userInfo"));
            gamesText.setText(data.getStringExtra("userInfo"));
        }
    }
}
