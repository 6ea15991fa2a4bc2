/*
 * Records an impression for a native response: it sends the response's tracking request
 * asynchronously and starts a browse tracker built from the response's texts and source. A
 * successful tracking reply is stored through SnifferCallback as the sniffer script, which the
 * browser injects later. release() submits the tracker, so it should follow track().
 */
package com.youdao.sdk.other;

import android.content.Context;

import com.youdao.sdk.common.BrowseTracker;
import com.youdao.sdk.common.YouDaoBrowser;
import com.youdao.sdk.nativeads.NativeResponse;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class ImpressionTracker{

    BrowseTracker tracker;
    /**
     * Each call replaces the tracker, and only the latest one is returned or submitted.
     */
    public void track(NativeResponse response, Context context) {


        sendTrackingRequest(context, response);

        String title = response.getTitle();
        String brief = response.getBrief();
        String desc = response.getDescription();
        String logo = response.getLogoUrl();
        String source = response.getSource();
        tracker = new BrowseTracker(title,brief,desc,logo,source,context);
        tracker.setCreateTime(System.currentTimeMillis());


    }

    public BrowseTracker getTracker(){
        return tracker;
    }

    public void release() {
        if(tracker!=null){
            tracker.submit();
        }
    }

    /**
     * If the track URL fails to build, this returns without sending a request or calling back. If
     * the async task fails to start, the listener's onFailure is called, which does nothing.
     */
    void sendTrackingRequest(Context context, final NativeResponse NativeResponse) {
        YouDaoBrowser.SnifferListener sniffer = new SnifferCallback(context);
        HttpGet httpGet;
        try {
            String url = YouDaoBrowser.getTrackUrl(NativeResponse, context);
            httpGet = UrlRequestBuilder.buildGet(url, context);
        } catch (IllegalArgumentException ex) {

            return;
        }
        try {
            AsyncTasks.execute(new YouDaoBrowser.SnifferRequestHandler(sniffer), new HttpUriRequest[]{httpGet});
        } catch (Exception e) {
            sniffer.onFailure();
        }
    }

    static class SnifferCallback implements YouDaoBrowser.SnifferListener{

        Context context;

        SnifferCallback(Context context){
            this.context = context;
        }

        @Override
        public void onSnifferLoaded(String sniffer){


            YouDaoBrowser.putSnifferJs(context, sniffer);
        }

        @Override
        public void onFailure(){

        }
    }
}
