/*
 * Shows a themed confirm dialog with an optional title, message and text field, and passes button
 * clicks back to caller-supplied listeners. The constructor only stores the texts, listeners and
 * input flag; initViews, which onCreate runs after setting the layout, looks up and fills the
 * views. Neither button dismisses the dialog itself, so each ButtonListener receives the dialog
 * and has to close it. A null listener removes its button's side of the layout instead of leaving
 * a button that does nothing.
 */
package com.evtalor.threebears.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.threebears.R;

public class ConfirmDialog extends Dialog {

    private TextView titleView, contentView;
    private Button confirmButton, cancelButton;

    private EditText inputView;
    private View dividerView;

    private String title;
    private String content;
    private boolean hasInput = false;

    private ButtonListener confirmListener;
    private ButtonListener cancelListener;

    public ConfirmDialog(Context context, String title, String content,
                         ButtonListener confirmListener, ButtonListener cancelListener,
                         boolean... hasInputs) {
        // The day or night dialog style is chosen once, at construction, from the ColorProvider's
        // night-mode flag, so switching mode later does not restyle a dialog that already exists.
        super(context, !ServiceLocator.getInstance().getService(ColorProvider.class).isNightMode() ? R.style.my_dialog : R.style.my_night_dialog);
        this.title = title;
        this.content = content;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;

        // Only whether any value was passed counts, not the value itself: new ConfirmDialog(...,
        // false) also turns the input field on.
        if (hasInputs != null && hasInputs.length > 0) {
            hasInput = true;
        }

        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_dialog);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);
        dividerView = findViewById(R.id.my_view);

        // An empty or null title or content hides its view with GONE, so it takes no space in the
        // layout.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        } else {
            contentView.setVisibility(View.GONE);
        }
        if (hasInput) {
            findViewById(R.id.input_layout).setVisibility(View.VISIBLE);
            inputView = (EditText) findViewById(R.id.input);

            // With input enabled, title may be null here. This one
            // exact title switches the field to a numeric keyboard.
            if ("请输入QQ".equals(title)) {
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }

        // Without a confirm listener the confirm button gets no click handler, and only the
        // divider is hidden.
        if (confirmListener != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners always get a non-null string: the field's text when input is on,
                    // otherwise an empty string.
                    if (hasInput) {
                        confirmListener.onButtonClick(ConfirmDialog.this, v, inputView.getText().toString());
                    } else {
                        confirmListener.onButtonClick(ConfirmDialog.this, v, "");
                    }
                }
            });
        } else {
            dividerView.setVisibility(View.GONE);
        }

        if (cancelListener != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasInput) {
                        cancelListener.onButtonClick(ConfirmDialog.this, v, inputView.getText().toString());
                    } else {
                        cancelListener.onButtonClick(ConfirmDialog.this, v, "");
                    }
                }
            });
        } else {
            // With no cancel listener, the confirm button takes the full-width rounded background,
            // and the cancel button and divider are removed.
            confirmButton.setBackgroundResource(R.drawable.selector_bt_white_left_right_radius);
            dividerView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    public interface ButtonListener {

        /**
         * view is the clicked button, so one listener can tell confirm from cancel by its id.
         */
        void onButtonClick(Dialog dialog, View view, String input);
    }
}
