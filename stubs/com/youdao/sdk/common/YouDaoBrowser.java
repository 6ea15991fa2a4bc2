// Stand-in for the youdao ad SDK's in-app ad browser activity (com.youdao.sdk.common), which no
// package registry serves: the activity the browser's clients (com.youdao.sdk.other) cast their
// context to, and the sniffer script it runs on each landing page (fetched from the ad's tracking
// url and kept in the SDK's preferences).
package com.youdao.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.youdao.sdk.nativeads.NativeResponse;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class YouDaoBrowser extends Activity {

    private static final String PREFS_NAME = "youdao_browser";
    private static final String KEY_SNIFFER_JS = "sniffer_js";

    /** The sniffer script kept by putSnifferJs, or null. */
    public static String getSnifferJs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_SNIFFER_JS, null);
    }

    public static void putSnifferJs(Context context, String snifferJs) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_SNIFFER_JS, snifferJs)
                .apply();
    }

    /**
     * The url the sniffer script of this ad is fetched from. The stand-in has no ad server, so an ad
     * has none and this is null (the request builder then refuses it).
     */
    public static String getTrackUrl(NativeResponse response, Context context) {
        return null;
    }

    /** Told the outcome of a sniffer request. */
    public interface SnifferListener {
        void onSnifferLoaded(String sniffer);

        void onFailure();
    }

    /** Runs a sniffer request and hands the response body to the listener. */
    public static class SnifferRequestHandler extends AsyncTask<HttpUriRequest, Void, String> {

        private final SnifferListener listener;

        public SnifferRequestHandler(SnifferListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(HttpUriRequest... requests) {
            if (requests == null || requests.length == 0 || requests[0] == null) {
                return null;
            }
            try {
                HttpResponse response = new DefaultHttpClient().execute(requests[0]);
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || response.getEntity() == null) {
                    return null;
                }
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String sniffer) {
            if (sniffer == null) {
                listener.onFailure();
            } else {
                listener.onSnifferLoaded(sniffer);
            }
        }
    }
}
