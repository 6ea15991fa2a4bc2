/*
 * Asks the user to confirm sending red packets, showing the packet count, the total and the
 * remainder as colored text. setStats writes into views that initViews looks up in onCreate, so it
 * must be called after the dialog has been created. Confirm calls the ConfirmListener and then
 * dismisses; cancel only dismisses.
 */
package com.evtalor.threebears.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.evtalor.threebears.R;

/**
 * 发红包确认弹框
 */

public class RedBagSentDialog extends Dialog implements View.OnClickListener {

    private TextView rbNumsView, totalView, restView;

    private Context context;
    private ConfirmListener listener;

    public RedBagSentDialog(Context context, ConfirmListener listener) {
        super(context, R.style.pass_dialog);
        this.context = context;
        this.listener = listener;
    }

    public void setStats(String rbNums, String total, String rest) {
        // Each line is built from HTML font tags: the label in the dark text color, the value in a
        // highlight color, then the ge unit string. For rbNums "5" the line reads the rb_nums
        // label, " : ", a colored 5 and the unit.
        Spanned sRbNums = Html.fromHtml("<font color='#323232'>" + context.getString(R.string.rb_nums) + " : </font>"
                + "<font color='#FF3B16'>" + rbNums + "</font>"
                + "<font color='#323232'>" + context.getString(R.string.ge) + "</font>");

        Spanned sTotal = Html.fromHtml("<font color='#323232'>" + context.getString(R.string.total_nums) + "</font>"
                + "<font color='#FF3B16'>" + total + "</font>"
                + "<font color='#323232'>" + context.getString(R.string.ge) + "</font>");

        // The rest value is set in a different color from the other two values.
        Spanned sRest = Html.fromHtml("<font color='#323232'>" + context.getString(R.string.rest_wolf) + "</font>"
                + "<font color='#26a9e1'>" + rest + "</font>"
                + "<font color='#323232'>" + context.getString(R.string.ge) + "</font>");

        rbNumsView.setText(sRbNums);
        totalView.setText(sTotal);
        restView.setText(sRest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_rb);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        rbNumsView = (TextView) findViewById(R.id.rb_nums);
        totalView = (TextView) findViewById(R.id.total);
        restView = (TextView) findViewById(R.id.rest);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                // listener has to be non-null; it is called before the dialog closes.
                listener.onConfirm();
                dismiss();
                break;
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
