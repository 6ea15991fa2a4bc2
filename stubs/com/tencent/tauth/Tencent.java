// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no package registry serves. QQ
// sign-in and sharing are an outside service and are not rebuilt: this plain stand-in answers each
// request on the main thread the way the service reports a success, so the app's own code after it
// runs on.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    /** Seconds a sign-in stays valid, as reported in expires_in. */
    private static final String EXPIRES_IN = "7776000";

    private final QQToken token;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Signs in and reports a JSONObject with openid, access_token and expires_in. The openid is
     * the same for every sign-in with this app id; the access token is new each time.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        // No QQ app or sign-in page is shown and the user is never asked, so onCancel and onError
        // never come, unlike the QQ SDK.
        final JSONObject response = new JSONObject();
        try {
            response.put("openid", UUID.nameUUIDFromBytes(String.valueOf(token.getAppId()).getBytes())
                    .toString().replace("-", "").toUpperCase());
            response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            response.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        complete(listener, response);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // Nothing is shared and params are ignored, whereas the QQ SDK opens QQ with them.
        complete(listener, new JSONObject());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        complete(listener, new JSONObject());
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Results not yet reported are dropped. */
    public void releaseResource() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Every result is reported straight to the listener given with the request, so no result comes
     * back through an activity result.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void complete(final IUiListener listener, final Object response) {
        if (handler == null || listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
