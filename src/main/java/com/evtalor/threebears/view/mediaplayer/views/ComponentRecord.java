/*
 * Runs the clip-recording strip over the player: a bar that grows with recorded time, a hint line,
 * and dialogs to name a clip and share it. bindVideo builds the layout only for videos whose
 * source is 1 and that are not short videos, and attaches RecordTouchListener to the controller's
 * record button; that listener and the dialog listeners receive this view and drive the
 * package-visible state (recording, startTime, recordedDuration). onRecordEnd reads the controller
 * position, rejects spans under minDuration with a red message, and otherwise pauses and opens the
 * edit dialog. hideRecord resets everything only when no recording or dialog is active.
 * setController must run before the first such bindVideo, which calls the controller.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtalor.framework.utils.LogUtil;
import com.evtalor.framework.model.ShareModel;
import com.evtalor.threebears.R;
import com.evtalor.threebears.util.LoadingHelper;
import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.player.MediaController;
import com.evtalor.threebears.view.mediaplayer.interfaces.RecordView;

/**
 * 播放器录制组件
 */
public class ComponentRecord extends FrameLayout implements RecordView {
    private final String tag = "ComponentRecord";
    /**
     * Recorded time in milliseconds that fills the whole screen width in updateProgressWidth.
     */
    private final int maxDuration = 30000;
    /**
     * Shortest clip in milliseconds; shorter spans are rejected in onRecordEnd and keep the hint
     * in its not-ready state.
     */
    private final int minDuration = 6000;
    private final int maxProgress = 100;
    View progressView;
    TextView messageView;
    VideoPlay video;
    RecordController controller;
    private LayoutInflater inflater;
    private View recordLayout;
    /**
     * Built on first use and reused; hideRecord checks it so an open share dialog keeps the strip
     * from being reset.
     */
    android.support.v7.app.AlertDialog shareDialog;
    private android.support.v7.app.AlertDialog editDialog;
    /**
     * Set by setRecordVisible and required by showRecord before the strip becomes visible.
     */
    private boolean visibleFlag;

    boolean recording;
    /**
     * Player positions in milliseconds at the start and end of a recording.
     */
    long startTime, endTime;
    /**
     * Milliseconds recorded so far; drives the bar width and the hint.
     */
    int recordedDuration;
    /**
     * Last text shown; starts empty so the first different text is applied.
     */
    private CharSequence message = "";


    public ComponentRecord(Context context) {
        super(context);
    }

    public ComponentRecord(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentRecord(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    final void showShareDialog(ShareModel shareModel, boolean firstTime) {
        // The first call builds and shows the dialog and wires all six targets to one
        // ShareClickListener holding that call's shareModel; later calls only reshow it, keeping
        // that listener. Either way the message text is then picked by firstTime.
        if (shareDialog == null) {
            View shareContent = inflater.inflate(R.layout.dialog_record_share_content, null);
            shareDialog = new android.support.v7.app.AlertDialog.Builder(getContext()).setView(shareContent)
                    .setCancelable(false)
                    .show();
            ShareClickListener shareClickListener = new ShareClickListener(this, shareModel);
            shareContent.findViewById(R.id.text_ok).setOnClickListener(shareClickListener);
            shareContent.findViewById(R.id.qq_share).setOnClickListener(shareClickListener);
            shareContent.findViewById(R.id.qzone_share).setOnClickListener(shareClickListener);
            shareContent.findViewById(R.id.wechat_share).setOnClickListener(shareClickListener);
            shareContent.findViewById(R.id.wechat_cirle_share).setOnClickListener(shareClickListener);
            shareContent.findViewById(R.id.sina_share).setOnClickListener(shareClickListener);
        } else {
            shareDialog.show();
        }
        ((TextView) shareDialog.getWindow().getDecorView().findViewById(R.id.tv_msg))
                .setText(firstTime ? R.string.activity_recore_dialog_msg1 : R.string.activity_recore_dialog_msg);

    }

    final void updateProgressWidth() {
        if (progressView != null) {
            ViewGroup.LayoutParams params = progressView.getLayoutParams();
            // Scales screen width by recorded time over maxDuration: a 1080 px screen with 15000
            // ms gives 1080 / 30000 * 15000 = 540 px; past 30000 ms the width exceeds the screen.
            params.width = (int) ((((double) LoadingHelper.getScreenWidth(getContext())) / maxDuration) * recordedDuration);
            progressView.setLayoutParams(params);
        }
    }

    final void updateHint() {
        if (progressView != null) {
            // Below 6000 ms the hint is formatted with 6 seconds and the bar is unselected; from
            // 6000 ms on it is selected and the ready hint shows.
            if (recordedDuration < minDuration) {
                String msg = String.format(getResources().getString(R.string.activity_recore_msg_1), minDuration / 1000);
                setMsgText(msg);
                progressView.setSelected(false);
            } else {
                progressView.setSelected(true);
                setMsgText(getResources().getString(R.string.activity_recore_msg_2));
            }
        }
    }

    final void onRecordEnd() {
        recording = false;
        endTime = controller.getCurrentPosition();
        LogUtil.log(tag, "onTouch: start:"+startTime+"--"+endTime);
        // For example start 10000 and end 14000 give 4000 ms, under 6000, so the clip is rejected
        // in red and the controller is asked to hide after a delay.
        if ((endTime - startTime) < minDuration) {
            CharSequence charSequence = Html.fromHtml("<font color='#ff0000'>" +
                    String.format(getResources().getString(R.string.activity_recore_msg_4), minDuration / 1000) +
                    "</font>");
            setMsgText(charSequence);
            controller.hideDelayed(3000);
        } else {
            setMsgText(getResources().getString(R.string.activity_recore_msg_3));
            showEditDialog();
        }
    }

    private void showEditDialog() {
        // Playback is paused while the clip is being named.
        controller.pause();
        // The dialog is built and shown once; the builder's show() means the isShowing check below
        // skips a second show on that first call.
        if (editDialog == null) {
            View editContent = inflater.inflate(R.layout.dialog_record_edit_content, null);
            final EditText editText = (EditText) editContent.findViewById(R.id.edit_text);
            final CheckBox checkBox = (CheckBox) editContent.findViewById(R.id.checkbox);
            editDialog = new android.support.v7.app.AlertDialog.Builder(getContext()).setView(editContent)
                    .setPositiveButton(R.string.text_ok, new RecordEditListener(this, editText, checkBox))
                    .setNegativeButton(R.string.text_cancel, new RecordCancelListener(this))
                    .setCancelable(false)
                    .show();
        }
        // Looked up on every call so each video refreshes the title and the name field.
        TextView title = (TextView) editDialog.getWindow().getDecorView().findViewById(R.id.tv_title);
        EditText editText = (EditText) editDialog.getWindow().getDecorView().findViewById(R.id.edit_text);
        if (editText != null) {
            // Prefills the video title with the cursor at its end.
            editText.setText(video.title);
            editText.setSelection(video.title.length());
        }
        if (title != null) {
            title.setText(getResources().getString(R.string.activity_recore_dialog_title));
        }
        if (!editDialog.isShowing()) {
            editDialog.show();
        }
    }

    final void resetState() {
        // Zeroed before the refreshes so the bar shrinks to zero width and the hint returns to the
        // under-minimum text.
        recordedDuration = 0;
        updateProgressWidth();
        updateHint();
        setVisibility(GONE);
        // The views exist only after a recording video was bound, so the record button is only
        // hidden then.
        if (progressView != null && messageView != null) {
            progressView.setVisibility(GONE);
            messageView.setVisibility(GONE);
            if (controller.getRecordButton() != null) {
                controller.getRecordButton().setVisibility(GONE);
            }
        }
    }

    final void setMsgText(CharSequence msg) {
        if (messageView != null) {
            // Skips setText when the text equals the last one, using the CharSequence's own
            // equals.
            if (!message.equals(msg)) {
                message = msg;
                messageView.setText(msg);
            }
        }
    }

    @Override
    public void hideRecord() {
        // While recording or while either dialog is showing, the strip is left as it is.
        if (!recording && (editDialog == null || !editDialog.isShowing())
                && (shareDialog == null || !shareDialog.isShowing())) {
            resetState();
        }
    }

    @Override
    public void showRecord(long position) {
        // The position is not used; the strip shows only when enabled and the video's source is 1.
        if (visibleFlag && video != null && video.source == 1) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindVideo(VideoPlay video) {
        this.video = video;
        if (video != null) {
            // Short videos and other sources fall through to the else branch and get no strip.
            if (video.source == 1 && !video.isShortVideo) {
                if (!visibleFlag) {
                    setVisibility(GONE);
                }
                // The layout is inflated and the button listener attached only once; later binds
                // reuse them.
                if (recordLayout == null) {
                    inflater = LayoutInflater.from(getContext());
                    recordLayout = inflater.inflate(R.layout.component_record, this, false);
                    progressView = recordLayout.findViewById(R.id.progress_record);
                    messageView = (TextView) recordLayout.findViewById(R.id.tv_msg);
                    addView(recordLayout);
                    // The controller must already be set here.
                    View btnRecord = controller.getRecordButton();
                    if (btnRecord != null) {
                        btnRecord.setOnTouchListener(new RecordTouchListener(this));
                    }
                } else if (recordLayout.getParent() == null) {
                    addView(recordLayout);
                }
            } else {
                // Drops the strip but keeps recordLayout, so a later recording video re-adds it
                // through the branch above.
                removeAllViews();
                setVisibility(GONE);
            }
        }
    }

    @Override
    public void setRecordVisible(boolean visible) {
        visibleFlag = visible;
        // Showing also needs a bound video whose source is 1; otherwise it stays hidden.
        if (visible) {
            if (video != null && video.source == 1) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void setController(MediaController controller) {
        // Any other controller type throws ClassCastException immediately.
        if (controller instanceof RecordController) {
            this.controller = (RecordController) controller;
        } else {
            throw new ClassCastException(controller + " is not " + RecordController.class + " instance");
        }
    }
}
