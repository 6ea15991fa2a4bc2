/*
 * Runs the feedback screen: the user types feedback and optional contact text, and submitting
 * sends them as a FeedbackRequest through HttpService together with the device maker, model and OS
 * version, then closes the screen on success. The screen also offers a customer-service chat that
 * first routes logged-out users to login, a dial action, a help web page and a static FAQ rendered
 * from HTML. There are two hidden paths. Submitting a fixed keyword as the content opens a
 * device-info screen instead of sending anything. Five quick taps on the email label open a link
 * test page.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.activity.message.ActivityChat;
import com.evtalor.threebears.activity.user.settings.backstage.ActivityDeviceInfo;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.FeedbackRequest;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;

public class ActivityFeedback extends BaseToolBarActivity {

    private EditText contentEdit, contactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        initViews();
    }

    /**
     * Reads the app's versionName from the package manager. If the lookup fails, the stack trace
     * is printed and null is returned, and that null goes into the device-info bundle as is.
     */
    private String getVersionName() {
        String mVersionName = null;

        try {
            PackageManager mPackageManager = getPackageManager();
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(getPackageName(), 0);
            mVersionName = mPackageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return mVersionName;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return "意见反馈";
    }

    private void initViews() {
        View customerServiceView = findViewById(R.id.contact_customer_service);
        if (customerServiceView != null) {
            customerServiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 客服通道
                    getSystem(StatisticsService.class).recordEvent("mine", "17", null);
                    // Chat needs a logged-in user; otherwise the login screen opens and the chat
                    // is not started.
                    if (!getSystem(UserManager.class).isLoggedIn()) {
                        getSystem(LoginNavigator.class).goToLogin(ActivityFeedback.this);
                    } else {
                        ToastUtils.startActivity(ActivityFeedback.this, ActivityChat.class);
                    }
                }
            });
        }

        View callPhoneView = findViewById(R.id.call_phone);
        if (callPhoneView != null) {
            callPhoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number to dial is the clicked view's own text, so that label must hold a
                    // dialable number. ACTION_DIAL only opens the dialer with the number filled
                    // in; it does not place the call.
                    String phone = ((TextView) v).getText().toString();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
            });
        }

        contentEdit = (EditText) this.findViewById(R.id.activity_suggestion_actv_content);
        // Unlike the optional views above, the content field is required, because the next call
        // dereferences it.
        assert contentEdit != null;
        // Multi-line input, combined with turning off single-line mode and horizontal scrolling,
        // lets long feedback wrap onto new lines inside the box.
        contentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        contentEdit.setSingleLine(false);
        contentEdit.setHorizontallyScrolling(false);
        contactEdit = (EditText) this.findViewById(R.id.activity_suggetion_connact);

        final ScrollView scrollView = (ScrollView) this.findViewById(R.id.scroll_view);

        // Tapping a field scrolls the ScrollView to a fixed vertical offset given in dp: 50 for
        // the content box and 100 for the contact box. The scroll view is null-checked because
        // findViewById can return null.
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, ToastUtils.dpToPx(50.0F));
                }
            }
        });

        contactEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, ToastUtils.dpToPx(100.0F));
                }
            }
        });

        View submitView = findViewById(R.id.submit_suggetion);
        if (submitView != null) {
            submitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = contentEdit.getText().toString();
                    String contact = contactEdit.getText().toString();

                    // Only an exact, case-sensitive match of the whole content against the fixed
                    // keyword diverts to the device-info screen, and nothing is sent to the server
                    // in that case.
                    if ("xunleen".equals(content)) {
                        // 功能：查看设备信息
                        Bundle bundle = new Bundle();
                        bundle.putString("deviceId", AppUtils.getDeviceId());// 唯一标示
                        bundle.putString("deviceName", Build.MANUFACTURER);// 设备名称
                        bundle.putString("androidVersion", Build.VERSION.RELEASE);// android版本
                        bundle.putString("appVersion", getVersionName());// app版本号
                        bundle.putString("channel", ToastUtils.getChannel());// 渠道
                        bundle.putString("deviceType", Build.MODEL);// 设备型号
                        ToastUtils.startActivity(ActivityFeedback.this, ActivityDeviceInfo.class, bundle);
                    } else {
                        submitFeedback(content, contact);
                    }
                }
            });
        }

        View helpView = findViewById(R.id.tv_help);
        if (helpView != null) {
            helpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Bundle bundle = new Bundle();
                    bundle.putString("url", "http://api.app.example/h5/help/index.html");
                    bundle.putString("title", "帮助中心");
                    bundle.putBoolean("share_enable", false);
                    ToastUtils.startActivity(ActivityFeedback.this, ActivityWebView.class, bundle);
                }
            });
        }

        TextView tvMore = (TextView) findViewById(R.id.tv_more);
        if (tvMore != null) {
            String more = "<h6>·为什么无法正常观看示例视频？</h6>视频无法加载通常是网络问题，当网速慢或者网络连接不稳定的时候会出现画面卡的情况，也可能导致视频无法观看或缓存。请检查手机网络连接及宽带网络设置，确认网络连接和网速正常。"
                    + "<h6>·示例商城如何兑换？</h6>示例商城是示例视频内的积分商城，饼干是示例商城的虚拟积分，饼干可以用来兑换示例商城的商品或者游戏中心的游戏币。商品兑换后由示例客服统一处理，请耐心等待！示例商城不定期更新，请及时关注。";
            // The FAQ string uses h6 headings, which Html.fromHtml turns into styled text spans
            // inside the TextView.
            tvMore.setText(Html.fromHtml(more));
        }

        // 1.5 秒内连续点击五次打开内链测试页
        findViewById(R.id.tv_kufu_emial).setOnClickListener(new View.OnClickListener() {
            // The counter state lives in the anonymous listener, so it persists across clicks for
            // the life of this view.
            int clickCount = 0;
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                // The 1.5 s window is measured from the first click of a run, because
                // lastClickTime is only stamped on a reset. For example, taps at 0, 400, 800, 1200
                // and 1400 ms reach 5 and open the page, while a tap at 1600 ms starts over at 1.
                // lastClickTime starts at 0, so the first tap always resets, and a sixth quick tap
                // counts to 6 without reopening the page.
                if (System.currentTimeMillis() - lastClickTime > 1500) {
                    clickCount = 1;
                    lastClickTime = System.currentTimeMillis();
                } else {
                    clickCount++;
                    Logger2.log("ActivityFeedback","onClick: "+clickCount+" "+System.currentTimeMillis());
                    if (clickCount == 5) {
                        showToast("内链跳转测试!");
                        Bundle bundle = new Bundle();
                        bundle.putString("url", "http://api.app.example/h5/link/link.html");
                        bundle.putString("title", "WebView");
                        bundle.putBoolean("share_enable", true);
                        ToastUtils.startActivity(ActivityFeedback.this, ActivityWebView.class, bundle);
                    }
                }
            }
        });
    }

    private void submitFeedback(String content, String contact) {
        // Only an exactly empty string is rejected, so content made of spaces alone is sent. The
        // contact text is sent as typed, whether empty or not.
        if (content.equals("")) {
            showToast("内容不能为空");
        } else {
            FeedbackRequest request = new FeedbackRequest("User", "feedback");
            request.content = content;
            request.contact = contact;
            // Maker and model are joined with a colon; for example, maker A and model B give A:B.
            request.device_model = Build.MANUFACTURER + ":" + Build.MODEL;//设备型号
            request.system_version = Build.VERSION.RELEASE;//Android手机系统版本号
            // The progress dialog opened here is closed in onComplete rather than in the success
            // or error branch.
            AppUtils.showProgressDialog(this);
            getSystem(HttpService.class).sendRequest(this, request,
                    new BaseRequestCallback() {
                        @Override
                        public void onSuccess(Object result, ResponseError error) {
                            super.onSuccess(result, error);
                            // On success, the toast text is taken from the msg of the
                            // ResponseError passed alongside the result. The fields are then
                            // cleared and the screen is finished.
                            showToast(error.msg);
                            contentEdit.setText("");
                            contactEdit.setText("");
                            finish();
                        }

                        @Override
                        public void onError(ResponseError error) {
                            super.onError(error);
                            ToastUtils.showToast(error.msg);
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            AppUtils.dismissProgressDialog();
                        }
                    });
        }
    }
}
