// Stand-in for the youdao ad SDK's native ad browser activity (com.youdao.sdk.common), which no
// package registry serves: the activity whose progress NativeBrowserChromeClient sets, and the prompt
// it shows before an ad's app is downloaded (its buttons are OpenClickListener and
// CancelClickListener in com.youdao.sdk.other).
package com.youdao.sdk.common;

import android.app.Activity;
import android.content.Context;

import com.youdao.sdk.other.ActionDispatcher;

public class YouDaoNativeBrowser extends Activity {

    /** Asks whether to download the app of an ad: the context it is shown in and the download it asks about. */
    public static class DownloadPrompt {

        private final Context context;
        private final ActionDispatcher.DownloadTask target;

        public DownloadPrompt(Context context, ActionDispatcher.DownloadTask target) {
            this.context = context;
            this.target = target;
        }

        public static Context getContext(DownloadPrompt prompt) {
            return prompt.context;
        }

        public static ActionDispatcher.DownloadTask getTarget(DownloadPrompt prompt) {
            return prompt.target;
        }
    }
}
