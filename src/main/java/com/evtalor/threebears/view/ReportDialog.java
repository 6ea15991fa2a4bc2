/*
 * Bottom sheet of share and content actions for one piece of content identified by contentId. The
 * constructor tags the share url with the user id. Each share button then writes a type code and a
 * key into the same ShareInfo and passes it to the ActivityResultHandler service, whose result
 * arrives through shareListener, which forwards it to the caller's OnShareListener and closes the
 * dialog. Depending on showShareOptions, the jubao button either reports the content or acts as a
 * second weibo share. Collecting and reporting send a one-item list request over HttpService and
 * close the dialog when the request completes.
 */
package com.evtalor.threebears.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.system.ActivityResultHandler;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.Keys;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.request.GameStatusListRequest;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportDialog extends Dialog implements View.OnClickListener {
    private String contentId;
    private Context context;
    private ShareInfo shareData;
    /**
     * false: jubao becomes a weibo share and the weibo and shoucang buttons are hidden; true:
     * weibo, collect (shoucang) and report (jubao) are all active.
     */
    private boolean showShareOptions;
    private ShareDialog.OnShareListener actionListener;
    /**
     * Built in initViews; every share call in onClick receives it.
     */
    private ActivityResultHandler.ShareCallback shareListener;
    /**
     * Base of the text copied by copy_link; initViews appends the content id.
     */
    private String reportUrl = "http://api.video.example/h5/fx_info/post.html?";

    public ReportDialog(Context context, String contentId, ShareInfo
            shareData, ShareDialog.OnShareListener actionListener, boolean showShareOptions) {
        super(context, R.style.repot_dialog);
        this.context = context;
        this.contentId = contentId;
        this.shareData = shareData;
        this.showShareOptions = showShareOptions;
        //没登录的时候uid默认为0；
        if (ServiceLocator.getInstance().getService(UserManager.class)
                .isLoggedIn()) {
            // The url is rewritten on the ShareInfo object the caller passed in, so the caller
            // sees the changed url too.
            if (this.shareData.url.contains("?")) {
                this.shareData.url = this.shareData.url + "&uid="
                        + ServiceLocator.getInstance().getService(UserManager.class).user.getUserId();
            } else {
                this.shareData.url = this.shareData.url + "?uid="
                        + ServiceLocator.getInstance().getService(UserManager.class).user.getUserId();
            }
        } else {
            if (this.shareData.url.contains("?")) {
                this.shareData.url = this.shareData.url + "&uid=" + 0;
            } else {
                this.shareData.url = this.shareData.url + "?uid=" + 0;
            }
        }
        this.actionListener = actionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bbs_report);
        initViews();
    }

    private void initViews() {
        // Example: contentId "42" yields the base followed by "&id=42".
        reportUrl = reportUrl + "&id=" + contentId;
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        if (!showShareOptions) {//显示分享
            TextView view = (TextView) this.findViewById(R.id.jubao);
            view.setText("微博");
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ico_sqfx_weibo, 0, 0);
            // INVISIBLE rather than GONE keeps their slots, so the other buttons stay where they
            // are.
            this.findViewById(R.id.weibo).setVisibility(View.INVISIBLE);
            this.findViewById(R.id.shoucang).setVisibility(View.INVISIBLE);
        } else {//显示收藏、举报
            this.findViewById(R.id.weibo).setOnClickListener(this);
            this.findViewById(R.id.shoucang).setOnClickListener(this);
        }
        // Registered in both modes; onClick picks share or report by showShareOptions.
        findViewById(R.id.jubao).setOnClickListener(this);
        findViewById(R.id.circle).setOnClickListener(this);
        findViewById(R.id.weixin).setOnClickListener(this);
        findViewById(R.id.qq_space).setOnClickListener(this);
        findViewById(R.id.copy_link).setOnClickListener(this);

        // Every share outcome is forwarded with its type and then closes the dialog, so the caller
        // does not need to dismiss it.
        shareListener = new ActivityResultHandler.ShareCallback() {
            @Override
            public void onComplete(int type) {
                actionListener.onComplete(type);
                ReportDialog.this.dismiss();
            }

            @Override
            public void onError(int type, String msg) {
                actionListener.onError(type, msg);
                ReportDialog.this.dismiss();
            }

            @Override
            public void onCancel(int type) {
                actionListener.onCancel(type);
                ReportDialog.this.dismiss();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Type codes set in this switch: 1 weixin, 2 circle, 3 qq, 4 qq_space, 5 weibo (and jubao
        // when share options are off); each comes with its own Keys entry.
        switch (v.getId()) {
            case R.id.cancel:
                this.dismiss();
                break;
            case R.id.qq_space:
                shareData.type = 4;
                shareData.key = Keys.shareQqZoneKey;
                // The same shareData object is reused, so each tap overwrites the type and key
                // left by the previous one.
                ServiceLocator.getInstance().getService(ActivityResultHandler.class)
                        .share(context, this.shareData, shareListener);
                break;
            case R.id.qq:
                shareData.type = 3;
                shareData.key = Keys.shareQqKey;
                ServiceLocator.getInstance().getService(ActivityResultHandler.class)
                        .share(context, this.shareData, shareListener);
                break;
            case R.id.weixin:
                shareData.type = 1;
                shareData.key = Keys.shareWechatKey;
                ServiceLocator.getInstance().getService(ActivityResultHandler.class)
                        .share(context, this.shareData, shareListener);
                break;
            case R.id.circle:
                shareData.type = 2;
                shareData.key = Keys.shareWechatCircleKey;
                ServiceLocator.getInstance().getService(ActivityResultHandler.class)
                        .share(context, this.shareData, shareListener);
                break;
            case R.id.jubao:
                // In this mode the button shows the weibo label and icon set in initViews, so it
                // shares exactly like the weibo button.
                if (!showShareOptions) {
                    shareData.type = 5;
                    shareData.key = Keys.shareSinaKey;
                    ServiceLocator.getInstance().getService(ActivityResultHandler.class)
                            .share(context, this.shareData, shareListener);
                } else {
                    if (!ServiceLocator.getInstance().getService(UserManager.class)
                            .isLoggedIn()) {
                        // Without a login the login screen opens and this dialog stays open.
                        ToastUtils.startActivity(context,
                                ActivityLogin.class);
                    } else {
                        reportPost();
                    }
                }
                break;
            case R.id.copy_link:
                // Copies reportUrl with the content id, not the share url.
                AppUtils.copyToClipboard(reportUrl, context);
                this.dismiss();
                break;
            case R.id.shoucang:
                // Same login gate as reporting.
                if (!ServiceLocator.getInstance().getService(UserManager.class)
                        .isLoggedIn()) {
                    ToastUtils.startActivity(context,
                            ActivityLogin.class);

                } else {
                    collectPost();
                }
                break;
            case R.id.weibo:
                shareData.type = 5;
                shareData.key = Keys.shareSinaKey;
                ServiceLocator.getInstance().getService(ActivityResultHandler.class)
                        .share(context, this.shareData, shareListener);
                break;
        }

    }

    /**
     * 收藏当前内容
     */
    private void collectPost() {
        GameStatusListRequest request = new GameStatusListRequest(
                "User", "collectUserPublish");
        // One-item list holding the content id with status "1" and type "7"; reportPost sends the
        // same item under the reportUserPublish method with a different success toast.
        Game game = new Game();
        game.id = contentId;
        game.status = "1";
        game.type = "7";
        List<Game> list = new ArrayList<>();
        list.add(game);
        request.list = list;
        ServiceLocator.getInstance().getService(HttpService.class)
                .sendRequest(this,
                        request,
                        new BaseRequestCallback() {
                            @Override
                            public void onSuccess(Object response, ResponseError error) {
                                super.onSuccess(response, error);
                                ToastUtils.show("收藏成功");
                            }

                            @Override
                            public void onFailure(ResponseError error) {
                                super.onFailure(error);
                                // Shows the server's message on failure.
                                ToastUtils.show(error.message);
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                // Runs after success or failure, so the dialog closes either way.
                                ReportDialog.this.dismiss();
                            }
                        });
    }

    /**
     * 举报当前内容
     */
    private void reportPost() {
        GameStatusListRequest request = new GameStatusListRequest(
                "User", "reportUserPublish");
        Game game = new Game();
        game.id = contentId;
        game.status = "1";
        game.type = "7";
        List<Game> list = new ArrayList<>();
        list.add(game);
        request.list = list;
        ServiceLocator.getInstance().getService(HttpService.class)
                .sendRequest(this,
                        request,
                        new BaseRequestCallback() {
                            @Override
                            public void onSuccess(Object response, ResponseError error) {
                                super.onSuccess(response, error);
                                ToastUtils.show("举报成功");
                            }

                            @Override
                            public void onFailure(ResponseError error) {
                                super.onFailure(error);
                                ToastUtils.show(error.message);
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                ReportDialog.this.dismiss();
                            }
                        });
    }


}
