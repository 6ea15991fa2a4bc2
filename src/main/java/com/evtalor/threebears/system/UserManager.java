/*
 * Keeps the signed-in user for the app and sends the account's server actions: logins,
 * registration, logout, follows, subscriptions, likes, reports, shares and comments. Every login
 * path ends in saveLoginState. It parses the returned JSON into the volatile user field, stores a
 * login record through DatabaseHelper and runs a LoginNavigator sync, and only after that does it
 * post the login event. onInit restores user from the stored default record, and logout clears it
 * together with the user-owned tables. Most actions build a request, show a loading dialog on the
 * current activity and turn the HttpService outcome into ResultCallback.onResult(status, message).
 * Anchor and game subscriptions are mirrored in local ORMLite tables through the DAO helpers at
 * the end.
 */
package com.evtalor.threebears.system;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evtalor.framework.Framework;
import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.framework.system.ActivityProvider;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.task.BaseTask;
import com.evtalor.framework.task.TaskExecutor;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.activity.other.ActivityGuideStepFirst;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.db.DatabaseHelper;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Anchor;
import com.evtalor.threebears.model.Circle;
import com.evtalor.threebears.model.FavoritesVideo;
import com.evtalor.threebears.model.GameOrderMode;
import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.model.SocialGround;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.UserRecord;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.BlockListRequest;
import com.evtalor.threebears.model.request.CommentRequest;
import com.evtalor.threebears.model.request.FollowListRequest;
import com.evtalor.threebears.model.request.GameStatusListRequest;
import com.evtalor.threebears.model.request.GetPhoneRequest;
import com.evtalor.threebears.model.request.IdMultiRequest;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.model.request.IdTypeQueryRequest;
import com.evtalor.threebears.model.request.ItemStatus;
import com.evtalor.threebears.model.request.ListRequest;
import com.evtalor.threebears.model.request.MultiListRequest;
import com.evtalor.threebears.model.request.OrderItem;
import com.evtalor.threebears.model.request.OrderRequest2;
import com.evtalor.threebears.model.request.PhoneRequest;
import com.evtalor.threebears.model.request.PlainRequest;
import com.evtalor.threebears.model.request.PostRequest;
import com.evtalor.threebears.model.request.RegisterRequest;
import com.evtalor.threebears.model.request.ThirdPartyLoginRequest;
import com.evtalor.threebears.model.request.UsernamePasswordRequest;
import com.evtalor.threebears.model.request.VoteOptionRequest;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.util.AppUtils;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 用户管理
 */
public class UserManager extends FrameworkComponent {
    private static final String TAG = UserManager.class.getSimpleName();
    private SharedPreferences preferences;
    /**
     * Null means logged out. Every isLoggedIn check, getUserId and the background push tasks read
     * this field. saveLoginState and refreshUserInfo replace it, and a successful logout sets it
     * to null. Being volatile, it lets reads on worker threads see the latest reference.
     */
    public volatile User user;


    /**
     * Opens the private "user_info" preferences and then restores the last saved user, so user is
     * already set before any caller asks isLoggedIn.
     */
    @Override
    protected void onInit() {
        super.onInit();
        preferences = context.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        loadSavedUser();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

    /**
     * 获取用户等级
     */
    public int getUserLevel() {
        // Returns 0 when logged out or when AppUtils.toInt throws on user.level, and the parsed
        // value otherwise; for example, a level of "3" gives 3.
        int level = 0;
        if (isLoggedIn()) {
            try {
                level = AppUtils.toInt(user.level);
            } catch (Exception e) {
            }
        }
        return level;
    }

    /**
     * Password login. On success the returned JSON goes to saveLoginState with source 0, and
     * callback receives the sync outcome. On a request error, callback receives false and the
     * server message, and no local state changes.
     */
    public void login(final String username, final String password, final ResultCallback callback) {
        final UsernamePasswordRequest loginRequest = new UsernamePasswordRequest("User", "login");
        loginRequest.username = username;
        loginRequest.password = password;
        loginRequest.setMode(0);

        // The dialog is dismissed both in the inner result callback and in onFinish, so it closes
        // on whichever path ends first.
        AppUtils.showLoading(getActivity());
        ServiceLocator.getInstance()
                .getService(HttpService.class)
                .request(getActivity(), loginRequest, new BaseRequestCallback<String>() {

                    @Override
                    public void onSuccess(String json, ResponseError error) {
                        super.onSuccess(json, error);
                        // Username and password are stored in the login record together with the
                        // raw response JSON.
                        saveLoginState(getActivity(), 0, json, username, password, new ResultCallback() {

                            @Override
                            public void onResult(boolean status, String message) {
                                AppUtils.dismissLoading();
                                if (callback != null) {
                                    callback.onResult(status, message);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(ResponseError error) {
                        super.onError(error);
                        if (callback != null) {
                            callback.onResult(false, error.message);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        AppUtils.dismissLoading();
                    }
                });

    }

    /**
     * Phone and verification-code login. It follows the same flow as login, but saves the record
     * with source 1 and a null password, so no password is stored for this account.
     */
    public void verifyLogin(final String phone, final String verify_code, final ResultCallback callback) {
        final GetPhoneRequest loginRequest = new GetPhoneRequest("User", "verifyLogin2");
        loginRequest.username = phone;
        loginRequest.verify_code = verify_code;
        AppUtils.showLoading(getActivity());
        ServiceLocator.getInstance()
                .getService(HttpService.class)
                .request(getActivity(), loginRequest, new BaseRequestCallback<String>() {

                    @Override
                    public void onSuccess(String json, ResponseError error) {
                        super.onSuccess(json, error);
                        // Source 1 is not among the third-party types, so this login can still
                        // open the guide screen.
                        saveLoginState(getActivity(), 1, json, phone, null, new ResultCallback() {

                            @Override
                            public void onResult(boolean status, String message) {
                                AppUtils.dismissLoading();
                                if (callback != null) {
                                    callback.onResult(status, message);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(ResponseError error) {
                        super.onError(error);
                        if (callback != null) {
                            callback.onResult(false, error.message);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        AppUtils.dismissLoading();
                    }
                });

    }

    /**
     * Login through an external account. The source name picks the record type passed to
     * saveLoginState. The caller's callback is passed through unchanged, so its message comes from
     * the sync and not from the HTTP response.
     */
    public void thirdPartyLogin(final String source_id, final String union_id, final String source, final ResultCallback callback) {
        final ThirdPartyLoginRequest loginRequest = new ThirdPartyLoginRequest("User", "thirdpartyLogin");
        loginRequest.source = source;
        loginRequest.source_id = source_id;
        loginRequest.union_id = union_id;

        AppUtils.showLoading(getActivity());
        ServiceLocator.getInstance()
                .getService(HttpService.class)
                .request(getActivity(), loginRequest, new BaseRequestCallback<String>() {

                    @Override
                    public void onSuccess(String json, ResponseError error) {
                        super.onSuccess(json, error);
                        // Maps the source to the saved record type: "QQ" gives 2, "SINA" gives 3,
                        // "WEIXIN" gives 4, and any other value stays 0. Types 2 to 4 also make
                        // saveLoginState skip the guide screen. Because equals is called on
                        // source, it must not be null.
                        int type = 0;
                        if (source.equals("QQ")) {
                            type = 2;
                        } else if (source.equals("SINA")) {
                            type = 3;
                        } else if (source.equals("WEIXIN")) {
                            type = 4;
                        }
                        // The loading dialog is closed only by onFinish here, since the callback
                        // is not wrapped as in login.
                        saveLoginState(getActivity(), type, json, source_id, null, callback);
                    }

                    @Override
                    public void onError(ResponseError error) {
                        super.onError(error);
                        if (callback != null) {
                            callback.onResult(false, error.message);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        AppUtils.dismissLoading();
                    }
                });

    }

    /**
     * Shared end of every login path. It sets user first, because registerPushAlias and the sync
     * callback both read the field. It then stores the raw JSON with username, password and
     * source, and asks LoginNavigator to sync with argument 1. Only a successful sync posts the
     * login event, refreshes red dots and may open the guide. callback always receives the sync
     * status, with a fixed success text on true or the sync's own message on false.
     */
    private void saveLoginState(Context mContext, int from_source, String json, String username, String password, ResultCallback callback) {
        // If Gson yields null, user is null from here on and the guide check below is skipped, but
        // the login record is still saved.
        user = new Gson().fromJson(json, User.class);
        registerPushAlias(); // Umeng 接入
        // The record is written before the sync finishes, so it exists even when the sync later
        // fails.
        DatabaseHelper.getInstance(context).saveLoginRecord(from_source, json, username, password);
        // The callback is passed inline, so the from_source parameter is captured and read later
        // for the guide decision.
        getSystem(LoginNavigator.class).sync(1, false, new LoginNavigator.NetworkCheckCallback() {
            public void onComplete(boolean status, String message) {
                if (status) {
                    postLoginEvent();
                    getSystem(RedDotSystem.class).syncRedDot(true);
                    // The guide opens only when guide_status is "1" and the login was not a
                    // third-party one. For example, a password login (source 0) with guide_status
                    // "1" starts ActivityGuideStepFirst, while source 4 does not.
                    if (user != null && "1".equals(user.guide_status)) {
                        if (from_source != 2 && from_source != 3 && from_source != 4) {
                            ToastUtils.startActivity(getActivity(), ActivityGuideStepFirst.class);
                        }
                    }
                }
                if (callback != null) {
                    callback.onResult(status, status ? "登录成功" : message);
                }
            }

        });
    }

    /**
     * Signs out. logoutUser is captured before user is reset, so the background push task can
     * still use its user_id.
     */
    public void logout(LoginNavigator.NetworkCheckCallback callback) {

        // If this value, read from SearchHistoryManager slot 0, is empty, LoginNavigator.sync(0,
        // ...) decides the outcome. Otherwise the cleanup runs at once as if the sync had
        // succeeded.
        String access_token = getSystem(SearchHistoryManager.class).getString(0);
        final User logoutUser = user;
        LoginNavigator.NetworkCheckCallback networkCheckCallback = new LoginNavigator.NetworkCheckCallback() {
            public void onComplete(boolean status, String message) {
                if (status) {
                    try {
                        // On success, clears favorite videos, anchors, game order modes and the
                        // user records before user is set to null, so the next account starts with
                        // empty local tables. A SQLException is only printed, and the logout still
                        // proceeds.
                        TableUtils.clearTable(DatabaseHelper.getInstance(context).getConnectionSource(), FavoritesVideo.class);
                        TableUtils.clearTable(DatabaseHelper.getInstance(context).getConnectionSource(), Anchor.class);
                        TableUtils.clearTable(DatabaseHelper.getInstance(context).getConnectionSource(), GameOrderMode.class);
                        DatabaseHelper.getInstance(context).clearUserRecord();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // Set to null after the tables are cleared, so the logout event, the callback
                    // and the red-dot refresh all see a logged-out state. On a failed sync none of
                    // this runs, and the user stays logged in.
                    user = null;
                    postLogoutEvent();
                    if (callback != null) {
                        callback.onComplete(status, "退出成功");
                    }
                    getSystem(RedDotSystem.class).refresh();
                } else {
                    if (callback != null) {
                        callback.onComplete(status, "退出失败");
                    }
                }
            }
        };
        if (TextUtils.isEmpty(access_token)) {
            getSystem(LoginNavigator.class).sync(0, false, networkCheckCallback);
        } else {
            // Runs the same callback synchronously, before the push task below is queued.
            networkCheckCallback.onComplete(true, "");
        }
        // Umeng 接入
        TaskExecutor.getInstance().execute(new BaseTask() {
            @Override
            public void run() {
                com.umeng.message.f pushAgent = com.umeng.message.f.a(context);
                try {
                    if (logoutUser != null) {
                        // Passes the old user_id with the "userId" tag to the push library and
                        // then calls e().a() on the agent. Both calls share one catch, so an
                        // exception in the first skips the second.
                        com.umeng.message.f.a(context).b(logoutUser.user_id, "userId");
                        pushAgent.e().a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 判断是否为登录的用户本人(memid)
     */
    public boolean isMySelf(String memid) {
        // Compares memid to the current user's id. A null memid, or no logged-in user, throws
        // inside the try; the exception is logged and the method returns false.
        boolean isMe = false;
        try {
            isMe = memid.equals(getSystem(UserManager.class).user.getId());
        } catch (Exception e) {
            Logger2.error(TAG, "isMySelf_e=" + e);
        }
        return isMe;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    /**
     * 如果已经登录,则返回UserId,否则返回空字符串("");
     */
    public String getUserId() {
        // Returns "" rather than null when logged out, so callers can build request fields without
        // a null check.
        return isLoggedIn() ? user.getId() : "";
    }


    /**
     * 订阅主播
     */
    public void orderAnchors(Context context, BaseRequestCallback<String> callback, Anchor... anchors) {
        // Sends one "order" request for all anchors. Each anchor carries the status
        // AppUtils.toggleStatus gives for its current order_status, but the anchors themselves are
        // not changed here; local changes are left to the callback. When not logged in, callback
        // gets onError with a login prompt message.
        ResponseError error = new ResponseError();
        error.message = "请先登录!";
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(error);
            }
            return;
        }

        // A null or empty array returns without ever calling callback, so a caller waiting on it
        // gets no result.
        if (anchors == null) {
            return;
        }
        if (anchors.length == 0) {
            return;
        }
        OrderRequest2 orderRequest2 = new OrderRequest2("User", "order");
        orderRequest2.order = new ArrayList<OrderItem>();
        // Each item keeps the anchor's id and type, so game order modes converted by toAnchor
        // travel in the same list format.
        for (Anchor anchor : anchors) {
            OrderItem orderMode = new OrderItem(anchor.id, anchor.type, AppUtils.toggleStatus(anchor.order_status));
            orderRequest2.order.add(orderMode);
        }
        ServiceLocator.getInstance().getService(HttpService.class).request(context, orderRequest2, callback);
    }


    /**
     * Same as toggleAnchorOrder, but uses the current foreground activity as the request context.
     */
    public void toggleAnchorOrderInActivity(ResultCallback callback, Anchor... anchors) {
        toggleAnchorOrder(getActivity(), callback, anchors);
    }

    /**
     * Flips follow_status on each user before the request is sent and sends the new values. The
     * passed objects therefore show the new state whether or not the server accepts it. There is
     * no login check.
     */
    public void followUsers(Context context, FollowCallback callback, User... users) {

        FollowListRequest request = new FollowListRequest("User", "follow");
        request.follow = new ArrayList<ItemStatus>();
        for (User user : users) {
            user.follow_status = AppUtils.toggleStatus(user.follow_status);
            ItemStatus mFollowMode = new ItemStatus(user.getId(), user.follow_status);
            request.follow.add(mFollowMode);
        }
        getSystem(HttpService.class).request(context, request, callback);
    }

    /*
     * 收藏专辑
     */
    public void collectAlbum(Context context, LoginListener responseCallback) {
        // The items come from the callback's entities list, so that list must be filled before
        // this call. Each item's collect_status is flipped in place and sent as one collectAlbum
        // batch.
        MultiListRequest request = new MultiListRequest("User", "collectAlbum");
        request.multi = new ArrayList<ItemStatus>();
        for (PlaySingleEntity subject : responseCallback.entities) {
            subject.collect_status = AppUtils.toggleStatus(subject.collect_status);
            ItemStatus mFollowMode = new ItemStatus(subject.getId(), subject.collect_status);
            request.multi.add(mFollowMode);
        }
        getSystem(HttpService.class).request(context, request, responseCallback);
    }

    public void followCircles(Context context,  CircleFollowCallback responseCallback) {
        // Same pattern as collectAlbum, for the circles held by the callback: join_status is
        // flipped on each Circle before the circleFollow request goes out.
        MultiListRequest request = new MultiListRequest("User", "circleFollow");
        request.setMode(0);
        request.multi = new ArrayList<>();
        for (Circle subject : responseCallback.circles) {
            subject.join_status = AppUtils.toggleStatus(subject.join_status);
            ItemStatus mFollowMode = new ItemStatus(subject.id, subject.join_status);
            request.multi.add(mFollowMode);
        }
        getSystem(HttpService.class).request(context, request, responseCallback);
    }

    /** 专辑添加视频 */
    public void addAlbumVideos(Context context, BaseRequestCallback responseCallback, String id, String fav_status, String... ids) {
        // Adds several videos to album id, or removes them, in one request. Every video id gets
        // the given fav_status unchanged, without toggling.
        IdMultiRequest request = new IdMultiRequest( "User",   "albumVideoAdd");
        request.id= id;
        request.multi = new ArrayList<ItemStatus>();
        for (String vid1 : ids) {
            ItemStatus mFollowMode = new ItemStatus(vid1, fav_status);
            request.multi.add(mFollowMode);
        }
        getSystem(HttpService.class).request(context, request, responseCallback);
    }

    public void blockUsers(Context context, FollowCallback callback, User... users) {
        // Flips is_block on each user in place and sends all the new values in one friendBlock
        // request.
        BlockListRequest request = new BlockListRequest( "User",   "friendBlock");
        request.block= new ArrayList<ItemStatus>();
        for (User user : users) {
            user.is_block = AppUtils.toggleStatus(user.is_block);
            ItemStatus mBlockMode = new ItemStatus(user.getId(), user.is_block);
            request.block.add(mBlockMode);
        }
        getSystem(HttpService.class).request(context, request, callback);
    }

    /**
     * Toggles anchor subscriptions and keeps the local Anchor table in step through the hooks of
     * OrderToggleCallback.
     */
    public void toggleAnchorOrder(Context context, ResultCallback callback, Anchor... anchors) {
        orderAnchors(context, new OrderToggleCallback<Anchor>(anchors, callback) {
            @Override
            public String toggle(Anchor anchor) {
                // Flips order_status in place and returns the new value.
                anchor.order_status = AppUtils.toggleStatus(anchor.order_status);
                return anchor.order_status;
            }

            @Override
            public void onSubscribed(Anchor anchor) {
                // Only anchors of type "1" are saved to or deleted from the local table; anchors
                // of other types change only on the server.
                if ("1".equals(anchor.type)) {
                    getSystem(UserManager.class).saveAnchor(anchor);
                }
            }

            @Override
            public void onUnsubscribed(Anchor anchor) {
                if ("1".equals(anchor.type)) {
                    getSystem(UserManager.class).deleteAnchor(anchor);
                }
            }
        }, anchors);
    }

    /**
     * Game order modes reuse the anchor order request. The hooks act on the original GameOrderMode
     * objects and save or delete only those of type "2" in the local table. A null array does
     * nothing and never calls callback.
     */
    public void orderGameModes(Context context, ResultCallback callback, GameOrderMode... gameOrderModes) {
        if (gameOrderModes != null) {
            // Each entry is converted with toAnchor, so the request's order_status comes from the
            // mode's status field. A null element becomes a null Anchor.
            Anchor[] anchors = new Anchor[gameOrderModes.length];
            for (int i = 0; i < anchors.length; ++i) {
                anchors[i] = toAnchor(gameOrderModes[i]);
            }
            orderAnchors(context, new OrderToggleCallback<GameOrderMode>(gameOrderModes, callback) {
                @Override
                public String toggle(GameOrderMode order) {
                    order.status = AppUtils.toggleStatus(order.status);
                    return order.status;
                }

                @Override
                public void onSubscribed(GameOrderMode order) {
                    if ("2".equals(order.type)) {
                        saveGameOrderMode(order);
                    }
                }

                @Override
                public void onUnsubscribed(GameOrderMode order) {
                    if ("2".equals(order.type)) {
                        deleteGameOrderMode(order);
                    }
                }
            }, anchors);
        }
    }

    /**
     * Pulls the server's game subscriptions into the local GameOrderMode table. Local rows that
     * the server no longer lists are left in place.
     */
    public void syncOrderedGames(Context context, ResultCallback callback) {
        PlainRequest request = new PlainRequest( "Mine",   "gameList");
        getSystem(HttpService.class).request(context, request, new BaseRequestCallback<List<Game>>() {
            @Override
            public void onSuccess(List<Game> listgame, ResponseError error) {
                super.onSuccess(listgame, error);
                if (!ToastUtils.isEmpty(listgame)) {
                    long start = System.currentTimeMillis();
                    int count = 0;
                    for (Game game : listgame) {
                        if (!ToastUtils.isEmpty(game.order_list)) {
                            for (GameOrderMode order : game.order_list) {
                                // Each order is stamped with its game's image, title and id,
                                // marked as synced and as coming from the network, and given
                                // status "1". It is then upserted, so a row already stored is
                                // overwritten.
                                order.isSynServer = true;
                                order.isNetworkOrder = true;
                                order.game_img = game.image;
                                order.game_title = game.title;
                                order.game_id = game.id;
                                order.status = "1";
                                UserManager userManager = getSystem(UserManager.class);
                                userManager.saveGameOrderMode(order);
                                ++count;
                            }
                        }
                    }
                    // Logs how many orders were written and how many milliseconds the loop took.
                    // Nothing is logged when the list is empty.
                    Logger2.info(TAG, "服务器订阅游戏有 " + count + "条 更新本地耗时 " + (System.currentTimeMillis() - start) + "ms");
                }
                if (callback != null) {
                    // Also reached for an empty list, so a server with no subscriptions still
                    // reports true.
                    callback.onResult(true, error.message);
                }
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onResult(false, error.message);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissLoading();
            }
        });
    }

    /** 切换我的发布收藏状态 */
    public void collectPublish(Context context, ResultCallback callback, Video susers) {
        // Not logged in, or a null video: returns without calling callback.
        if (!isLoggedIn()) {
            return;
        }
        if (susers == null) {
            return;
        }
        ListRequest request = new ListRequest( "User",   "collectUserPublish");
        request.list = new ArrayList<ItemStatus>();
        // Sends the toggled fav_status with item type "4", but the Video object keeps its old
        // value until the request succeeds.
        ItemStatus mBlock = new ItemStatus(susers.id, AppUtils.toggleStatus(susers.fav_status));
        mBlock.type = "4";
        request.list.add(mBlock);
        getSystem(HttpService.class).request(context, request, new BaseRequestCallback<List<Game>>() {
            @Override
            public void onSuccess(List<Game> listgame, ResponseError error) {
                super.onSuccess(listgame, error);
                // Flipped only on success, so a failed request leaves the video's fav_status
                // unchanged.
                susers.fav_status = AppUtils.toggleStatus(susers.fav_status);
                if (callback != null) {
                    callback.onResult(true, error.message);
                }
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onResult(false, error.message);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissLoading();
            }
        });
    }

    /**
     * When logged out, nothing is sent and callback is never called.
     */
    public void refreshUserInfo(final ResultCallback callback) {
        if (isLoggedIn()) {
            final PlainRequest loginRequest = new PlainRequest("User", "userInfo");
            ServiceLocator.getInstance()
                    .getService(HttpService.class)
                    .request(getActivity(), loginRequest, new BaseRequestCallback<User>() {
                        @Override
                        public void onSuccess(User result, ResponseError error) {
                            super.onSuccess(result, error);
                            // Replaces user with the server's copy and writes it back through
                            // updateUser, so the next startup restores the fresh data.
                            user = result;

                            DatabaseHelper.getInstance(Framework.appContext).updateUser(user);
                            if (callback != null) {
                                callback.onResult(true, error.message);
                            }
                        }

                        @Override
                        public void onError(ResponseError error) {
                            super.onError(error);
                            if (callback != null) {
                                callback.onResult(false, error.message);
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            AppUtils.dismissLoading();
                        }
                    });
        }
    }

    /**
     * 视频喜欢
     */
    public void interactVideo(String vid, String star, final ResultCallback callback) {
        // Sends a videoInteract request with status fixed at "1". When logged out, it returns
        // silently without calling callback.
        if (isLoggedIn()) {
            GameStatusListRequest loginRequest2 = new GameStatusListRequest("User", "videoInteract");
            loginRequest2.id = vid;
            loginRequest2.status = "1";
            AppUtils.showLoading(getActivity());
            ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), loginRequest2, new BaseRequestCallback<String>() {
                @Override
                public void onSuccess(String json, ResponseError error) {
                    super.onSuccess(json, error);
                    if (callback != null) {
                        callback.onResult(true, error.message);
                    }
                }

                @Override
                public void onError(ResponseError error) {
                    super.onError(error);
                    if (callback != null) {
                        callback.onResult(false, error.message);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    AppUtils.dismissLoading();
                }
            });
        }
    }

    /**
     * 短视频点赞
     */
    public void shortVideoInteract(String vid, final ResultCallback callback) {
        // Short-video like that sends only the id; it is skipped silently when logged out.
        if (isLoggedIn()) {
            IdOnlyRequest2 loginRequest2 = new IdOnlyRequest2( "User",   "videoShortInteract");
            loginRequest2.id = vid;
            AppUtils.showLoading(getActivity());
            ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), loginRequest2, new BaseRequestCallback<String>() {
                @Override
                public void onSuccess(String json, ResponseError error) {
                    super.onSuccess(json, error);
                    if (callback != null) {
                        callback.onResult(true, error.message);
                    }
                }

                @Override
                public void onError(ResponseError error) {
                    super.onError(error);
                    if (callback != null) {
                        callback.onResult(false, error.message);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    AppUtils.dismissLoading();
                }
            });
        }
    }


    /**
     * 评论点赞
     */
    public void interactVideoComment(String vid, String star, final ResultCallback callback) {
        // Opens the login screen instead of sending when logged out; callback is not called in
        // that case.
        if (!isLoggedIn()) {
            ToastUtils.startActivity( getActivity(), ActivityLogin.class);
            return;
        } else {
            GameStatusListRequest loginRequest2 = new GameStatusListRequest("User", "videoCommentInteract");
            loginRequest2.id = vid;
            loginRequest2.status = "1";
            AppUtils.showLoading(getActivity());
            ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), loginRequest2, new BaseRequestCallback<String>() {
                @Override
                public void onSuccess(String json, ResponseError error) {
                    super.onSuccess(json, error);
                    if (callback != null) {
                        callback.onResult(true, error.message);
                    }
                }

                @Override
                public void onError(ResponseError error) {
                    super.onError(error);
                    if (callback != null) {
                        callback.onResult(false, error.message);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    AppUtils.dismissLoading();
                }
            });
        }
    }

    /**
     * The target is wrapped in a one-item list as a Game with status "1" and type "7", which is
     * the form the interactUserPublishComment request carries. Logged-out users are sent to the
     * login screen.
     */
    public void interactUserPublishComment(final String id, final ResultCallback callback) {
        if (!isLoggedIn()) {
            ToastUtils.startActivity(getActivity(), ActivityLogin.class);
        } else {
            GameStatusListRequest loginRequest2 = new GameStatusListRequest("User", "interactUserPublishComment");
            Game mOrderMode = new Game();
            mOrderMode.id = id;
            mOrderMode.status = "1";
            mOrderMode.type = "7";

            List<Game> mOrderModes = new ArrayList<>();
            mOrderModes.add(mOrderMode);
            loginRequest2.list = mOrderModes;

            AppUtils.showLoading(getActivity());
            ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), loginRequest2, new BaseRequestCallback<String>() {
                @Override
                public void onSuccess(String json, ResponseError error) {
                    super.onSuccess(json, error);
                    if (callback != null) {
                        callback.onResult(true, error.message);
                    }
                }

                @Override
                public void onError(ResponseError error) {
                    super.onError(error);
                    if (callback != null) {
                        callback.onResult(false, error.message);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    AppUtils.dismissLoading();
                }
            });
        }
    }

    /**
     * 短视频评论点赞
     */
    public void interactShortVideoComment(String id, final ResultCallback callback) {
        // Works like interactVideoComment but for short-video comments, sending only the id.
        if (!isLoggedIn()) {
            ToastUtils.startActivity(getActivity(), ActivityLogin.class);
            return;
        } else {
            IdOnlyRequest2 loginRequest2 = new IdOnlyRequest2( "User",   "videoShortCommentInteract");
            loginRequest2.id = id;
            AppUtils.showLoading(getActivity());
            ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), loginRequest2, new BaseRequestCallback<String>() {
                @Override
                public void onSuccess(String json, ResponseError error) {
                    super.onSuccess(json, error);
                    if (callback != null) {
                        callback.onResult(true, error.message);
                    }
                }

                @Override
                public void onError(ResponseError error) {
                    super.onError(error);
                    if (callback != null) {
                        callback.onResult(false, error.message);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    AppUtils.dismissLoading();
                }
            });
        }
    }

    /**
     * Deletes a comment by id and type. Logged-out users are sent to the login screen, and
     * callback is not called.
     */
    public void deleteUserComment(String id, String type, final ResultCallback callback) {
        if (!isLoggedIn()) {
            ToastUtils.startActivity(getActivity(), ActivityLogin.class);
            return;
        } else {
            IdTypeQueryRequest loginRequest2 = new IdTypeQueryRequest( "User",   "userCommentDel");
            loginRequest2.id =id;
            loginRequest2.type =type;
            AppUtils.showLoading(getActivity());
            ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), loginRequest2, new BaseRequestCallback<String>() {
                @Override
                public void onSuccess(String json, ResponseError error) {
                    super.onSuccess(json, error);
                    if (callback != null) {
                        callback.onResult(true, error.message);
                    }
                }

                @Override
                public void onError(ResponseError error) {
                    super.onError(error);
                    if (callback != null) {
                        callback.onResult(false, error.message);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    AppUtils.dismissLoading();
                }
            });
        }
    }

    /**
     * 评论举报
     */
    public void reportVideoComment(String vcid, final ResultCallback callback) {
        // Reports a video comment by id, with the same login gate and result mapping as the other
        // comment actions.
        if (!isLoggedIn()) {
            ToastUtils.startActivity(getActivity(), ActivityLogin.class);
            return;
        } else {
            IdOnlyRequest2 loginRequest2 = new IdOnlyRequest2("User", "videoCommentReport");
            loginRequest2.id = vcid;
            AppUtils.showLoading(getActivity());
            ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), loginRequest2, new BaseRequestCallback<String>() {
                @Override
                public void onSuccess(String json, ResponseError error) {
                    super.onSuccess(json, error);
                    if (callback != null) {
                        callback.onResult(true, error.message);
                    }
                }

                @Override
                public void onError(ResponseError error) {
                    super.onError(error);
                    if (callback != null) {
                        callback.onResult(false, error.message);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    AppUtils.dismissLoading();
                }
            });
        }
    }

    /**
     * 我的发布评论举报
     */
    public void reportUserPublishComment(String vcid, final ResultCallback callback) {
        // Hands callback straight to HttpService with showMessage set, so callback must be
        // non-null. The id travels in a one-item Game list with status "1" and type "7".
        if (!isLoggedIn()) {
            ToastUtils.startActivity(getActivity(), ActivityLogin.class);
            return;
        } else {
            AppUtils.showLoading(getActivity());
            callback.showMessage = true;

            GameStatusListRequest loginRequest2 = new GameStatusListRequest("User", "reportUserPublishComment");
            Game mOrderMode = new Game();
            mOrderMode.id = vcid;
            mOrderMode.status = "1";
            mOrderMode.type = "7";
            List<Game> mOrderModes = new ArrayList<>();
            mOrderModes.add(mOrderMode);
            loginRequest2.list = mOrderModes;

            ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), loginRequest2, callback);
        }
    }

    /**
     * Logged-out users get a toast here rather than the login screen.
     */
    public void reportShortVideoComment(String id, final ResultCallback callback) {
        if (!isLoggedIn()) {
            ToastUtils.showToast("请先登录");
            return;
        } else {
            IdOnlyRequest2 loginRequest2 = new IdOnlyRequest2( "User",   "shortVideoCommentReport");
            loginRequest2.id = id;
            AppUtils.showLoading(getActivity());
            ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), loginRequest2, new BaseRequestCallback<String>() {
                public void onSuccess(String json, ResponseError error) {
                    super.onSuccess(json, error);
                    if (callback != null) {
                        callback.onResult(true, error.message);
                    }
                }

                @Override
                public void onError(ResponseError error) {
                    super.onError(error);
                    if (callback != null) {
                        callback.onResult(false, error.message);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    AppUtils.dismissLoading();
                }
            });
        }
    }

    /**
     * 分享视频
     */
    public void shareVideo(String vid, final ResultCallback callback) {
        // Records a share of a video. There is no login check and no loading dialog, and only the
        // status and message reach callback.
        IdOnlyRequest2 loginRequest2 = new IdOnlyRequest2( "User",   "share");
        loginRequest2.id = vid;
        ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), loginRequest2, new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String json, ResponseError error) {
                super.onSuccess(json, error);
                if (callback != null) {
                    callback.onResult(true, error.message);
                }
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onResult(false, error.message);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 分享短视频
     */
    public void shareShortVideo(String vid, final ResultCallback callback) {
        // Same as shareVideo, for short videos.
        IdOnlyRequest2 loginRequest2 = new IdOnlyRequest2( "User",   "shareShortVideo");
        loginRequest2.id = vid;
        ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), loginRequest2, new BaseRequestCallback<String>() {

            public void onSuccess(String json, ResponseError error) {
                super.onSuccess(json, error);
                if (callback != null) {
                    callback.onResult(true, error.message);
                }
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onResult(false, error.message);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * 评论分享
     */
    public void shareTopicMessage(Context context, String topic_id, final ResultCallback callback) {
        // Uses the caller's context rather than the foreground activity and does not override
        // onFinish, so it never touches the loading dialog.
        IdOnlyRequest2 loginRequest2 = new IdOnlyRequest2("User", "shareTopicMessage");
        loginRequest2.id = topic_id;
        loginRequest2.setMode(0);
        getSystem(HttpService.class).request(context, loginRequest2, new BaseRequestCallback<Object>() {
            @Override
            public void onSuccess(Object json, ResponseError error) {
                super.onSuccess(json, error);
                if (callback != null) {
                    callback.onResult(true, error.message);
                }
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onResult(false, error.message);
                }
            }
        });
    }


    /**
     * 发表评论
     */
    public void commentVideo(String vid, String content, final ResultCallback callback) {
        // On success, the raw response JSON rather than a message is passed to callback as the
        // second argument.
        CommentRequest loginRequest = new CommentRequest( "User",   "comment");
        loginRequest.id = vid;
        loginRequest.content = content;
        AppUtils.showLoading(getActivity());
        ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), loginRequest, new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String json, ResponseError error) {
                super.onSuccess(json, error);
                if (callback != null) {
                    callback.onResult(true, json);
                }
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onResult(false, error.message);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissLoading();
            }
        });
    }

    /**
     * 发表短视频评论
     */
    public void commentShortVideo(String vid, String content, final ResultCallback callback) {
        // Same as commentVideo for short videos, with the same JSON-as-message result.
        CommentRequest commentRequest3 = new CommentRequest( "User",   "shortComment");
        commentRequest3.id = vid;
        commentRequest3.content = content;
        AppUtils.showLoading(getActivity());
        ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), commentRequest3, new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String json, ResponseError error) {
                super.onSuccess(json, error);
                if (callback != null) {
                    callback.onResult(true, json);
                }
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onResult(false, error.message);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissLoading();
            }
        });
    }

    /**
     * 发送社区动态
     */
    public void sendCommunityDynamic(String cate_id, String topic_id, String content, String paw, String video, BaseRequestCallback<SocialGround> callback) {
        // topic_id is set only when it is non-empty, so an empty value leaves the field unset. The
        // video argument goes into the num field, and the type is fixed at "43". The request is
        // issued with this component as its context argument, and the typed callback receives a
        // SocialGround.
        PostRequest mPostRequest = new PostRequest( "User",   "sendCommunityDynamic");
        mPostRequest.cate_id =cate_id;
        if (!TextUtils.isEmpty(topic_id)) {
            mPostRequest.topic_id =topic_id;
        }
        mPostRequest.content =content;
        mPostRequest.type = "43";
        mPostRequest.paw = paw;
        mPostRequest.num = video;
        getSystem(HttpService.class).request(this, mPostRequest, callback);
    }

    /**
     * 新闻发表评论
     */
    public void commentNews(String vid, String content, final ResultCallback callback) {
        // Comments on a news item; success passes the response JSON to callback.
        CommentRequest loginRequest = new CommentRequest( "User",   "commentNews");
        loginRequest.id = vid;
        loginRequest.content = content;
        AppUtils.showLoading(getActivity());
        ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), loginRequest, new BaseRequestCallback<String>() {
            public void onSuccess(String json, ResponseError error) {
                super.onSuccess(json, error);
                if (callback != null) {
                    callback.onResult(true, json);
                }
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onResult(false, error.message);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissLoading();
            }
        });
    }

    /**
     * 发表我的发布评论
     */
    public void commentUserPublish(String id, String type, String content, final ResultCallback callback) {
        // Comments on a user's publication of the given type; success passes the response JSON to
        // callback.
        CommentRequest commentRequest3 = new CommentRequest("User", "userPublishComment");
        commentRequest3.id = id;
        commentRequest3.content = content;
        commentRequest3.type = type;

        AppUtils.showLoading(getActivity());
        ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), commentRequest3, new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String json, ResponseError error) {
                super.onSuccess(json, error);
                if (callback != null) {
                    callback.onResult(true, json);
                }
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onResult(false, error.message);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissLoading();
            }
        });
    }

    /**
     * 回复我的发布评论
     */
    public void replyUserPublishComment(String id, String type, String content, final ResultCallback callback) {
        // Same request shape as commentUserPublish, sent to the reply endpoint.
        CommentRequest commentRequest3 = new CommentRequest("User", "replyUserPublishComment");
        commentRequest3.id = id;
        commentRequest3.content = content;
        commentRequest3.type = type;
        AppUtils.showLoading(getActivity());
        ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), commentRequest3, new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String json, ResponseError error) {
                super.onSuccess(json, error);
                if (callback != null) {
                    callback.onResult(true, json);
                }
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onResult(false, error.message);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissLoading();
            }
        });
    }

    /**
     * 新闻点赞
     */
    public void interactNewsComment(String vid, final ResultCallback callback) {

        // Likes a news comment, with no login check.
        IdOnlyRequest2 loginRequest2 = new IdOnlyRequest2("User", "newsCommentInteract");
        loginRequest2.id = vid;
        AppUtils.showLoading(getActivity());
        ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), loginRequest2, new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String json, ResponseError error) {
                super.onSuccess(json, error);
                if (callback != null) {
                    callback.onResult(true, error.message);
                }
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onResult(false, error.message);
                }
            }

            @Override
            public void onFinish() {
                AppUtils.dismissLoading();
            }
        });
    }

    /**
     * 新闻评论举报
     */
    public void reportNewsComment(String vcid, final ResultCallback callback) {
        // Reports a news comment, with no login check.
        IdOnlyRequest2 cReportRequest = new IdOnlyRequest2("User", "newsCommentReport");
        cReportRequest.id = vcid;
        AppUtils.showLoading(getActivity());
        ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), cReportRequest, new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String json, ResponseError error) {
                super.onSuccess(json, error);
                if (callback != null) {
                    callback.onResult(true, error.message);
                }
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onResult(false, error.message);
                }
            }

            @Override
            public void onFinish() {
                AppUtils.dismissLoading();
            }
        });
    }


    /**
     * 回复新闻评论
     */
    public void replyNewsComment(String vid, String content, final ResultCallback callback) {
        // Replies to a news comment; success passes the response JSON to callback.
        CommentRequest loginRequest = new CommentRequest( "User",   "replyNewsComment");
        loginRequest.id = vid;
        loginRequest.content = content;
        AppUtils.showLoading(getActivity());
        ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), loginRequest, new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String json, ResponseError error) {
                super.onSuccess(json, error);
                if (callback != null) {
                    callback.onResult(true, json);
                }
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onResult(false, error.message);
                }
            }

            @Override
            public void onFinish() {
                AppUtils.dismissLoading();
            }
        });
    }


    /**
     * 评论回复
     */
    public void replyComment(String vid, String content, final ResultCallback callback) {
        // When logged out, returns without a callback or a prompt. Otherwise callback itself is
        // the request callback, so it receives the raw response.
        if (!isLoggedIn()) {
            return;
        }
        CommentRequest commentRequest2 = new CommentRequest("User", "replyComment");
        commentRequest2.id = vid;
        commentRequest2.content = content;
        AppUtils.showLoading(getActivity());
        ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), commentRequest2, callback);
    }

    /**
     * 短视频评论回复
     */
    public void replyShortComment(String vid, String content, final ResultCallback callback) {
        // Same as replyComment, sent to the short-video reply endpoint.
        if (!isLoggedIn()) {
            return;
        }
        CommentRequest commentRequest2 = new CommentRequest( "User",   "replyShortComment");
        commentRequest2.id =vid;
        commentRequest2.content =content;
        AppUtils.showLoading(getActivity());
        ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), commentRequest2, callback);
    }


    /**
     * 验证手机号是否被占用
     */
    public void verifyPhoneUse(String phone, final ResultCallback callback) {
        // callback must be non-null, because showMessage is set on it and it serves as the request
        // callback.
        final PhoneRequest request = new PhoneRequest( "User",   "verifyPhoneUse");
        request.phone =phone;
        AppUtils.showLoading(getActivity());
        callback.showMessage = true;
        ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), request, callback);
    }

    public void requestVerifyCode(String username, final ResultCallback callback) {
        // Uses the no-argument GetPhoneRequest constructor, so the endpoint is the one that
        // constructor sets.
        final GetPhoneRequest mCodeRequest = new GetPhoneRequest();
        mCodeRequest.username = username;

        AppUtils.showLoading(getActivity());

        callback.showMessage = true;
        ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), mCodeRequest, new BaseRequestCallback<Object>() {
            @Override
            public void onSuccess(Object result, ResponseError error) {
                super.onSuccess(result, error);
                // The success message is error.data cast to String, so a non-string data field
                // would throw a ClassCastException here.
                callback.onResult(true, (String) error.data);
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onResult(false, error.message);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissLoading();
            }
        });
    }

    /**
     * 注册
     */
    public void register(final String username, final String password, final String verify_code, final String recommend_code, final ResultCallback callback) {
        // Registration doubles as login. A successful response is saved through saveLoginState
        // with source 0 and the submitted password, so the new account is signed in.
        final RegisterRequest registerRequest = new RegisterRequest("User", "register");
        registerRequest.username =username;
        registerRequest.password=password;
        registerRequest.verify_code=verify_code;
        // recommend_code is sent only when it is non-empty, and it must not be null because equals
        // is called on it.
        if (!recommend_code.equals("")) {
            registerRequest.recommend_code =recommend_code;
        }
        AppUtils.showLoading(getActivity());
        getSystem(HttpService.class).request(getActivity(), registerRequest, new BaseRequestCallback<String>() {

            public void onSuccess(String json, ResponseError error) {
                super.onSuccess(json, error);
                // The status passed on is the sync result, but the message is the registration
                // response's message, not the sync text.
                saveLoginState(getActivity(), 0, json, username, password, new ResultCallback() {
                    @Override
                    public void onResult(boolean status, String message) {
                        if (callback != null) {
                            callback.onResult(status, error.message);
                        }
                    }
                });
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onResult(false, error.message);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                AppUtils.dismissLoading();
            }
        });
    }


    /**
     * 投票
     */
    public void vote(String vid, String option_id, final ResultCallback callback) {
        // Submits option_id for item vid, with callback acting as the request callback.
        VoteOptionRequest votePopularityRequest = new VoteOptionRequest("User", "vote");
        votePopularityRequest.id =vid;
        votePopularityRequest.option_id = option_id;
        AppUtils.showLoading(getActivity());
        ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), votePopularityRequest, callback);
    }


    /**
     * 回复评论
     */
    public void replyTopicMessage(String id, String content, ResultCallback imageLoader) {
        // The last argument is used directly as the request callback. Logged-out users get a
        // toast.
        if (!isLoggedIn()) {
            ToastUtils.showToast("请先登录");
            return;
        } else {
            AppUtils.showLoading(getActivity());
            CommentRequest commentRequest = new CommentRequest( "User",   "topicMessageReply");
            commentRequest.id =id;
            commentRequest.content = content;
            ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), commentRequest, imageLoader);
        }

    }


    /**
     * 评论举报
     */
    public void reportTopicMessage(String id, int type, final ResultCallback callback) {
        // Type 1 reports a topic message and type 2 reports a reply to one; any other type sends
        // nothing after the loading dialog and showMessage are set.
        if (!isLoggedIn()) {
            ToastUtils.showToast("请先登录");
        } else {
            AppUtils.showLoading(getActivity());
            callback.showMessage = true;
            IdOnlyRequest2 cReportRequest;
            if (type == 1) {
                cReportRequest = new IdOnlyRequest2( "User",   "topicMessageReport");
                cReportRequest.id =id;
                ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), cReportRequest, callback);
            } else if (type == 2) {
                cReportRequest = new IdOnlyRequest2( "User",   "topicMessageReplyReport");
                cReportRequest.id =id;
                ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), cReportRequest, callback);
            }
        }
    }

    /**
     * 回复举报
     */
    public void reportAnchorBbsReply(String id, final ResultCallback callback) {
        // Reports an anchor forum reply; logged-out users get a toast.
        if (!isLoggedIn()) {
            ToastUtils.showToast("请先登录");
        } else {
            AppUtils.showLoading(getActivity());
            IdOnlyRequest2 cReportRequest = new IdOnlyRequest2( "User",   "anchorBbsReplyReport");
            cReportRequest.id=id;
            callback.showMessage = true;
            ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), cReportRequest, callback);
        }
    }

    /**
     * 评论点赞
     */
    public void likeTopicMessage(String id, int type, int status, final ResultCallback callback) {
        // Type 1 likes a topic message and type 0 likes a reply; any other type sends nothing.
        if (!isLoggedIn()) {
            ToastUtils.showToast("请先登录");
        } else {
            AppUtils.showLoading(getActivity());
            GameStatusListRequest likeRequest;

            callback.showMessage = true;
            if (type == 1) {
                likeRequest = new GameStatusListRequest("User", "topicMessageLike");
                likeRequest.id = id;
                // The int status is sent as a string; for example, 1 becomes "1".
                likeRequest.status = status + "";
                ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), likeRequest, callback);
            } else if (type == 0) {
                likeRequest = new GameStatusListRequest("User", "topicMessageReplyLike");
                likeRequest.id = id;
                likeRequest.status = status + "";
                ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), likeRequest, callback);
            }
        }

    }

    /**
     * Sends the publication like as a one-item Game list with status "1" and type "7". callback
     * receives the response, with showMessage set.
     */
    public void interactUserPublish(String id, final ResultCallback callback) {
        if (!isLoggedIn()) {
            ToastUtils.startActivity(getActivity(), ActivityLogin.class);
            return;
        } else {
            AppUtils.showLoading(getActivity());
            callback.showMessage = true;
            GameStatusListRequest loginRequest2 = new GameStatusListRequest("User", "interactUserPublish");
            Game mOrderMode = new Game();
            mOrderMode.id = id;
            mOrderMode.status = "1";
            mOrderMode.type = "7";

            List<Game> mOrderModes = new ArrayList<>();
            mOrderModes.add(mOrderMode);
            loginRequest2.list = mOrderModes;

            ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(), loginRequest2, callback);
        }
    }

    /**
     * Shares an anchor forum post with no login check. The raw BaseRequestCallback means the
     * result arrives as an Object.
     */
    public void shareAnchorBbs(String id, final ResultCallback callback) {
        AppUtils.showLoading(getActivity());
        IdOnlyRequest2 request = new IdOnlyRequest2( "User",   "shareAnchorBbs");
        request.id =id;
        getSystem(HttpService.class).request(getActivity(), request, new BaseRequestCallback() {
            @Override
            public void onSuccess(Object json, ResponseError error) {
                super.onSuccess(json, error);
                if (callback != null) {
                    callback.onResult(true, error.message);
                }

            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onResult(false, error.message);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissLoading();

            }
        });
    }

    /**
     * 主播论坛点赞
     */
    public void likeAnchorBbs(String id, int type, final ResultCallback callback) {
        // Type 1 likes the forum post and type 0 likes a reply, with status fixed at "1"; any
        // other type sends nothing.
        if (!isLoggedIn()) {
            ToastUtils.showToast("请先登录");
        } else {
            AppUtils.showLoading(getActivity());
            GameStatusListRequest likeRequest;

            callback.showMessage = true;
            if (type == 1) {
                likeRequest = new GameStatusListRequest( "User",   "anchorBbsLike");
                likeRequest.id = id;
                likeRequest.status ="1";
                getSystem(HttpService.class).request(getActivity(), likeRequest, callback);
            } else if (type == 0) {
                likeRequest = new GameStatusListRequest( "User",   "anchorBbsReplyLike");
                likeRequest.id = id;
                likeRequest.status ="1";
                getSystem(HttpService.class).request(getActivity(), likeRequest, callback);
            }
        }
    }

    /**
     * Runs on the task executor and reads user when the task runs, not when it is queued, so a
     * logout in between makes it do nothing. Errors are printed and dropped.
     */
    private void registerPushAlias() {
        TaskExecutor.getInstance().execute(new BaseTask() {
            @Override
            public void run() {
                try {
                    com.umeng.message.f pushAgent = com.umeng.message.f.a(context);
                    if (user != null) {
                        pushAgent.a(user.user_id, "userId");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Called from onInit. With no default record, or with content that parses to null, user stays
     * null and the app starts logged out; the two cases differ only in the log line.
     */
    private void loadSavedUser() {
        UserRecord defaultUserRecode = DatabaseHelper.getInstance(context).getDefaultUserRecord();
        if (defaultUserRecode != null) {
            Logger2.info(TAG, "defaultUserRecode!=null");
            user = new Gson().fromJson(defaultUserRecode.content, User.class);
            if (user == null) {
                Logger2.info(TAG, "USER==null");
                return;
            }
            Logger2.info(TAG, "USER!=NULL");
        } else {
            Logger2.info(TAG, "defaultUserRecode==null");
        }
    }

    /**
     * The "loginCallBack" tag carries the User object itself to subscribers.
     */
    private void postLoginEvent() {
        EventBus.getDefault().post(user, "loginCallBack");
    }

    /**
     * Posts an empty string under "action_logout"; only the tag carries meaning.
     */
    private void postLogoutEvent() {
        EventBus.getDefault().post("", "action_logout");
    }

    /**
     * Every dialog and most requests in this class use the activity that ActivityProvider reports
     * as current at the time of the call.
     */
    private Activity getActivity() {
        return ServiceLocator.getInstance().getService(ActivityProvider.class).getCurrentActivity();

    }

    /**
     * 获取AnchorDao
     */
    public Dao<Anchor, String> getAnchorDao() {
        // Returns null when the DAO lookup throws a SQLException.
        Dao<Anchor, String> anchorDao = null;
        try {
            anchorDao = DatabaseHelper.getInstance(context).getDao(Anchor.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return anchorDao;
    }

    /**
     * 保存主播
     */
    public void saveAnchor(Anchor anchor) {
        try {
            // createOrUpdate inserts a new row or updates the row with the same primary key, so
            // saving an anchor twice leaves one row.
            getAnchorDao().createOrUpdate(anchor);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除主播
     */
    public int deleteAnchor(Anchor anchor) {
        // Returns the number of rows deleted: 0 when none matched or when the delete threw.
        int deleteCount = 0;
        try {
            deleteCount = getAnchorDao().delete(anchor);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deleteCount;
    }

    /**
     * 清除所有主播
     */
    public int clearAnchors() {
        // Returns the count from TableUtils.clearTable, or 0 after a SQLException.
        int cleared = 0;
        try {
            cleared = TableUtils.clearTable(DatabaseHelper.getInstance(context).getConnectionSource(), Anchor.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cleared;
    }

    /**
     * Null input returns null.
     */
    public Anchor toAnchor(GameOrderMode gameOrderMode) {
        if (gameOrderMode == null) {
            return null;
        }
        // Copies matching fields into a new Anchor. order_status is then set from status because
        // the two classes hold that value under different field names.
        Anchor anchor = ToastUtils.convert(gameOrderMode, Anchor.class);
        anchor.order_status = gameOrderMode.status;
        return anchor;
    }

    /**
     * 获取游戏订阅模式Dao
     */
    public Dao<GameOrderMode, String> getGameOrderModeDao() {
        // Same null-on-failure rule as getAnchorDao.
        Dao<GameOrderMode, String> gameOrderModeDao = null;
        try {
            gameOrderModeDao = DatabaseHelper.getInstance(context).getDao(GameOrderMode.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return gameOrderModeDao;
    }

    /**
     * 保存游戏订阅模式
     */
    public void saveGameOrderMode(GameOrderMode gameOrderMode) {
        // An upsert, which syncOrderedGames relies on to overwrite rows already stored.
        try {
            getGameOrderModeDao().createOrUpdate(gameOrderMode);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除游戏订阅模式
     */
    public int deleteGameOrderMode(GameOrderMode gameOrderMode) {
        // Returns the number of deleted rows, or 0 after a SQLException.
        int deleteCount = 0;
        try {
            deleteCount = getGameOrderModeDao().delete(gameOrderMode);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deleteCount;
    }

    /**
     * 清除游戏订阅列表
     */
    public int clearGameOrderModes() {
        // Logout clears the same table directly, without going through this method.
        int cleared = 0;
        try {
            cleared = TableUtils.clearTable(DatabaseHelper.getInstance(context).getConnectionSource(), GameOrderMode.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cleared;
    }

    /**
     * 获取游戏订阅列表
     */
    public List<GameOrderMode> getAllGameOrderModes() {
        // Returns null, not an empty list, when the query throws, so callers must check for null.
        List<GameOrderMode> allGameOrderModes = null;
        try {
            allGameOrderModes = getGameOrderModeDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return allGameOrderModes;
    }

    /**
     * Returns true only when logged in and anchor_id differs from the user's own anchor_id; for
     * example, "42" against "42" gives false. A null anchor_id throws inside the try and also
     * gives false.
     */
    public boolean canSubscribe(String anchor_id) {
        boolean flag = false;
        try {
            flag = user != null && !anchor_id.equals(user.anchor_id);
        } catch (Exception e) {
            Logger2.error(TAG, "canSubscribe_e=" + e);
        }
        return flag;
    }
}
