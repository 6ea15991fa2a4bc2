/*
 * Request callback that fills a container with the preset danmaku phrases returned by the server.
 * Each phrase becomes an inflated text view, and clicking one sends that phrase through the bottom
 * bar.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.resp.RespPresetBarrage;

import java.util.List;

/**
 * 填充常用弹幕，点击一条直接发送
 */
public class PresetBarrageCallback extends BaseRequestCallback<List<RespPresetBarrage>> {
    private final ComponentBottom bottom;
    private final ViewGroup container;

    public PresetBarrageCallback(ComponentBottom bottom, ViewGroup container) {
        this.bottom = bottom;
        this.container = container;
    }

    @Override
    public void onSuccess(List<RespPresetBarrage> result, ResponseError error) {
        // The base callback runs first, before any view is added.
        super.onSuccess(result, error);
        // A null result leaves the container unchanged.
        if (result == null) {
            return;
        }
        for (int index = 0; index < result.size(); index++) {
            final RespPresetBarrage item = result.get(index);
            // The view is inflated with the container as its parent for layout parameters but is
            // not attached, because addView attaches it next.
            TextView word = (TextView) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.item_danmu_word_view, container, false);
            word.setText(item.content);
            container.addView(word);
            // Only the last word has its compound drawables removed.
            if (index == result.size() - 1) {
                word.setCompoundDrawables(null, null, null, null);
            }
            // Each listener captures its own final item, so a click sends the phrase of the word
            // that was clicked.
            word.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottom.sendDanmaku(item.content);
                }
            });
        }
    }
}
