/*
 * Shows the outcome of a red packet grab and lets the user claim the packet or view the results.
 * bindRedBag fills the layout for one SocialGround and result code, and stores the packet id that
 * every click path uses. The get button sends a getRedPacket request through HttpService while a
 * loading indicator shows. On success it opens ActivityRedBagResult with that id and closes the
 * dialog, as the lucky_gone button does. bindRedBag reads views from the layout set in onCreate,
 * so it has to run after the dialog is created, for example after show().
 */
package com.evtalor.threebears.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.circle.ActivityRedBagResult;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.SocialGround;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;

/**
 * 抢红包
 */

public class RedBagDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be an Activity, since the get button casts it to Activity to show the loading
     * indicator.
     */
    private Context context;
    private String redBagId;

    public RedBagDialog(Context context) {
        super(context, R.style.pass_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_get_rb);
        setCanceledOnTouchOutside(false);
        initListeners();
    }

    public void bindRedBag(String resultCode, SocialGround socialGround) {

        ImageView userHead = (ImageView) findViewById(R.id.user_img);
        redBagId = socialGround.join_info.id;
        TextView name = (TextView) findViewById(R.id.name);
        TextView describe = (TextView) findViewById(R.id.describe);
        TextView content = (TextView) findViewById(R.id.content);
        TextView getRb = (TextView) findViewById(R.id.get_rb);
        TextView luckyGone = (TextView) findViewById(R.id.lucky_gone);
        ServiceLocator.getInstance().getService(ImageLoader.class).loadImage(context, userHead, socialGround.image, R.drawable.icon_user_default);
        // Each of the three handled codes sets a full state for the five views. Any other code
        // only loads the head image and stores the id, leaving the texts as the layout or an
        // earlier bind left them.
        if ("4219".equals(resultCode)) {
            name.setText(socialGround.nickname + "~");
            // INVISIBLE rather than GONE keeps the describe view's space, so the layout height
            // stays the same across codes.
            describe.setVisibility(View.INVISIBLE);
            content.setText(context.getString(R.string.over_24));
            content.setTextColor(context.getResources().getColor(R.color.text_colot_golden));
            getRb.setVisibility(View.GONE);
            luckyGone.setVisibility(View.GONE);
        } else if ("4217".equals(resultCode)) {
            name.setText(socialGround.nickname + context.getString(R.string.red_packet) + "~");
            describe.setVisibility(View.INVISIBLE);
            content.setText(context.getString(R.string.get_slowly));
            content.setTextColor(context.getResources().getColor(R.color.text_colot_golden));
            getRb.setVisibility(View.GONE);
            luckyGone.setVisibility(View.VISIBLE);
        } else if ("2000".equals(resultCode)) {
            name.setText(socialGround.nickname + "~");
            describe.setVisibility(View.VISIBLE);
            content.setText(ToastUtils.formatText(socialGround.join_info.title));
            content.setTextColor(context.getResources().getColor(R.color.color_white));
            getRb.setVisibility(View.VISIBLE);
            luckyGone.setVisibility(View.GONE);
        }

    }

    private void initListeners() {
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.lucky_gone).setOnClickListener(this);
        TextView getRb = (TextView) findViewById(R.id.get_rb);
        getRb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.get_rb:
                /** 抢红包 **/
                ServiceLocator.getInstance().getService(StatisticsService.class).reportEvent("red_packet", redBagId, "2");
                // Built with User and getRedPacket, and carrying only the id stored by bindRedBag.
                IdOnlyRequest2 idOnlyRequest2 = new IdOnlyRequest2("User", "getRedPacket");
                idOnlyRequest2.id = redBagId;
                AppUtils.showLoading(((Activity) context));
                ServiceLocator.getInstance().getService(HttpService.class).sendRequest(this, idOnlyRequest2,
                        new BaseRequestCallback<String>() {
                            @Override
                            public void onSuccess(String response,
                                          ResponseError error) {
                                super.onSuccess(response, error);
                                // On success the toast shows the message in the ResponseError
                                // delivered with the response; the response string itself is not
                                // read.
                                ToastUtils.showToast(error.message);
                                Bundle bundle = new Bundle();
                                bundle.putString("id", redBagId);
                                ToastUtils.startActivityWithBundle(context, ActivityRedBagResult.class, bundle);
                                dismiss();
                            }

                            @Override
                            public void onFailure(ResponseError error) {
                                // On failure the dialog stays open, so the user can try again.
                                super.onFailure(error);
                                ToastUtils.showToast(error.message);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Hides the loading indicator that was shown before the request
                                // was sent.
                                AppUtils.dismissLoading();
                            }
                        });
                break;
            case R.id.lucky_gone:
                Bundle bundle = new Bundle();
                bundle.putString("id", redBagId);
                ToastUtils.startActivityWithBundle(context, ActivityRedBagResult.class, bundle);
                dismiss();
                break;
        }
    }
}
