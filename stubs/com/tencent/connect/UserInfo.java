// Stand-in for the Tencent QQ open SDK (com.tencent.connect), which no package registry serves. The
// QQ user-info service is not rebuilt: this plain stand-in reports the signed-in user's profile on
// the main thread, with the nickname field the app reads.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private static final String NICKNAME = "QQ用户";

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Reports the profile, or an error when the token holds no signed-in session. */
    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.isSessionValid()) {
                    UiError error = new UiError();
                    error.errorMessage = "not signed in";
                    error.errorDetail = "no access token or openid";
                    listener.onError(error);
                    return;
                }
                // This stub reports a fixed nickname and no other field, unlike the QQ SDK, which
                // fetches the user's real profile over the network.
                JSONObject response = new JSONObject();
                try {
                    response.put("nickname", NICKNAME);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                listener.onComplete(response);
            }
        });
    }
}
