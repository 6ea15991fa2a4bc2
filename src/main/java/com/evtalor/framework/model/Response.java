/*
 * Generic envelope for a decoded reply: status code, message (read from the JSON key "message"),
 * typed payload and time, plus two fields set locally.
 */
package com.evtalor.framework.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"WeakerAccess", "FieldCanBeLocal", "unused"})
public class Response<T> {
    public int code;
    @SerializedName("message")
    public String msg;
    public T data;
    public long time;
    // @Expose only takes effect in a Gson built with excludeFieldsWithoutExposeAnnotation; under
    // that setting these two fields are neither read nor written.
    @Expose(deserialize = false, serialize = false)
    public boolean fromCache;
    @Expose(deserialize = false, serialize = false)
    public String reqUrl;

    @Override
    public String toString() {
        return "Response{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                ", time=" + time +
                ", fromCache=" + fromCache +
                ", reqUrl='" + reqUrl + '\'' +
                '}';
    }

}
