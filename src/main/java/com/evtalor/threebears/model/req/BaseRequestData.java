/*
 * Base for the request types that extend it. getUrl builds the endpoint URL from the base URL,
 * module and api. It then serializes the subclass's public fields as data inside a wrapper that
 * also carries platform, app version and channel, and stores that JSON in the request params under
 * one key. Subclasses only declare fields and pass module and api names.
 */
package com.evtalor.threebears.model.req;

import android.text.TextUtils;

import com.evtalor.framework.Framework;
import com.evtalor.framework.model.RequestData;
import com.evtalor.framework.system.SystemManager;
import com.evtalor.framework.util.FrameworkUtils;
import com.evtalor.threebears.system.ApiSystem;
import com.evtalor.threebears.system.ChannelSystem;
import com.google.gson.Gson;

public class BaseRequestData extends RequestData {

    /**
     * Transient, so Gson leaves these out when this object is serialized as data.
     */
    private transient String mBaseUrl;
    private transient String mModule;
    private transient String mApi;
    /**
     * Key under which the JSON wrapper is stored; it must be changed before getUrl runs to take
     * effect.
     */
    private transient String mUrlParamsFlag = "params";


    public BaseRequestData(String module, String api) {
        this(null, module, api);
    }

    public BaseRequestData(String baseUrl, String module, String api) {
        super();
        mBaseUrl = baseUrl;
        mModule = module;
        mApi = api;
        setLogFlag(mApi);
    }


    /**
     * Rebuilds the URL and params from the current field values on every getUrl call, so fields
     * set after construction are still included.
     */
    private RequestData build() {
        constructorUrl(mBaseUrl, mModule, mApi);
        // Channel 2 takes precedence; channel 0 is the fallback when it is empty
        String uc = SystemManager.getInstance().getSystem(ChannelSystem.class).getChannel(2);
        uc = TextUtils.isEmpty(uc) ? SystemManager.getInstance().getSystem(ChannelSystem.class).getChannel(0) : uc;
        InterRequestParams params = new InterRequestParams();
        params.data = this;
        params.platform = "android";
        params.version = FrameworkUtils.getVersionName(Framework.appContext);
        params.uc = uc;
        Gson gson = new Gson();
        // A default Gson omits null fields, so request fields left unset are absent from data
        // rather than sent as null.
        getRequestParams().put(mUrlParamsFlag, gson.toJson(params, InterRequestParams.class));
        return this;
    }


    private void constructorUrl(String baseUrl, String module, String api) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = SystemManager.getInstance().getSystem(ApiSystem.class).baseUrl;
        }
        // No separator is added after the base: base "B/" with module User and api albumAdd gives
        // "B/User/albumAdd", so the base must end with its own slash.
        String url = baseUrl + module + "/" + api;
        setUrl(url);
    }


    @Override
    public String getUrl() {
        build();
        return super.getUrl();
    }

    public void setUrlParamsFlag(String urlParamsFlag) {
        mUrlParamsFlag = urlParamsFlag;
    }

    public class InterRequestParams {

        public String platform;
        public String uc;
        public String version;
        public Object data;
    }
}
