/*
 * Collects a verification code in a dialog and reports confirm or cancel to a PassListener given
 * through setListener. setListener has to be called before any button is tapped, because onClick
 * calls the listener directly.
 */
package com.evtalor.threebears.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evtalor.threebears.R;

public class PassDialog extends Dialog implements View.OnClickListener {
    private EditText verifyInput;

    private String tag = "PassDialog";

    private PassListener listener;
    private Context context;

    public PassDialog(
            Context context) {
        super(context, R.style.pass_dialog);
        this.context = context;
    }

    public void setListener(PassListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pass);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        verifyInput = (EditText) findViewById(R.id.input_verify);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                listener.onCancel();
                break;
            case R.id.confirm:
                // The code is read before the field is cleared, so the listener gets the typed
                // text and a reopened dialog starts empty; cancel keeps the text, and neither
                // button dismisses the dialog.
                listener.onConfirm(verifyInput.getText().toString());
                verifyInput.setText("");
                break;
        }
    }

    public interface PassListener {
        void onConfirm(String code);

        void onCancel();
    }
}
