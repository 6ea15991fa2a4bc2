/*
 * Lets the user change their nickname and submit it to the server. onCreate binds the views first,
 * then reads the optional nickname extra and fills the field, falling back to the current user's
 * nickname from UserManager. Typing swaps the hint text and icon and shows a clear icon while the
 * field has text. The clear icon empties the field, and the commit button trims the name and sends
 * it. Success updates the cached user, may open the first guide step and closes the screen;
 * failure shows a dialog whose buttons only dismiss it.
 */
package com.evtalor.threebears.activity.user.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.other.ActivityGuideStepFirst;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.NicknameRequest;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;

public class ChangeNickNameActivity extends BaseToolBarActivity {
    /**
     * Intent extra key for a preset nickname; PhoneAuthActivity puts the pending nickname under
     * this key.
     */
    public static final String TEMP_NICK_NAME = "nickname";
    @BindView(R.id.iv_Harry_say_icon)
    ImageView mIcon;
    @BindView(R.id.et_nickname)
    EditText mNickname;
    @BindView(R.id.bt_commit_nickname)
    AppCompatButton mCommitNickname;
    @BindView(R.id.nickname_laoout)
    TextInputLayout mNicknameLaoout;
    @BindView(R.id.iv_chear_et_data)
    ImageView mClearEtData;
    @BindView(R.id.tv_Harry_say_topic)
    TextView mTopic;

    /**
     * Null when the extra is absent, which makes initViews show the current user's nickname
     * instead.
     */
    private String intentNickname;

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.change_your_nickname);
    }

    @Override
    public void backClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nickname);
        // Binding must come before initViews, which reads the bound views.
        ButterKnife.bind(this);
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        intentNickname = getIntent().getStringExtra(TEMP_NICK_NAME);
    }

    private void initViews() {
        //没有传入昵称时,显示当前用户的昵称
        if (intentNickname == null) {
            mNickname.setText(getSystem(UserManager.class).user.nickname);
        } else {
            mNickname.setText(intentNickname);
        }
        // The text is set before the watcher is attached, so a prefilled name does not show the
        // clear icon until the user edits the field.
        mClearEtData.setVisibility(View.INVISIBLE);
        // During one edit the three callbacks run in order. The topic ends on the second notice,
        // and the icon shows the second image only briefly before afterTextChanged restores the
        // first.
        mNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mTopic.setText(getString(R.string.notice_everyone_have_only_choise));
                mIcon.setImageResource(R.drawable.icon_change_nickname1);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTopic.setText(getString(R.string.notice_nickname_will_make_papapa_is_easy));
                mIcon.setImageResource(R.drawable.icon_change_nickname2);
            }

            @Override
            public void afterTextChanged(Editable s) {
                mIcon.setImageResource(R.drawable.icon_change_nickname1);
                // Emptying the field, for example with the clear icon, hides the icon again.
                if (s != null && s.length() > 0) {
                    mClearEtData.setVisibility(View.VISIBLE);
                } else {
                    mClearEtData.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @OnClick({R.id.iv_chear_et_data, R.id.bt_commit_nickname})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_chear_et_data:
                mNickname.setText("");
                break;
            case R.id.bt_commit_nickname:
                submitNickname();
                break;
            default:
                break;
        }
    }

    private void submitNickname() {
        // Only surrounding whitespace is trimmed, so "  bob " is sent as "bob" and a field of
        // spaces counts as empty.
        final String nickname = mNickname.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            showToast(getString(R.string.notice_nickname_cannot_empty));
        } else {
            modifyNickname(nickname);
        }
    }

    private void modifyNickname(final String nickname) {
        NicknameRequest req = new NicknameRequest("User", "modifyNickname");
        req.nickname = nickname;

        // The loading indicator shown here is dismissed in the callback's onFinish below.
        AppUtils.showLoading(ChangeNickNameActivity.this);
        getSystem(HttpService.class).send(this, req, new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String data, ResponseError error) {
                super.onSuccess(data, error);
                // The cached user is updated only after the server accepts the name, with
                // modified_nickname set to "1". The toast shows the message carried in the
                // response's error object even on success.
                getSystem(UserManager.class).user.nickname = nickname;
                getSystem(UserManager.class).user.modified_nickname = "1";
                ToastUtils.show(error.message);
                //需要引导时,修改完再跳转到引导页
                if ("1".equals(getSystem(UserManager.class).user.guide_status)) {
                    ToastUtils.startActivity(ChangeNickNameActivity.this, ActivityGuideStepFirst.class);
                    finish();
                }
                finish();
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                showErrorDialog(error.message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissLoading();
            }
        });
    }

    /**
     * Both buttons only dismiss the dialog, leaving the user on this screen to edit and submit
     * again.
     */
    private void showErrorDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }
}
