/*
 * Declares the GIF record component: it is bound to a controller and a video, shows or hides its
 * record control, is shown at a position, and reports whether recording is running.
 */
package com.evtalor.threebears.view.mediaplayer.interfaces;

import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.player.MediaController;

/**
 * 播放器Gif录制组件，由 {@link com.evtalor.threebears.view.mediaplayer.views.ComponentRecord} 实现
 */
public interface RecordView {
    /**
     * 控制器须实现 RecordController
     */
    void setController(MediaController controller);

    void bindVideo(VideoPlay video);

    void setRecordVisible(boolean visible);

    void showRecord(long position);

    void hideRecord();

    boolean isRecording();
}
