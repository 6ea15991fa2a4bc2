/*
 * Queues outgoing requests until a server-issued salt is available, then hands them to
 * HttpService, and signs parameter strings with that salt. onInit loads the last saved salt or a
 * default from Keys. Each addRequest queues the request and calls notifySignOverdue, which, from
 * state 2, clears the salt and runs refreshSign on a TaskExecutor thread. refreshSign posts to
 * Base/saltCode and then either stores the new salt and releases the queue through
 * executeWaitRequests, or fails the queue through failWaitRequests. Both drains run on the
 * handler's thread, and signState is the shared gate between these paths.
 */
package com.evtalor.threebears.system;

import android.os.Handler;
import android.text.TextUtils;

import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.framework.model.ResponseInfo;
import com.evtalor.framework.system.callback.RequestCallback;
import com.evtalor.framework.other.HttpClientManager;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.callback.ResponseCallback;
import com.evtalor.framework.system.http.HttpRequestQueue;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.system.http.PendingRequest;
import com.evtalor.framework.task.BaseTask;
import com.evtalor.framework.task.TaskExecutor;
import com.evtalor.framework.util.CryptoUtils;
import com.evtalor.framework.util.DebugLog;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.Keys;
import com.evtalor.threebears.util.AppUtils;
import com.google.gson.JsonObject;

import java.util.LinkedList;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpSignSystem extends FrameworkComponent implements HttpRequestQueue {

    /**
     * Requests parked by addRequest, in arrival order; drained from the front on the handler's
     * thread by executeWaitRequests or failWaitRequests, and searched by removeRequest.
     */
    private LinkedList<PendingRequest> waitList;
    // 0 未初始化，2 签名可用，4 正在获取新的签名
    private int signState = 0;
    /**
     * Current salt, appended after the params in sign(). It is null between notifySignOverdue and
     * a successful refreshSign, and stays null when a fetch fails.
     */
    private String sign;

    private static final String encryptKey = Keys.encryptKey;
    private String tag = "SystemHttpSign";
    /**
     * Created without a Looper argument, so it posts to the thread that constructs this object;
     * both queue drains run there, off the TaskExecutor thread that fetches the salt.
     */
    private Handler handler = new Handler();

    @Override
    protected void onInit() {
        super.onInit();
        waitList = new LinkedList<>();
        String loadSign = getSystem(SearchHistoryManager.class).getString(
                "http_sign"
                , null);
        if (!TextUtils.isEmpty(loadSign)) {
            sign = loadSign;
        } else {
            sign = Keys.defaultSignKey;
        }
        // The state must be 2 before the check below, because notifySignOverdue does nothing in
        // any other state.
        signState = 2;

        // Only reached when nothing was saved and the default is null; then a fetch starts at
        // once.
        if (sign == null) {
            notifySignOverdue();
        }
        Logger2.d(tag, "init: " + (sign != null));
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (waitList != null) {
            waitList.clear();
        }
        waitList = null;

        if (handler != null) {
            // Drops drain runnables that have not run yet; they read waitList, which is null after
            // this method.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

    }

    @Override
    public <T> void addRequest(Object tag, RequestCallback callback, ResponseCallback<T> resultCallback) {
        PendingRequest<T> request = new PendingRequest<>(tag, callback, resultCallback);
        waitList.addLast(request);
        DebugLog.d(this.tag, "addRequest: %s ,%s", request, Thread.currentThread());
        // Every queued request asks for a new salt. If a fetch is already running (state 4), this
        // does nothing, so the request simply waits. It leaves the queue when a fetch ends: sent
        // once a salt arrives, failed otherwise.
        notifySignOverdue();
    }

    @Override
    public void removeRequest(Object tag) {
        if (tag != null) {
            // Matching is by hashCode only, so any queued request whose tag has the same hash is
            // removed; a null tag removes nothing.
            int tagHashCode = tag.hashCode();
            for (int i = 0; i < waitList.size(); i++) {
                PendingRequest request = waitList.get(i);
                if (request.getTag() != null && request.getTag().hashCode() == tagHashCode) {
                    waitList.remove(request);
                    // Steps back because removal shifts the following elements down one place;
                    // without it the next request would be skipped.
                    i--;
                    DebugLog.d(this.tag, "removeRequest: %s %s", request, waitList.size());
                }
            }
        }
    }

    public String sign(String params) {
        String res = null;
        // Outside state 2, or while the salt is null (for example during a fetch started by
        // addRequest), this returns null, so callers must handle a missing signature. The encoded
        // input is the derived key, then params, then the salt.
        if (signState == 2 && sign != null) {
            res = CryptoUtils.encode(buildSignKey() + params + sign);
        }
        return res;
    }

    public synchronized void notifySignOverdue() {
        // The check and the switch to 4 happen under this object's lock, so concurrent callers see
        // 4 and return, and at most one fetch task is started from here at a time.
        if (signState == 2) {
            sign = null;
            signState = 4;

            DebugLog.d(tag, "notifySignOverdue ");
            TaskExecutor.getInstance().execute(new BaseTask() {
                @Override
                public void run() {
                    DebugLog.d(tag, "run: notifySignOverdue checkSign " + Thread.currentThread());
                    signState = 4;
                    refreshSign();
                }
            });
        }
    }

    private void refreshSign() {
        try {
            // Runs on the TaskExecutor thread and blocks on the network call below. The user value
            // at index 2 is sent as uc, with index 0 as the fallback when it is empty.
            String uc = ServiceLocator.getInstance().getSystem(SearchHistoryManager.class).getUserValue(2);
            if(TextUtils.isEmpty(uc)) {
                uc = ServiceLocator.getInstance().getSystem(SearchHistoryManager.class).getUserValue(0);
            }
            JsonObject param = new JsonObject();
            param.addProperty("uc", uc);
            param.addProperty("version", ToastUtils.getVersionName(context));
            param.addProperty("platform", "android");
            param.add("data", new JsonObject());

            String url = AppUtils.getApiUrl("Base", "saltCode");

            FormBody.Builder builder = new FormBody.Builder();

            DebugLog.d(tag, "saltCode req=: " + url);

            // The whole JSON object travels in a single form field named params.
            builder.add("params", param.toString());
            FormBody body = builder.build();
            Request request = new Request.Builder().url(url).post(body).build();

            Response response = HttpClientManager.getInstance().httpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                String resStr = response.body().string();
                DebugLog.d(tag, "saltCode: resp " + Thread.currentThread());

                JSONObject jsonObj = new JSONObject(resStr);
                // getString throws when a field is missing; that JSONException, like any network
                // error, lands in the catch below and leaves sign null.
                String code = jsonObj.getString("code");
                String msg = jsonObj.getString("message");
                if ("2000".equals(code)) {
                    JSONObject datas = jsonObj.getJSONObject("data");
                    String saltCode = datas.getString("salt6");
                    // Only a non-empty salt6 replaces the sign, is saved and releases the queue.
                    // Any other reply leaves sign null, and the queued requests fail below.
                    if (!TextUtils.isEmpty(saltCode)) {
                        sign = saltCode;
                        // The state goes back to 2 before executeWaitRequests, which refuses to
                        // drain unless the state is 2 and sign is set. The salt is saved under
                        // http_sign so the next onInit loads it.
                        signState = 2;
                        getSystem(SearchHistoryManager.class).putString(
                                "http_sign", sign);
                        executeWaitRequests();
                    }
                    DebugLog.e(tag, "checkSign mSign set: " + (sign != null));
                } else {
                    DebugLog.w(tag, "checkSign fxtv code!=2000 " + code + " msg=" + msg);
                }
            } else {
                DebugLog.e(tag, "checkSign http code!=200 " + response.code() + " msg=" + response.message());
            }
        } catch (Exception e) {
            DebugLog.e(tag, "checkSign 未知：" + e.getMessage() + " e=" + e);
        }
        // Every outcome, including an exception, returns the state to 2, so the next addRequest or
        // notifySignOverdue can start another fetch.
        signState = 2;
        if (sign == null) {
            failWaitRequests();
        }
    }

    /**
     * Ends every queued request with a network failure on the handler's thread, so its callback
     * finishes instead of waiting for the next request.
     */
    private void failWaitRequests() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                while (!waitList.isEmpty()) {
                    RequestCallback callback = waitList.removeFirst().getCallback();
                    if (callback != null) {
                        callback.dispatchFailure(new ResponseInfo(HttpService.CODE_NETWORK_ERROR, "网络连接失败", null));
                        callback.dispatchFinish();
                    }
                }
            }
        });
    }

    private void executeWaitRequests() {
        if (waitList != null && sign != null && signState == 2) {
            DebugLog.d(tag, "executeWaitRequest: wait main thread: %s ,%s", Thread.currentThread(), waitList.size());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DebugLog.d(tag, "executeWaitRequest: thread: %s", Thread.currentThread());
                    // Each request is forwarded to HttpService with its own tag and callbacks, in
                    // the order it was queued.
                    while (!waitList.isEmpty()) {
                        PendingRequest request = waitList.removeFirst();
                        DebugLog.d(tag, "executeWaitRequest: %s  %s", request, waitList.size());
                        getSystem(HttpService.class).request(request.getTag(), request.getCallback(), request.getResultCallback());
                    }
                    waitList.clear();
                }
            });
        } else {
            DebugLog.d(tag, "executeWaitRequest: mWaitList: %s,%s,%s", waitList, sign != null, signState);
        }
    }

    /**
     * 由 Keys 中的种子生成签名前缀
     */
    private static String buildSignKey() {
        // Each character of encryptKey yields a decimal number appended to the builder. At odd
        // positions the value first becomes code minus 2*i plus 19. Then shifted is (i mod 3 XOR
        // value) shifted right by 3. Positions divisible by 3 append shifted*4, and the others
        // append value XOR shifted. Example: 'a' (97) at i = 1 gives 114, shifted is 115>>3 = 14,
        // and 114^14 = 124 is appended. This runs again on every sign() call.
        int count = encryptKey.length();
        char[] crr = encryptKey.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            int cast = crr[i];
            if (i % 2 != 0) {
                cast = crr[i] - (i * 2) + 19;
            }
            int shifted = ((i % 3) ^ cast) >> 3;
            sb.append(i % 3 == 0 ? shifted << 2 : cast ^ shifted);
        }
        String tmpSign = sb.toString();

        return CryptoUtils.encode(tmpSign);
    }
}
