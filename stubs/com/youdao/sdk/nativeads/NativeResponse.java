// Stand-in for the youdao ad SDK's native ad (com.youdao.sdk.nativeads), which no package registry
// serves: one ad as the project's code reads it. There is no ad server behind the stand-in; whoever
// makes a response gives it its texts, its extra values and its download settings.
package com.youdao.sdk.nativeads;

import com.youdao.sdk.other.DownloadConfig;

import java.util.HashMap;
import java.util.Map;

public class NativeResponse {

    private final String title;
    private final String brief;
    private final String description;
    private final String logoUrl;
    private final String source;
    private final Map<String, Object> extras;
    private final DownloadConfig downloadConfig;

    public NativeResponse(String title, String brief, String description, String logoUrl, String source,
                          Map<String, Object> extras, DownloadConfig downloadConfig) {
        this.title = title;
        this.brief = brief;
        this.description = description;
        this.logoUrl = logoUrl;
        this.source = source;
        this.extras = extras == null ? new HashMap<String, Object>() : extras;
        this.downloadConfig = downloadConfig;
    }

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getSource() {
        return source;
    }

    /** The extra value under key (e.g. "packageName", "packageVersion", "appName"), or null. */
    public Object getExtra(String key) {
        return extras.get(key);
    }

    public DownloadConfig getDownloadConfig() {
        return downloadConfig;
    }
}
