/*
 * Holds a parse result: headers, title, thumbnail, a type string and a list of ParseStreamInfo
 * streams, read through getters. Several getters share a field: getCustomUrl and getCodec both
 * return C, getKeyStart and getTimeStart both return ts, getKeyEnd and getTimeEnd both return te,
 * and getHeader and getHeaders both return HEADER. Fields without getters, such as source, url, U
 * and th, are visible only through toString.
 */
package com.evtalor.threebears.model.resp;

import java.util.List;
import java.util.Map;

public class ParseResult {

    private String source;

    private String url;
    private String title; // 标题
    private String format;
    private String formatList;
    private String formatCodeList;
    private Map<String, String> HEADER;
    private String thumb; // 预览图
    private String total_duration;
    private String TYPE;
    private String C;
    private List<ParseStreamInfo> V;
    private String U;
    private String ts;
    private String te;
    /**
     * Public constants holding the literal strings "DIRECT" and "CUSTOM", and getCustomUrl is
     * documented for the CUSTOM case.
     */
    public static final String DIRECT = "DIRECT";
    public static final String CUSTOM = "CUSTOM";
    private String th;

    /**
     * Returns the stored map itself, so any change a caller makes to it shows up in this result.
     */
    public Map<String, String> getHeader() {
        return HEADER;
    }

    public Map<String, String> getHeaders() {
        return HEADER;
    }

    /**
     * For a CUSTOM result, the url to request next.
     */
    public String getCustomUrl() {
        return C;
    }

    /**
     * The text just before the key in the custom page.
     */
    public String getKeyStart() {
        return ts;
    }

    /**
     * The text just after the key in the custom page.
     */
    public String getKeyEnd() {
        return te;
    }

    public String getTimeStart() {
        return ts;
    }

    public String getTimeEnd() {
        return te;
    }

    public String getType() {
        return TYPE;
    }

    public String getCodec() {
        return C;
    }

    public List<ParseStreamInfo> getStreams() {
        return V;
    }

    /**
     * Lists every field, including those without getters. String values are wrapped in single
     * quotes, while the header map and stream list print in their own toString form.
     */
    @Override
    public String toString() {
        return "RespParseIos{" +
                "source='" + source + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", format='" + format + '\'' +
                ", formatList='" + formatList + '\'' +
                ", formatCodeList='" + formatCodeList + '\'' +
                ", HEADER=" + HEADER +
                ", thumb='" + thumb + '\'' +
                ", total_duration='" + total_duration + '\'' +
                ", TYPE='" + TYPE + '\'' +
                ", C='" + C + '\'' +
                ", V=" + V +
                ", U='" + U + '\'' +
                ", ts='" + ts + '\'' +
                ", te='" + te + '\'' +
                ", th='" + th + '\'' +
                '}';
    }

    /**
     * Static nested, so streams exist without an outer ParseResult. Both getCodec and getKeyUrl
     * return C, and duration and FSIZE appear only in toString.
     */
    public static class ParseStreamInfo {
        private String U;
        private String duration;
        private String C;
        private String FSIZE;

        public String getCodec() {
            return C;
        }

        /**
         * The url of the page holding the key.
         */
        public String getKeyUrl() {
            return C;
        }

        public String getUrl() {
            return U;
        }

        @Override
        public String toString() {
            return "VClass{" +
                    "U='" + U + '\'' +
                    ", duration='" + duration + '\'' +
                    ", C='" + C + '\'' +
                    ", FSIZE='" + FSIZE + '\'' +
                    '}';
        }
    }

}
