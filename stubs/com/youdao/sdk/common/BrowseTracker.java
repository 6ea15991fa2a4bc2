// Stand-in for the youdao ad SDK's browse tracker (com.youdao.sdk.common), which no package registry
// serves: it records how one ad's landing page was browsed (when the ad was shown, when pages started
// and finished, the last url). There is no ad report server behind the stand-in, so submit writes
// the record to the log.
package com.youdao.sdk.common;

import android.content.Context;

import com.youdao.sdk.other.Log2;

public class BrowseTracker {

    private final String title;
    private final String brief;
    private final String description;
    private final String logoUrl;
    private final String source;
    private final Context context;

    private String url;
    private long createTime;
    private long pageStartTime;
    private long firstFinishTime;
    private long lastUpdateTime;

    public BrowseTracker(String title, String brief, String description, String logoUrl, String source,
                         Context context) {
        this.title = title;
        this.brief = brief;
        this.description = description;
        this.logoUrl = logoUrl;
        this.source = source;
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setPageStartTime(long pageStartTime) {
        this.pageStartTime = pageStartTime;
    }

    public void setFirstFinishTime(long firstFinishTime) {
        this.firstFinishTime = firstFinishTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void submit() {
        Log2.info("browse: title=" + title + " brief=" + brief + " description=" + description
                + " logo=" + logoUrl + " source=" + source + " url=" + url
                + " created=" + createTime + " pageStart=" + pageStartTime
                + " firstFinish=" + firstFinishTime + " lastUpdate=" + lastUpdateTime);
    }
}
