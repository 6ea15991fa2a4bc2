/*
 * Lets the user choose between sending an activity and sending a red packet, reports the choice to
 * a SelectListener, then closes. The day or night style is chosen once, from ColorProvider, when
 * the dialog is constructed.
 */
package com.evtalor.threebears.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.threebears.R;

/**
 * 发红包/分享活动弹框
 */

public class SendRedBagDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private SelectListener listener;

    public SendRedBagDialog(Context context, SelectListener listener) {
        super(context, !ServiceLocator.getInstance().getService(ColorProvider.class).isNightMode() ? R.style.my_dialog : R.style.my_night_dialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_bag_dialog);
        // Outside touches do not close it, so the user has to make a choice or go back.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.send_act).setOnClickListener(this);
        findViewById(R.id.send_red_bag).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than send_act counts as the red packet and gives false; both paths
        // dismiss after the listener returns.
        if (v.getId() == R.id.send_act) {
            listener.onSelect(true);
        } else {
            listener.onSelect(false);
        }
        dismiss();
    }

    public interface SelectListener {
        void onSelect(boolean isSendAct);
    }
}
