/*
 * Records one recently played video: its id, title, image, duration, last playback position and
 * whether it was downloaded.
 */
package com.evtalor.threebears.model;

public class RecentPlayHistory {
    public String vId;
    public String vTitle;
    public String vImage;
    public String vDuration;
    /**
     * Numeric last position; vLastPosStr is a separate String field and is not derived from this
     * value within this class.
     */
    public long vLastPos;
    public String vLastPosStr;
    public boolean vIsDownloaded;

    /**
     * Lists every field, quoting the strings and leaving the long and boolean unquoted.
     */
    @Override
    public String toString() {
        return "RecentPlayHistory{" +
                "vId='" + vId + '\'' +
                ", vTitle='" + vTitle + '\'' +
                ", vImage='" + vImage + '\'' +
                ", vDuration='" + vDuration + '\'' +
                ", vLastPos=" + vLastPos +
                ", vLastPosStr='" + vLastPosStr + '\'' +
                ", vIsDownloaded=" + vIsDownloaded +
                '}';
    }
}
