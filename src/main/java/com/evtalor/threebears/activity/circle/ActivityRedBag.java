/*
 * Builds and sends a red bag into a circle topic. It reads circleId, topicId and type from the
 * intent, then fetches the user's paw balance on create and again on each resume and shows it. Two
 * inputs drive live feedback: editNums (the count) and wolfNums (the amount). A change to wolfNums
 * updates the total line, and either input turns the amount red and shows a notice when the count
 * exceeds the amount. The send button runs validateAndSend, which checks both inputs and the
 * balance and opens a confirmation dialog. Confirming calls UserManager.sendCommunityDynamic, and
 * on success the activity returns RESULT_OK and finishes. Other buttons open a help page, or a
 * recharge page after a login check, in ActivityWebView.
 */
package com.evtalor.threebears.activity.circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigInteger;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.SocialGround;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.PlainRequest;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.view.RedBagSentDialog;

public class ActivityRedBag extends BaseFragmentActivity implements
                                                         View.OnClickListener {

    private Button          sendButton;
    /**
     * Coloured red together with wolfNums whenever the count in editNums is larger than the
     * amount.
     */
    private TextView        wolfLabel;
    private EditText        editNums;
    private EditText        wolfNums;
    /**
     * Built on the first send tap and reused. Its confirm listener reads both inputs and introEdit
     * when confirm is pressed, so later edits are what gets sent.
     */
    private RedBagSentDialog confirmDialog;
    private EditText        introEdit;
    /**
     * Null until the first successful userDataSimple response. Its paw field is the balance shown
     * on screen and checked in validateAndSend.
     */
    private User            currentUser;
    private TextView        restWolfText;
    private TextView        totalWolfText;
    private TextView        noticeText;
    private String          circleId;
    private String          topicId;
    /**
     * Only used to tag the statistics event recorded on the send button.
     */
    private String          redBagType;
    /**
     * Page opened in ActivityWebView by the chongzhi_wolf button.
     */
    private String          rechargeUrl = "http://api.videoapp.example/h5/mall/recharge.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_bag);
        // getStringExtra returns null for a missing key, so an absent extra leaves the field null.
        // circleId and topicId are then passed as they are to sendCommunityDynamic.
        try {
            circleId = getIntent().getStringExtra("circleId");
            topicId = getIntent().getStringExtra("topicId");
            redBagType = getIntent().getStringExtra("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
        // onResume calls loadUserInfo as well, so on first launch the balance is requested twice:
        // once here and once when the activity resumes.
        loadUserInfo();
    }

    /**
     * Fetches the current user and stores it in currentUser, which both the balance text and
     * validateAndSend depend on.
     */
    private void loadUserInfo() {
        PlainRequest request = new PlainRequest(
                "User", "userDataSimple");

        getSystem(HttpService.class).sendRequest(
                this, request, new BaseRequestCallback<User>() {
                    @Override
                    public void onSuccess(User result,
                                              ResponseError error) {
                        super.onSuccess(result, error);
                        currentUser = result;
                        showUserWolves(currentUser);
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        super.onFailure(error);
                        // On failure currentUser keeps its previous value, which is still null if
                        // no request has succeeded yet.
                        showToast(error.message);
                    }
                });
    }

    /**
     * Builds HTML with the paw value in a highlight colour between two grey labels. Html.fromHtml
     * turns the font tags into coloured spans for the TextView.
     */
    private void showUserWolves(User result) {
        String strWoleSkin =
                "<font color='#323232'>"
                + getString(R.string.rest_wolf)
                + "</font>"
                + "<font color='#FF3B16'>"
                + result.paw
                + "</font>"
                + "<font color='#323232'>"
                + getString(R.string.ge)
                + "</font>";
        Spanned spanned = Html.fromHtml(strWoleSkin);
        restWolfText.setText(spanned);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching again on resume lets a balance changed elsewhere, such as through the recharge
        // page opened from here, appear when the user comes back.
        loadUserInfo();
    }

    private void initViews() {

        editNums = (EditText) findViewById(R.id.edit_nums);
        wolfNums = (EditText) findViewById(R.id.wolf_nums);
        introEdit = (EditText) findViewById(R.id.rb_intro);

        wolfLabel = (TextView) findViewById(R.id.wolf_txt);
        restWolfText = (TextView) findViewById(R.id.rest_wolf);
        totalWolfText = (TextView) findViewById(R.id.total_wolf);
        noticeText = (TextView) findViewById(R.id.notice);
        // The total line starts at "0" before anything is typed into wolfNums.
        setTotalText("0");
        sendButton = (Button) findViewById(R.id.send_rb);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.red_bag_intro).setOnClickListener(this);
        findViewById(R.id.chongzhi_wolf).setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // After each edit of the amount, the total line is rewritten with the raw text and the
        // colour check runs again.
        wolfNums.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setTotalText(s.toString());
                updateWolfColors(s.toString());
            }
        });

        // A change to the count also reruns the colour check, using the amount currently in
        // wolfNums.
        editNums.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 改变颜色，判断狼皮个数是否够用，给出提示
                updateWolfColors(wolfNums.getText().toString());
            }
        });
    }

    /**
     * Compares the count with the amount and does nothing while the count is empty. If the amount
     * is empty, only the label colour is reset. For example, count 5 and amount 3 give 5 > 3, so
     * the notice shows and both views turn red; count 3 and amount 5 restore the default colours
     * and hide the notice.
     */
    private void updateWolfColors(String wolfs) {

        String nums = editNums.getText().toString();
        if (TextUtils.isEmpty(nums)) {
            return;
        }
        if (TextUtils.isEmpty(wolfs)) {
            wolfLabel.setTextColor(getResources().getColor(
                    R.color.text_color_default));
            return;
        }
        // BigInteger lets arbitrarily long digit strings be compared without overflow.
        BigInteger total = new BigInteger(wolfs);
        BigInteger sent = new BigInteger(nums);
        if (sent.compareTo(total) <= 0) {
            setNoticeVisible(false);
            wolfLabel.setTextColor(getResources().getColor(
                    R.color.text_color_default));
            wolfNums.setTextColor(getResources().getColor(
                    R.color.text_color_default));
        } else {
            setNoticeVisible(true);
            wolfLabel.setTextColor(getResources().getColor(
                    R.color.color_red));
            wolfNums.setTextColor(getResources().getColor(
                    R.color.color_red));
        }
    }

    private void setNoticeVisible(boolean visible) {
        noticeText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setTotalText(String s) {
        // The raw input goes between two string resources, so an empty amount gives the two labels
        // with nothing between them.
        String value = getString(R.string.total_nums) + s
                       + getString(R.string.wolf_skin);
        totalWolfText.setText(value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.red_bag_intro:
                showRedBagIntro();
                break;
            case R.id.chongzhi_wolf:
                // The statistics event is recorded before the login check, so it counts taps from
                // logged-out users too.
                ServiceLocator.getInstance().getService(StatisticsService.class).recordEvent("red_packet", "0", "3");
                // A logged-out user is sent to the login screen, and the recharge page is not
                // opened.
                if (!getSystem(UserManager.class).isLoggedIn()) {
                    getSystem(LoginNavigator.class).showLogin(this);
                    return;
                }
                Bundle extras = new Bundle();
                extras.putString("url", rechargeUrl);
                extras.putBoolean("share_enable", false);
                ToastUtils
                        .startActivity(this, ActivityWebView.class,
                                              extras);
                break;
            case R.id.send_rb:
                // The typed statistics event is recorded only when the intent carried a type, but
                // the send flow runs either way.
                if (!TextUtils.isEmpty(redBagType))
                    getSystem(StatisticsService.class).recordTypedEvent("red_packet",
                                                                       "0", "1",
                                                                       redBagType);
                showSendDialog();
                break;
        }
    }

    /**
     * Creates the confirm dialog once, then lets validateAndSend decide whether it appears. The
     * width and position are adjusted only after a successful validation.
     */
    private void showSendDialog() {
        if (confirmDialog == null) {
            confirmDialog = new RedBagSentDialog(this,
                                                 new RedBagSentDialog.ConfirmListener() {
                                                     @Override
                                                     public void onConfirm() {
                                                         // A note left empty is replaced by the gongxi string
                                                         // before sending.
                                                         String redBagNotice = introEdit
                                                                 .getText()
                                                                 .toString();
                                                         if (TextUtils
                                                                     .isEmpty(
                                                                             redBagNotice)) {
                                                             redBagNotice = getString(R.string.gongxi);
                                                         }
                                                         // Sends the raw text of both inputs, with the amount
                                                         // from wolfNums before the count from editNums,
                                                         // along with the note and the ids from the intent.
                                                         getSystem(UserManager.class)
                                                                 .sendCommunityDynamic(
                                                                         circleId,
                                                                         topicId,
                                                                         redBagNotice,
                                                                         wolfNums
                                                                                 .getText()
                                                                                 .toString(),
                                                                         editNums
                                                                                 .getText()
                                                                                 .toString(),
                                                                         new BaseRequestCallback<SocialGround>() {
                                                                             @Override
                                                                             public void onSuccess(SocialGround result,
                                                                                                       ResponseError error) {
                                                                                 super.onSuccess(result, error);
                                                                                 // On success, the message carried in the response's
                                                                                 // error object is shown, and RESULT_OK is set with
                                                                                 // an empty intent before finishing, so the caller
                                                                                 // learns through onActivityResult that a red bag was
                                                                                 // sent.
                                                                                 showToast(error.message);
                                                                                 Intent intent = new Intent();
                                                                                 setResult(Activity.RESULT_OK,
                                                                                           intent);
                                                                                 finish();

                                                                             }

                                                                             @Override
                                                                             public void onFailure(ResponseError error) {
                                                                                 super.onFailure(error);
                                                                                 showToast(error.message);

                                                                             }
                                                                         });
                                                     }
                                                 });
        }
        // By this point validateAndSend has already shown the dialog. This block then stretches it
        // to the display width and centres it.
        if (validateAndSend()) {
            Display dmDisplay = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = confirmDialog.getWindow()
                    .getAttributes();
            Point point = new Point();
            dmDisplay.getSize(point);
            lp.width = point.x;
            lp.gravity = Gravity.CENTER;
            confirmDialog.getWindow().setAttributes(lp);
        }

    }

    /**
     * Checks run in this order: count present, count not "0", amount present, amount not "0",
     * balance covers the amount, count not above the amount. Each failure returns false; all but
     * the last also show a toast. Passing every check shows the dialog and fills in its figures.
     */
    private boolean validateAndSend() {
        String nums = editNums.getText().toString();
        String wolfSkins = wolfNums.getText().toString();

        if (TextUtils.isEmpty(nums)) {
            showToast(getString(R.string.empty_red_bag));
            return false;
        }
        if ("0".equals(nums)) {
            showToast(getString(R.string.red_bag_more_than_one));
            return false;
        }
        if (TextUtils.isEmpty(wolfSkins)) {
            showToast(getString(R.string.empty_wolf_skin));
            return false;
        }
        if ("0".equals(wolfSkins)) {
            showToast(getString(R.string.wolf_more_than_one));
            return false;
        }

        try {
            long total = Long.parseLong(wolfSkins);
            // For example, paw 10 and amount 12 give -2, so the balance toast appears. If
            // currentUser is still null, the dereference throws, the catch handles it, and false
            // is returned.
            if (currentUser.paw - total < 0) {
                showToast(getString(R.string.wolf_skin_less_than_yours));
                return false;
            }

            // A count larger than the amount fails with no toast; the red notice from
            // updateWolfColors is the only feedback. Input too large for int or long also ends in
            // the catch.
            if (Integer.parseInt(nums) > Integer.parseInt(wolfSkins)) {
                return false;
            }
            // The dialog is shown before setStats, so its figures are filled in while it is
            // already visible.
            confirmDialog.show();
            confirmDialog.setStats(nums, wolfSkins,
                                   currentUser.paw + "");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Opens the help page in ActivityWebView with a fixed title and sharing turned off.
     */
    private void showRedBagIntro() {
        Bundle extra = new Bundle();
        //帮助中心
        extra.putString("url", "http://api.videoapp.example/h5/help/index.html");
        extra.putString("title", "帮助中心");
        extra.putBoolean("share_enable", false);
        ToastUtils
                .startActivity(this, ActivityWebView.class, extra);

    }
}
