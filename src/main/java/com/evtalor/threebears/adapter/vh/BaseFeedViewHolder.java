/*
 * Common base for feed holders. bind stores the context, the record and its info so subclasses can
 * reach them later; subclasses override bind and call super first.
 */
package com.evtalor.threebears.adapter.vh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.model.resp.RecordItem;
import com.evtalor.threebears.model.resp.VideoInfo;

public abstract class BaseFeedViewHolder extends BaseViewHolder {
    protected RecordItem item;
    protected VideoInfo article;
    /**
     * Holds the runtime subclass name, such as ImgsViewHolder, not BaseFeedViewHolder.
     */
    protected String simpleName = getClass().getSimpleName();
    protected Context context;
    public BaseFeedViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(LayoutInflater inflater, Context context, RecordItem item) {
        this.context = context;
        this.item = item;
        this.article = item.getInfo();
    }
}
