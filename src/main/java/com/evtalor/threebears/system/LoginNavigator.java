/*
 * Routes the app's screens and bundles shared helpers. navigate takes a jump item, picks a target
 * by its type, builds an Intent and attaches the jump parameters as JSON text. Every launch goes
 * through start, which stores that text under EXTRA_JUMP_DATA and adds FLAG_ACTIVITY_NEW_TASK when
 * the context is not an Activity; the opened screen reads the parameters back with getJumpData.
 * For type "3" links, openScreen splits the screen name from its query string and screenOf maps
 * the name to an Activity class. sync trades device and login details for a user code and stores
 * it in SearchHistoryManager slots, and the remaining methods show shared dialogs, start downloads
 * and end the app.
 */
package com.evtalor.threebears.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.evtalor.framework.Framework;
import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ActivityProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.activity.anchor.ActivityAnchorVote;
import com.evtalor.threebears.activity.circle.ActivityAllShortVideos;
import com.evtalor.threebears.activity.circle.ActivityAllTopics;
import com.evtalor.threebears.activity.circle.ActivityCircle;
import com.evtalor.threebears.activity.explorer.ActivityAnchorRank;
import com.evtalor.threebears.activity.explorer.ActivityBbsInfo;
import com.evtalor.threebears.activity.explorer.ActivityExplorerTask;
import com.evtalor.threebears.activity.explorer.ActivityExplorerVideoAblum;
import com.evtalor.threebears.activity.explorer.ActivityFeiXiongCup;
import com.evtalor.threebears.activity.explorer.ActivityTheme;
import com.evtalor.threebears.activity.explorer.ActivityTopicInfo;
import com.evtalor.threebears.activity.explorer.ActivityVideoRank;
import com.evtalor.threebears.activity.explorer.ActivityVoteDetail;
import com.evtalor.threebears.activity.game.ActivityGame;
import com.evtalor.threebears.activity.game.ActivityGameListVideo;
import com.evtalor.threebears.activity.game.ActivityTodayUpdate;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.activity.main.ActivityPlayerOriginal;
import com.evtalor.threebears.activity.main.ActivityPlayerShortVideos;
import com.evtalor.threebears.activity.main.ActivityUserCreate;
import com.evtalor.threebears.activity.match.ActivityMatch;
import com.evtalor.threebears.activity.message.ActivityMsgNoticeDetial;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.activity.user.userinfo.ActivityPlayAlbumInfo;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.downloadvideos.DownloadManager2;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.fragment.module.player.RewardDialog;
import com.evtalor.threebears.model.LinkItem;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.DeviceInfoRequest;
import com.evtalor.threebears.model.resp.RespAd;
import com.evtalor.threebears.model.resp.UcResponse;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.ConfirmDialog;
import com.evtalor.threebears.view.SendRedBagDialog;
import com.evtalor.threebears.view.ShareDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 页面路由: 打开跳转项指向的页面, 登录, 公用对话框, 登录状态同步, 退出
 * <p>
 * A jump item (LinkItem and its subclasses: banners, shortcuts, notices, ads, messages) names its
 * target with type and link:
 * <ul>
 * <li>"1" a video, link = video id;</li>
 * <li>"2" a web page, link = its url (title = page title);</li>
 * <li>"3" an app screen, link = name or name?key=value&amp;... (see openScreen);</li>
 * <li>"26", "35" a short video, link = video id;</li>
 * <li>"28" a circle, "36" a play list, "37" a user's space, "45" a post, link = its id.</li>
 * </ul>
 * skipType, when set, is the statistics source handed to the opened screen. Screens that take
 * jump parameters get them as JSON text in the "jump_data" extra and read them back with
 * getJumpData (or its other names); the JSON also holds "jump" = the type or screen name.
 */
public class LoginNavigator extends FrameworkComponent {

    private static final String TAG = "LoginNavigator";

    /**
     * start writes under this key and getJumpData reads it; a screen opened any other way has no
     * such extra and gets null.
     */
    public static final String EXTRA_JUMP_DATA = "jump_data";

    /**
     * These are compile-time String constants, so navigate can use them as switch case labels
     * against item.type.
     */
    public static final String TYPE_VIDEO = "1";
    public static final String TYPE_WEB = "2";
    public static final String TYPE_SCREEN = "3";
    public static final String TYPE_SHORT_VIDEO = "26";
    public static final String TYPE_CIRCLE = "28";
    public static final String TYPE_SHORT_VIDEO_DYNAMIC = "35";
    public static final String TYPE_PLAY_LIST = "36";
    public static final String TYPE_USER = "37";
    public static final String TYPE_POST = "45";

    /**
     * 屏幕宽度(像素)
     */
    public int screenWidth;

    /**
     * 登录状态同步的结果
     * onComplete is what is called; by default it passes the result on to onCheckResult.
     */
    public static abstract class NetworkCheckCallback {

        /**
         * Override onComplete to see every result first; an override that does not call super
         * stops onCheckResult from being called.
         */
        public void onComplete(boolean status, String message) {
            onCheckResult(status, message);
        }

        public void onCheckResult(boolean status, String message) {
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Read once when the component starts; this class never updates it afterwards, for example
        // after a rotation.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    // ---------------- jump items ----------------

    /**
     * 登录按钮: 打开登录页
     */
    public void navigate(Context context) {
        // Opens the login page, with the same null-context fallback as startLogin.
        startLogin(context);
    }

    /**
     * 打开跳转项指向的页面, 不认识的类型不做任何事
     */
    public void navigate(Context context, LinkItem item) {
        if (item == null) {
            return;
        }
        // A null context falls back to the application context; start then adds
        // FLAG_ACTIVITY_NEW_TASK because that context is not an Activity.
        context = context != null ? context : Framework.appContext;
        // Switching on a null String throws NullPointerException, so a missing type becomes "" and
        // goes to the default branch.
        String type = item.type == null ? "" : item.type;
        String link = item.link;
        Logger2.d(TAG, "navigate: type=" + type + " link=" + link);
        switch (type) {
            case TYPE_VIDEO:
                openVideo(context, link, false, item.skipType);
                break;
            case TYPE_WEB:
                openWeb(context, link, item.title);
                break;
            case TYPE_SCREEN:
                openScreen(context, link, item);
                break;
            case TYPE_SHORT_VIDEO:
            case TYPE_SHORT_VIDEO_DYNAMIC:
                openVideo(context, link, true, item.skipType);
                break;
            case TYPE_CIRCLE: {
                // The circle id goes both into the "id" extra and into the jump data, so the
                // screen has it either way.
                JSONObject jump = jumpData(type);
                put(jump, "id", link);
                Intent intent = new Intent(context, ActivityCircle.class);
                intent.putExtra("id", link);
                start(context, intent, jump);
                break;
            }
            case TYPE_PLAY_LIST: {
                JSONObject jump = jumpData(type);
                put(jump, "id", link);
                Intent intent = new Intent(context, ActivityPlayAlbumInfo.class);
                // This screen takes the list id under "play_id", while the jump data still uses
                // "id".
                intent.putExtra("play_id", link);
                start(context, intent, jump);
                break;
            }
            case TYPE_USER: {
                JSONObject jump = jumpData(type);
                put(jump, "id", link);
                Intent intent = new Intent(context, ActivityUserSpace.class);
                intent.putExtra("userId", link);
                // The statistics source travels as the "skipType" extra; it may be null when the
                // item has none.
                intent.putExtra("skipType", item.skipType);
                start(context, intent, jump);
                break;
            }
            case TYPE_POST: {
                Intent intent = new Intent(context, ActivityTheme.class);
                intent.putExtra("id", link);
                intent.putExtra("title", item.title);
                intent.putExtra("image", item.image);
                intent.putExtra("content", item.intro);
                // No jump data is attached, so getJumpData on this screen returns null when it is
                // opened this way.
                start(context, intent, null);
                break;
            }
            default:
                // An item without a known type can still carry a plain web address.
                if (link != null && (link.startsWith("http://") || link.startsWith("https://"))) {
                    openWeb(context, link, item.title);
                }
                break;
        }
    }

    /**
     * 广告: 按它的 type 和 link 打开
     */
    public void navigate(Context context, RespAd ad) {
        if (ad == null) {
            return;
        }
        // A Gson round trip copies every ad field whose JSON name matches a LinkItem field, such
        // as type and link; other ad fields are dropped, since Gson ignores unknown names by
        // default.
        Gson gson = new Gson();
        navigate(context, gson.fromJson(gson.toJson(ad), LinkItem.class));
    }

    /**
     * open and openNotice are other names for navigate with a jump item.
     */
    public void open(Context context, LinkItem item) {
        navigate(context, item);
    }

    public void openNotice(Context context, LinkItem notice) {
        navigate(context, notice);
    }

    /**
     * 打开视频播放页
     */
    private void openVideo(Context context, String videoId, boolean isShort, String skipType) {
        // Without an id there is no video to play, so nothing opens, just as an empty url opens
        // nothing in openWeb.
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        Intent intent = new Intent(context, ActivityVideoPlay.class);
        intent.putExtras(ActivityVideoPlay.getSkipBundle(videoId, null, isShort, skipType));
        start(context, intent, null);
    }

    /**
     * 在应用内打开网页
     */
    private void openWeb(Context context, String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, ActivityWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        start(context, intent, null);
    }

    /**
     * 按名字打开应用内页面, link 为 name 或 name?key=value&amp;key=value
     * <p>
     * Each parameter goes to the screen as a String extra and into the jump data (values are
     * passed on as they are, still URL-encoded). Names: video (video_id, or jump=26 and id for a
     * short video), topic_info (topic_id), vote (vote_id), bbs (activity_id), album (id),
     * anchor_vote (anchor_id), game (game_id, game_name, game_type, menu_id), game_videos
     * (cate_id, title), notice (notice_id), circle (id), user (id), rank (gameId), anchor_rank,
     * match, task, topic, short_video (id, title), today (gameId), original (game_id),
     * user_create (game_id), player_short_videos (id, title), video_album (id, title), fx_cup.
     */
    private void openScreen(Context context, String link, LinkItem item) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        // Splits at the first '?': "game?game_id=5&game_name=x" gives name "game" and query
        // "game_id=5&game_name=x", while a link ending in '?' gives an empty query and no
        // parameters.
        String name = link;
        String query = null;
        int index = link.indexOf('?');
        if (index >= 0) {
            name = link.substring(0, index);
            query = link.substring(index + 1);
        }
        // The jump data starts as {"jump": name} and gets one entry per parameter; for the example
        // above it becomes {"jump":"game","game_id":"5","game_name":"x"}.
        JSONObject jump = jumpData(name);
        if (!TextUtils.isEmpty(query)) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                // eq > 0 skips pairs with no '=' or an empty key, such as "flag" or "=5", and the
                // empty pieces left by "&&"; a repeated key keeps its last value because put
                // replaces it.
                if (eq > 0) {
                    put(jump, pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        // The item's title is only a fallback: a title given in the query wins.
        if (!jump.has("title") && !TextUtils.isEmpty(item.title)) {
            put(jump, "title", item.title);
        }

        Class<?> target = screenOf(name);
        // An unknown name is logged and nothing opens; the parameters built so far are dropped.
        if (target == null) {
            Logger2.d(TAG, "openScreen: unknown screen " + name);
            return;
        }
        Intent intent = new Intent(context, target);
        Iterator<String> keys = jump.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every parameter except "jump" also goes in as a String extra, so the example gives
            // extras game_id "5" and game_name "x" besides the jump data.
            if (!"jump".equals(key)) {
                intent.putExtra(key, jump.optString(key));
            }
        }
        if (!TextUtils.isEmpty(item.skipType)) {
            // Here the source goes under "key_skip_type", not the "skipType" extra used for a
            // user's space.
            intent.putExtra("key_skip_type", item.skipType);
        }
        start(context, intent, jump);
    }

    /**
     * Returns null for any name not listed, which openScreen treats as unknown; a screen reachable
     * by name needs a case here.
     */
    private Class<?> screenOf(String name) {
        switch (name) {
            case "video":
                return ActivityVideoPlay.class;
            case "topic_info":
                return ActivityTopicInfo.class;
            case "vote":
                return ActivityVoteDetail.class;
            case "bbs":
                return ActivityBbsInfo.class;
            case "album":
                return ActivityPlayAlbumInfo.class;
            case "anchor_vote":
                return ActivityAnchorVote.class;
            case "game":
                return ActivityGame.class;
            case "game_videos":
                return ActivityGameListVideo.class;
            case "notice":
                return ActivityMsgNoticeDetial.class;
            case "circle":
                return ActivityCircle.class;
            case "user":
                return ActivityUserSpace.class;
            case "rank":
                return ActivityVideoRank.class;
            case "anchor_rank":
                return ActivityAnchorRank.class;
            case "match":
                return ActivityMatch.class;
            case "task":
                return ActivityExplorerTask.class;
            case "topic":
                return ActivityAllTopics.class;
            case "short_video":
                return ActivityAllShortVideos.class;
            case "today":
                return ActivityTodayUpdate.class;
            case "original":
                return ActivityPlayerOriginal.class;
            case "user_create":
                return ActivityUserCreate.class;
            case "player_short_videos":
                return ActivityPlayerShortVideos.class;
            case "video_album":
                return ActivityExplorerVideoAblum.class;
            case "fx_cup":
                return ActivityFeiXiongCup.class;
            default:
                return null;
        }
    }

    private static JSONObject jumpData(String jump) {
        JSONObject json = new JSONObject();
        // Every jump object starts with "jump" set to the item type or screen name, and
        // getJumpData returns it unchanged.
        put(json, "jump", jump);
        return json;
    }

    /**
     * Wraps JSONObject.put so a failure is printed and the entry skipped instead of stopping
     * navigation; on Android a null value removes the key, so a null link leaves "id" out.
     */
    private static void put(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void start(Context context, Intent intent, JSONObject jump) {
        if (jump != null) {
            intent.putExtra(EXTRA_JUMP_DATA, jump.toString());
        }
        // Starting an Activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so the flag is added for the application context and other such contexts.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---------------- jump data on the opened screen ----------------

    /**
     * 读取页面收到的跳转参数, 不是由跳转项打开的返回 null
     */
    public JSONObject getJumpData(Context context) {
        // Only an Activity has a launch Intent to read; any other context, a missing extra, or
        // text that is not valid JSON gives null.
        if (!(context instanceof Activity) || ((Activity) context).getIntent() == null) {
            return null;
        }
        String data = ((Activity) context).getIntent().getStringExtra(EXTRA_JUMP_DATA);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * getJumpParams, parseJumpData and getUserInfo all return the same jump data as getJumpData.
     */
    public JSONObject getJumpParams(Context context) {
        return getJumpData(context);
    }

    public JSONObject parseJumpData(Context context) {
        return getJumpData(context);
    }

    public JSONObject getUserInfo(Context context) {
        return getJumpData(context);
    }

    // ---------------- login ----------------

    /**
     * 打开登录页
     */
    public void startLogin(Context context) {
        // Same null-context fallback as navigate; toLogin, goToLogin, showLogin and
        // navigateToLogin all lead here.
        context = context != null ? context : Framework.appContext;
        start(context, new Intent(context, ActivityLogin.class), null);
    }

    public void toLogin(Context context) {
        startLogin(context);
    }

    public void goToLogin(Context context) {
        startLogin(context);
    }

    public void showLogin(Context context) {
        startLogin(context);
    }

    public void navigateToLogin(Context context) {
        startLogin(context);
    }

    /**
     * 同步登录状态, 向服务端换取用户码(uc)
     * <p>
     * Sends Base/sync with this device's description; after a login (loginState 1) it also sends
     * the user's id. The reply's data is {"uc": ...}. After a login the uc is kept in user slots
     * 2 and 3 and the user id in slot 1; after a logout (loginState 0) it is kept in slots 0 and 3
     * and the user slots are cleared. Every request then carries it (see BaseRequest).
     *
     * @param loginState  1 刚登录, 0 已退出
     * @param showLoading 请求期间显示加载框
     */
    public void sync(final int loginState, final boolean showLoading, final NetworkCheckCallback callback) {
        // The user is read once, at call time, so slot 1 later gets the id of the user who was
        // logged in when the request was sent.
        final User user = getSystem(UserManager.class).user;
        DeviceInfoRequest request = new DeviceInfoRequest("Base", "sync");
        // Only a login sends the user id; a logout, or a login with no user object, sends the
        // device details alone.
        if (loginState == 1 && user != null) {
            request.user_id = user.getId();
        }
        // ANDROID_ID, the device model, the OS release and the channel are sent with every sync,
        // logged in or not.
        request.device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        request.name = Build.MODEL;
        request.sys_version = Build.VERSION.RELEASE;
        request.channel_id = ToastUtils.getChannel();
        // net_type is "wifi" when ToastUtils.isWifi is true and "mobile" otherwise, with no third
        // value.
        request.net_type = ToastUtils.isWifi(context) ? "wifi" : "mobile";
        if (showLoading) {
            // The loading dialog goes on the current Activity and is closed in onFinish, which
            // runs after success and error alike.
            AppUtils.showLoading(getSystem(ActivityProvider.class).getCurrentActivity());
        }
        getSystem(HttpService.class).request(context, request, new BaseRequestCallback<UcResponse>() {
            @Override
            public void onSuccess(UcResponse data, ResponseError error) {
                super.onSuccess(data, error);
                String message = error != null ? error.message : null;
                // A reply without a uc counts as failure and leaves every slot as it was.
                if (data == null || TextUtils.isEmpty(data.uc)) {
                    complete(callback, false, message);
                    return;
                }
                SearchHistoryManager store = getSystem(SearchHistoryManager.class);
                // Any loginState other than 1 is handled as a logout: 0 writes the uc to slot 0
                // and clears slots 1 and 2, while 1 writes the id to slot 1 and the uc to slot 2.
                if (loginState == 1) {
                    store.setRecord(1, user != null ? user.getId() : null);
                    store.setRecord(2, data.uc);
                } else {
                    store.setRecord(0, data.uc);
                    store.setRecord(1, null);
                    store.setRecord(2, null);
                }
                store.setRecord(3, data.uc);
                // The server message, if any, is passed on even when the sync succeeds.
                complete(callback, true, message);
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                // A failed request reports false with the error's message, or null when there is
                // no error object.
                complete(callback, false, error != null ? error.message : null);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (showLoading) {
                    AppUtils.dismissLoading();
                }
            }
        });
    }

    /**
     * A null callback is allowed; the result is then dropped.
     */
    private static void complete(NetworkCheckCallback callback, boolean status, String message) {
        if (callback != null) {
            callback.onComplete(status, message);
        }
    }

    // ---------------- dialogs ----------------

    /**
     * 确认对话框, 无标题
     */
    public void showConfirmDialog(Context context, String content, ConfirmDialog.ButtonListener confirmListener,
                                  ConfirmDialog.ButtonListener cancelListener) {
        showConfirmDialog(context, null, content, confirmListener, cancelListener);
    }

    public void showConfirmDialog(Context context, String title, String content,
                                  ConfirmDialog.ButtonListener confirmListener,
                                  ConfirmDialog.ButtonListener cancelListener) {
        // The dialog is shown at once and not returned, so callers reach it only through its
        // listeners.
        new ConfirmDialog(context, title, content, confirmListener, cancelListener).show();
    }

    public void showConfirm(Context context, String title, String content,
                            ConfirmDialog.ButtonListener confirmListener,
                            ConfirmDialog.ButtonListener cancelListener) {
        // showConfirm is another name for the same call.
        showConfirmDialog(context, title, content, confirmListener, cancelListener);
    }

    /**
     * 分享对话框
     */
    public ShareDialog showShareDialog(Context context, ShareInfo shareInfo, ShareDialog.OnShareListener listener) {
        ShareDialog dialog = new ShareDialog(context, shareInfo, listener);
        dialog.show();
        // Returned so the caller can close or reuse the shown dialog; share makes the same call
        // without returning it.
        return dialog;
    }

    public void share(Context context, ShareInfo shareInfo, ShareDialog.OnShareListener listener) {
        showShareDialog(context, shareInfo, listener);
    }

    /**
     * 打赏对话框; 未登录时 RewardDialog 自己打开登录页, 对话框不显示
     */
    public void showRewardDialog(Context context, RewardDialog.RewardListener listener) {
        // The dialog is built before the login check, so its constructor runs in both cases.
        RewardDialog dialog = new RewardDialog(context, listener);
        if (getSystem(UserManager.class).isLoggedIn()) {
            dialog.show();
        }
    }

    /**
     * 圈子里的发送选择: 话题或红包
     */
    public void showSendDialog(Context context, SendRedBagDialog.SelectListener listener) {
        // Both pickers use the same SendRedBagDialog; what each choice means is up to the listener
        // passed in.
        new SendRedBagDialog(context, listener).show();
    }

    /**
     * 话题里的发帖选择: 动态或红包
     */
    public void showPostTypeDialog(Context context, SendRedBagDialog.SelectListener listener) {
        new SendRedBagDialog(context, listener).show();
    }

    // ---------------- other ----------------

    /**
     * 下载视频; 已在下载列表中的只提示
     *
     * @param button 下载按钮, 开始下载后变为已下载状态
     */
    public void downloadVideo(final Context context, Video video, final View button) {
        if (video == null) {
            return;
        }
        // Downloads are keyed by video id; a video already listed only marks the button and shows
        // a toast, with no new download.
        if (DownloadManager2.getInstance().contains(video.id)) {
            // button must not be null on either path, since it is marked here and in the callback.
            button.setActivated(true);
            ToastUtils.showToast("已在下载列表中");
            return;
        }
        // Only id, title, image and duration are copied into the cache entry the download manager
        // receives.
        VideoCache cache = new VideoCache();
        cache.id = video.id;
        cache.title = video.title;
        cache.image = video.image;
        cache.duration = video.duration;
        DownloadManager2.getInstance().start(cache, new DownloadManager2.DownloadCallback() {
            @Override
            public void onResult(boolean result, String message) {
                // The button is marked only on success; the manager's message is shown in both
                // cases.
                if (result) {
                    button.setActivated(true);
                }
                ToastUtils.showToast(message);
            }
        });
    }

    /**
     * 存储权限被拒绝: 提示并关闭当前页面
     */
    public void handlePermissionDenied() {
        ToastUtils.showToast("缺少存储权限，无法播放和下载视频");
        Activity activity = getSystem(ActivityProvider.class).getCurrentActivity();
        // With no current Activity only the toast is shown.
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 退出应用: 关闭全部页面并结束进程
     */
    public void exitApp() {
        // Gives the analytics library a chance to save its data before the process is killed.
        MobclickAgent.onKillProcess(context);
        // Iterates over a copy so the loop is not affected if finishing an Activity changes the
        // provider's list.
        List<Activity> activities = new ArrayList<>(getSystem(ActivityProvider.class).getActivities());
        for (Activity activity : activities) {
            activity.finish();
        }
        // finish only asks the pages to close, so the kill can come before their own teardown has
        // run.
        Process.killProcess(Process.myPid());
    }
}
