/*
 * Inflates dialog_send_success in the pass_dialog style and registers the dialog itself as the
 * click listener of its confirm view.
 */
package com.evtalor.threebears.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evtalor.threebears.R;

/**
 * 发帖成功弹框
 * The confirm button closes it; callers act in their OnDismissListener.
 */
public class SendSuccessDialog extends Dialog implements View.OnClickListener {

    public SendSuccessDialog(Context context) {
        super(context, R.style.pass_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_success);
        // The layout must contain a view with the id confirm, or this call has nothing to attach
        // to.
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // dismiss also runs any OnDismissListener the caller set.
        dismiss();
    }
}
