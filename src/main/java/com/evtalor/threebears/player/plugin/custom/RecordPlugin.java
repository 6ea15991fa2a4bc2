/*
 * Keeps a RecentPlayHistory for the playing video through HistoryManager so playback can resume
 * where it stopped. onVideoReady saves the previous video's position, then loads the current
 * video's record or creates and saves a fresh one. onFirstStart marks playback as started and,
 * when the saved position is far enough in, seeks there and shows a tip that hides itself after
 * five seconds. onPause, onStop, onRelease and onRecord write the current position back, the first
 * three only once playback has started, so a video that was loaded but never played keeps its
 * stored position.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.DebugLog;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.model.RecentPlayHistory;
import com.evtalor.threebears.player.plugin.BasePlugin;
import com.evtalor.threebears.system.HistoryManager;

/**
 * 播放记录插件
 */
public class RecordPlugin extends BasePlugin {

    private static final String TAG = RecordPlugin.class.getSimpleName();

    private TextView recordCloseText;
    private TextView recordTipsText;
    private TextView recordSeekText;

    /**
     * Record of the current video; null after onRelease.
     */
    private RecentPlayHistory historyRecord;
    /**
     * Created with the constructing thread's Looper; used only to post and cancel hideTipRunnable.
     */
    private Handler hideHandler = new Handler();
    /**
     * Set by onFirstStart and cleared by onVideoReady and onRelease; it gates the position saves.
     */
    private boolean isPlaybackStarted;

    @Override
    public void createView() {
        view = LayoutInflater.from(context).inflate(R.layout.media_plugin_record, null);
        view.setVisibility(View.GONE);
        recordCloseText = (TextView) view.findViewById(R.id.media_record_close);
        recordTipsText = (TextView) view.findViewById(R.id.media_record_tips);
        recordSeekText = (TextView) view.findViewById(R.id.media_record_seek);
        recordCloseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending auto-hide so it cannot fire after the tip was closed by
                // hand.
                hideHandler.removeCallbacks(hideTipRunnable);
                view.setVisibility(View.GONE);
                player.setRecordTipShowing(false);
            }
        });
        recordSeekText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHandler.removeCallbacks(hideTipRunnable);
                // Restarts from the beginning instead of the resumed position; onRecord then
                // stores whatever position the player now reports.
                player.seekTo(0L);
                view.setVisibility(View.GONE);
                player.setRecordTipShowing(false);
                onRecord();
            }
        });
    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // No save while getPlayStatus() is 5.
        if (historyRecord != null && (isPlaybackStarted) && player.getPlayStatus() != 5) {
            historyRecord.vLastPos = player.getCurrentPosition();
            historyRecord.vLastPosStr = formatTime(player.getCurrentPosition());
            ServiceLocator.getInstance().getService(HistoryManager.class).saveHistory(historyRecord);
        }
        // Reset so the next video starts with no record and no started flag.
        isPlaybackStarted = false;
        historyRecord = null;
        hideHandler.removeCallbacks(hideTipRunnable);
        player.setRecordTipShowing(false);
        view.setVisibility(View.GONE);
    }

    @Override
    public void onVideoReady() {
        // When a new video replaces one that has a record and had started playing, the previous
        // video's position is saved before the fields are reset.
        if (currentVideo != null && historyRecord != null && isPlaybackStarted) {
            DebugLog.log(TAG, "onSetVideoBean: before %s", currentVideo.videoId);
            saveRecordPosition();
        }
        super.onVideoReady();
        isPlaybackStarted = false;
        Logger2.log(TAG, "onSetVideoBean(),vid=" + currentVideo.videoId);
        // With history disabled, no record is loaded or created.
        if (!currentVideo.historyDisabled) {
            historyRecord = ServiceLocator.getInstance().getService(HistoryManager.class).getHistory(currentVideo.videoId);
            if (historyRecord == null) {
                Logger2.log(TAG, "onSetVideoBean,create recent history");
                // A new record starts at position 0 and is saved at once; vDuration stays empty if
                // the duration is not known yet, and onFirstStart or saveRecordPosition fills it
                // later.
                historyRecord = new RecentPlayHistory();
                historyRecord.vId = currentVideo.videoId;
                historyRecord.vTitle = currentVideo.title;
                if (player.getDuration() > 0L) {
                    historyRecord.vDuration = formatTime(player.getDuration());
                }
                historyRecord.vImage = currentVideo.coverImage;
                historyRecord.vLastPos = 0L;
                historyRecord.vLastPosStr = "00:00";
                ServiceLocator.getInstance().getService(HistoryManager.class).saveHistory(historyRecord);
            }
        }
    }

    @Override
    public void onFirstStart() {
        Logger2.log(TAG, "onFirstStart()");
        isPlaybackStarted = true;
        if (!currentVideo.historyDisabled && historyRecord != null) {
            Logger2.log(TAG, "onFirstPlay, pos=" + historyRecord.vLastPos);
            // offer to resume only past the first 10s and when not within 20s of the end
            if (historyRecord.vLastPos > 10000L &&
                    (Math.abs(player.getDuration() - historyRecord.vLastPos) > 20000L)) {
                // E.g. a saved 65000 ms in a 600000 ms video: 65000 > 10000 and the gap 535000 >
                // 20000, so the tip shows and playback seeks; a saved 590000 leaves a gap of
                // 10000, so no resume is offered.
                Logger2.log(TAG, "record time " + historyRecord.vLastPosStr);
                recordTipsText.setText(String.format(context.getString(R.string.player_record_tips), historyRecord.vLastPosStr));
                view.setVisibility(View.VISIBLE);
                player.setRecordTipShowing(true);
                // The tip hides itself after 5000 ms unless a button handler removes the runnable
                // first.
                hideHandler.postDelayed(hideTipRunnable, 5000L);
                player.seekTo(historyRecord.vLastPos);
            }
            // Fills in a duration that was unknown when the record was created.
            if (TextUtils.isEmpty(historyRecord.vDuration) && player.getDuration() > 0L) {
                historyRecord.vDuration = formatTime(player.getDuration());
                ServiceLocator.getInstance().getService(HistoryManager.class).saveHistory(historyRecord);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (historyRecord != null && isPlaybackStarted) {
            Logger2.log(TAG, "onPause(),last pos=" + player.getCurrentPosition());
            // Unlike onStop, this path also fills a missing duration and does not check
            // getPlayStatus().
            saveRecordPosition();
        }
    }

    /**
     * Overwrites the position and its formatted text, then saves; historyRecord must be non-null.
     */
    private void saveRecordPosition() {
        historyRecord.vLastPos = player.getCurrentPosition();
        historyRecord.vLastPosStr = formatTime(player.getCurrentPosition());
        if (TextUtils.isEmpty(historyRecord.vDuration) && player.getDuration() > 0L) {
            historyRecord.vDuration = formatTime(player.getDuration());
        }
        ServiceLocator.getInstance().getService(HistoryManager.class).saveHistory(historyRecord);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same save as in onRelease, without filling a missing duration.
        if (historyRecord != null && isPlaybackStarted && player.getPlayStatus() != 5) {
            historyRecord.vLastPos = player.getCurrentPosition();
            historyRecord.vLastPosStr = formatTime(player.getCurrentPosition());
            ServiceLocator.getInstance().getService(HistoryManager.class).saveHistory(historyRecord);
        }
    }

    @Override
    public void onRecord() {
        super.onRecord();
        // Saves whenever a record exists, even before playback has started.
        if (historyRecord != null) {
            Logger2.log(TAG, "onRecord(),last pos=" + player.getCurrentPosition());
            historyRecord.vLastPos = player.getCurrentPosition();
            historyRecord.vLastPosStr = formatTime(player.getCurrentPosition());
            ServiceLocator.getInstance().getService(HistoryManager.class).saveHistory(historyRecord);
        }
    }

    /**
     * Shared by the delayed auto-hide and by both button handlers, which cancel it with
     * removeCallbacks.
     */
    private Runnable hideTipRunnable = new Runnable() {
        public void run() {
            player.setRecordTipShowing(false);
            view.setVisibility(View.GONE);
        }
    };
}
