/*
 * Serializable holder for a skin entry, with string details from a listing, a local file name and
 * path, and an int status. Equality uses only id.
 */
package com.evtalor.threebears.model.resp;

import java.io.Serializable;

public class RespSkin implements Serializable {

    public static final String DEFAULT_ID = "-1";
    /**
     * Each status code is derived from the one before it: NO_USE is 1, NO_DOWN is 1+1=2 and
     * USE_ING is 2+3=5, so the values are not consecutive.
     */
    public static final int STATUS_NO_USE = 1;
    public static final int STATUS_NO_DOWN = STATUS_NO_USE + 1;
    public static final int STATUS_USE_ING = STATUS_NO_DOWN + 3;

    public String id;
    public String image;
    public String title;
    public String content;
    public String size;
    public String platform;
    public String create_time;
    public String url;

    public String fileName;
    public String filePath;

    /**
     * Defaults to 0, which matches none of the STATUS constants until it is set.
     */
    public int status;

    @Override
    public String toString() {
        return "RespSkin{" +
                "id='" + id + '\'' +
                ", image='" + image + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", size='" + size + '\'' +
                ", platform='" + platform + '\'' +
                ", create_time='" + create_time + '\'' +
                ", url='" + url + '\'' +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", status=" + status +
                '}';
    }

    /**
     * Compares by id alone and handles null, so two skins that both have a null id are equal, and
     * differences in status or file path are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RespSkin respSkin = (RespSkin) o;

        return id != null ? id.equals(respSkin.id) : respSkin.id == null;

    }
}
