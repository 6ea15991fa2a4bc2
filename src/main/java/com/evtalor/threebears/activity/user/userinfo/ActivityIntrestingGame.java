/*
 * Lets the user edit their interested-games text and save it to the server. onCreate fills the
 * editor from the "intro" extra, converted with AppUtils.toDisplayText, and keeps the raw extra in
 * intro. The Complete menu item rejects empty input, closes without a request when the trimmed
 * text equals intro, and otherwise submits. On success the new text goes back to the caller under
 * "userInfo" with RESULT_OK.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.TypeValueRequest;
import com.evtalor.threebears.util.AppUtils;

/**
 * 感兴趣的游戏
 */
public class ActivityIntrestingGame extends BaseToolBarActivity {


    private EditText inputEdit;

    // 输入字数
    private TextView countText;
    // 数据原文
    private String intro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intresting_game);
        initViews();


        // initViews must run before this point because it assigns inputEdit.
        intro = getIntent().getStringExtra("intro");
        // 显示原有的兴趣游戏
        inputEdit.setText(AppUtils.toDisplayText(intro));
        // Puts the caret after the existing text so that typing appends to it.
        inputEdit.setSelection(inputEdit.getText().length());

    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.Interested_in_games_1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(getString(R.string.complete)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                String intro = inputEdit.getText().toString().trim();

                if (TextUtils.isEmpty(intro)) {
                    showToast(getString(R.string.Please_enter_the_game_of_interest));
                } else { // 发送
                    // Unchanged text closes the screen without sending a request and without
                    // setting a result.
                    if(intro.equals(ActivityIntrestingGame.this.intro)){

                        finish();

                    }else{

                        submitInterests(intro);
                    }

                }
                // Returning false leaves the menu click unconsumed.
                return false;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }


    private void initViews() {

        countText = (TextView) findViewById(R.id.activity_suggestion_length);
        inputEdit = (EditText) findViewById(R.id.activity_suggestion_actv_content);
        inputEdit.setHint(getString(R.string.Please_enter_interested_in_games_by_commas));
        // Multi-line input together with setSingleLine(false) and no horizontal scrolling makes
        // long text wrap instead of scrolling sideways.
        inputEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        inputEdit.setSingleLine(false);
        inputEdit.setHorizontallyScrolling(false);
        // Caps input at 200 characters; the counter below also hard-codes 200, so the two values
        // must be changed together.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With 12 characters typed the counter reads "12" followed by the left_line string
                // and "200"; when the field is empty the counter is hidden.
                if (s.length() > 0) {
                    if (countText.getVisibility() == View.GONE) {
                        countText.setVisibility(View.VISIBLE);
                    }
                    countText.setText(s.length() + getString(R.string.left_line) + "200");
                } else {
                    countText.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 更该兴趣游戏
     */
    private void submitInterests(final String interests) {
        // The value is converted with AppUtils.toSubmitText before sending, while the plain
        // trimmed text is what is returned to the caller.
        TypeValueRequest request = new TypeValueRequest("User", "setUserInfo");
        request.type = "5";
        request.value = AppUtils.toSubmitText(interests);
        // The loading indicator shown here is dismissed in onComplete.
        AppUtils.showLoading(this);
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String val, ResponseError error) {
                super.onSuccess(val, error);

                // The success message shown comes from the msg of the ResponseError passed to
                // onSuccess.
                showToast(error.msg);
                Intent intent = new Intent();
                intent.putExtra("userInfo", interests);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                showToast(error.msg);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                AppUtils.dismissLoading();
            }
        });
    }
}
