/*
 * Builds the share sheet in onCreate and handles every button in one onClick. The caller's
 * ShareInfo is held by reference and changed on each target tap, then passed to the
 * ActivityResultHandler found through ServiceLocator together with a single callback created in
 * initViews. Each result goes first to the optional listener and then closes the dialog;
 * OnShareListener supplies defaults that callers subclass.
 */
package com.evtalor.threebears.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.system.ActivityResultHandler;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.Keys;
import com.evtalor.threebears.R;

/**
 * 分享对话框
 * Bottom sheet of share targets for shareInfo. A tap on a target writes its type and key into
 * shareInfo and hands it to {@link ActivityResultHandler#share}; the outcome goes to the listener
 * and closes the dialog.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * context is passed on to the share call; shareInfo is the caller's own object, stored as
     * given and modified in place.
     */
    private Context context;
    private ShareInfo shareInfo;
    /**
     * May be null; every callback checks it before use.
     */
    private OnShareListener listener;
    /**
     * Created in initViews during onCreate, so it exists before any button can be clicked.
     */
    private ActivityResultHandler.ShareCallback shareCallback;

    public ShareDialog(Context context, ShareInfo shareInfo, OnShareListener listener) {
        super(context, R.style.repot_dialog);
        this.context = context;
        this.shareInfo = shareInfo;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.weixin).setOnClickListener(this);
        findViewById(R.id.circle).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.qq_space).setOnClickListener(this);
        findViewById(R.id.weibo).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        // One callback serves all five targets; the type argument tells them apart.
        shareCallback = new ActivityResultHandler.ShareCallback() {
            @Override
            public void onComplete(int type) {
                if (listener != null) {
                    listener.onComplete(type);
                }
                // The listener runs first, while the dialog is still showing, and the dialog is
                // dismissed after it.
                ShareDialog.this.dismiss();
            }

            @Override
            public void onError(int type, String msg) {
                if (listener != null) {
                    listener.onError(type, msg);
                }
                ShareDialog.this.dismiss();
            }

            @Override
            public void onCancel(int type) {
                if (listener != null) {
                    listener.onCancel(type);
                }
                ShareDialog.this.dismiss();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Share targets: 1 weixin, 2 circle, 3 qq, 4 qq_space, 5 weibo.
        switch (v.getId()) {
            // Cancel only closes the dialog; the listener gets no callback.
            case R.id.cancel:
                dismiss();
                break;
            case R.id.weixin:
                share(1, Keys.shareWechatKey);
                break;
            case R.id.circle:
                share(2, Keys.shareWechatCircleKey);
                break;
            case R.id.qq:
                share(3, Keys.shareQqKey);
                break;
            case R.id.qq_space:
                share(4, Keys.shareQqZoneKey);
                break;
            case R.id.weibo:
                share(5, Keys.shareSinaKey);
                break;
        }
    }

    /**
     * Overwrites type and key on the shared ShareInfo, so a later tap replaces the values of an
     * earlier one.
     */
    private void share(int type, String key) {
        shareInfo.type = type;
        shareInfo.key = key;
        // The handler is looked up on each share, and the outcome comes back through
        // shareCallback.
        ServiceLocator.getInstance().getService(ActivityResultHandler.class)
                .share(context, shareInfo, shareCallback);
    }

    /**
     * 分享结果监听; type is the ShareInfo.type of the chosen target. A completed share calls
     * {@link #onShare(int)}, which screens override to count the share.
     */
    public static class OnShareListener {

        /**
         * 分享成功
         */
        public void onShare(int type) {
        }

        /**
         * The default forwards to onShare, so a subclass that overrides onComplete without calling
         * super no longer receives onShare.
         */
        public void onComplete(int type) {
            onShare(type);
        }

        public void onError(int type, String msg) {
            // By default the error message is only shown as a toast.
            ToastUtils.show(msg);
        }

        public void onCancel(int type) {
        }
    }
}
