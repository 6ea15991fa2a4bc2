/*
 * Lets the user tick one or more fixed playback problems and send them, with the device model and
 * system version, as feedback for feedbackId. Each option TextView stores its ticked state as a
 * Boolean tag. toggleOption flips that tag and swaps the checkbox icon, and updateConfirmButton
 * recolours confirm whenever any option is ticked. Confirm builds a comma-joined list of the
 * ticked option labels and refuses an empty list with a toast. Otherwise it posts the list through
 * HttpService and closes the dialog when the request completes.
 */
package com.evtalor.threebears.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.request.DeviceFeedbackRequest;

public class VideoReportDialog extends Dialog {
    private TextView notFinishView;
    private TextView videoKaView;
    private TextView addressLostView;
    private TextView invalidValueView;

    private Button confirmButton;
    /**
     * Sent as request.id to identify what the feedback is about.
     */
    private String feedbackId;

    public VideoReportDialog(Context context, String feedbackId) {
        super(context, R.style.video_dialog);
        this.feedbackId = feedbackId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_report);
        // A tap outside does not close it; cancel, a finished request or the back key do.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        notFinishView = (TextView) findViewById(R.id.not_finish);
        videoKaView = (TextView) findViewById(R.id.video_ka);
        addressLostView = (TextView) findViewById(R.id.video_address_lost);
        invalidValueView = (TextView) findViewById(R.id.value_invaild);
        // Every tag must start as false: toggleOption, updateConfirmButton and submitFeedback all
        // unbox getTag() as boolean, which fails on a null tag.
        notFinishView.setTag(false);
        videoKaView.setTag(false);
        addressLostView.setTag(false);
        invalidValueView.setTag(false);
        confirmButton = (Button) findViewById(R.id.confirm);
        View cancel = findViewById(R.id.cancel);
        // One shared listener dispatches by view id: the four options toggle, cancel dismisses,
        // confirm submits.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.not_finish:
                    case R.id.video_ka:
                    case R.id.video_address_lost:
                    case R.id.value_invaild:
                        toggleOption(view);
                        break;
                    case R.id.cancel:
                        dismiss();
                        break;
                    case R.id.confirm:
                        submitFeedback();
                        break;
                    default:
                        break;
                }

            }
        };
        notFinishView.setOnClickListener(clickListener);
        videoKaView.setOnClickListener(clickListener);
        addressLostView.setOnClickListener(clickListener);
        invalidValueView.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
    }

    private void toggleOption(View view) {
        boolean isSelected = (boolean) view.getTag();
        TextView textView = (TextView) view;
        // icon_xuankuang_lan marks an option that becomes ticked, icon_xuankuang_kong one that
        // becomes unticked.
        if (!isSelected) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_xuankuang_lan, 0, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_xuankuang_kong, 0, 0, 0);
        }
        // The new state must be stored before updateConfirmButton reads all four tags.
        view.setTag(!isSelected);
        updateConfirmButton();
    }

    private void updateConfirmButton() {
        // Confirm is only recoloured, not disabled; it stays clickable, and submitFeedback does
        // its own check for an empty selection.
        if ((boolean) notFinishView.getTag()
                || (boolean) videoKaView.getTag()
                || (boolean) addressLostView.getTag()
                || (boolean) invalidValueView.getTag()) {
            confirmButton.setBackgroundResource(R.drawable.shape_rect_main_color);
        } else {
            confirmButton.setBackgroundResource(R.drawable.shape_rect_gray);
        }
    }

    /**
     * 提交反馈
     */
    private void submitFeedback() {
        DeviceFeedbackRequest request = new DeviceFeedbackRequest(
                "Base", "videoFeedback");
        request.id = feedbackId;
        // Device model and OS release from android.os.Build go with every report.
        request.device_model = Build.MODEL;
        request.system_version = Build.VERSION.RELEASE;
        StringBuilder stringBuilder = new StringBuilder();
        // Ticked labels are appended in a fixed order. Example: with not_finish and video_ka
        // ticked the content is "<not_finish text>,<video_ka text>".
        if ((boolean) notFinishView.getTag()) {
            stringBuilder.append(notFinishView.getText().toString());
        }
        if ((boolean) videoKaView.getTag()) {
            stringBuilder.append("," + videoKaView.getText().toString());
        }
        if ((boolean) addressLostView.getTag()) {
            stringBuilder.append("," + addressLostView.getText().toString());
        }
        if ((boolean) invalidValueView.getTag()) {
            stringBuilder.append("," + invalidValueView.getText().toString());
        }
        // With nothing ticked the builder stays empty: a toast is shown, no request is sent and
        // the dialog stays open.
        if (TextUtils.isEmpty(stringBuilder.toString())) {
            ToastUtils.show("请至少选择一项");
        } else {
            request.content = stringBuilder.toString();
            ServiceLocator.getInstance().getService(HttpService.class)
                    .sendRequest(this,
                            request,
                            new BaseRequestCallback<String>() {
                                @Override
                                public void onSuccess(String response, ResponseError error) {
                                    super.onSuccess(response, error);
                                    ToastUtils.show(error.message);
                                }

                                @Override
                                public void onFailure(ResponseError error) {
                                    super.onFailure(error);
                                    ToastUtils.show(error.message);
                                }

                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    // Closes after success and failure alike.
                                    VideoReportDialog.this.dismiss();
                                }
                            });
        }
    }
}
