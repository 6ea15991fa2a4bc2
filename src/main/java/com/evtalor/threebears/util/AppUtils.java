/*
 * Gathers stateless static helpers. Most methods are aliases that forward to one another or to
 * ToastUtils, LoadingHelper, and skin and service lookups through ServiceLocator. All server
 * status text follows one rule through isTrue: "1" means yes. URL building joins a fixed API
 * prefix with module and action, and createUrl adds signed JSON parameters. For images, saveBitmap
 * yields a file Uri that startCrop turns into a content Uri on newer Android, while decodeBitmap
 * and blurBitmap read and soften pictures.
 */
package com.evtalor.threebears.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.Framework;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.downloadvideos.DownloadManager2;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.VideoFormat;
import com.evtalor.threebears.model.VideoStreamsizes;
import com.evtalor.threebears.system.HttpSignSystem;
import com.evtalor.threebears.system.SearchHistoryManager;
import com.evtalor.threebears.view.PhotoPicker;
import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * 项目常用工具：加载框、提示、页面跳转、尺寸、键盘、颜色、网络、接口地址、状态值、数字和文本、图片
 */
public class AppUtils {

    /**
     * Tag under which log writes its debug messages.
     */
    private static final String TAG = "AppUtils";

    /**
     * 接口地址的前缀，与BaseRequest的默认地址相同
     */
    private static final String API_BASE_URL = "https://api.example/Api/";

    /**
     * 商城页面地址
     */
    private static final String MALL_URL = "https://api.video.example/h5/fx_mall";

    // ---------------------------------------------------------------- 加载框
    // 全部共用LoadingHelper的加载框，同一时间只显示一个。

    public static void showLoading(Activity activity) {
        // Every show alias opens the one LoadingHelper loader and every dismiss alias closes it,
        // so any dismiss call closes a loader opened by any show call.
        LoadingHelper.showLoading(activity);
    }

    public static void showLoadingDialog(Activity activity) {
        LoadingHelper.showLoading(activity);
    }

    /**
     * Takes any Context rather than an Activity and passes it straight to LoadingHelper.
     */
    public static void showProgressDialog(Context context) {
        LoadingHelper.showLoading(context);
    }

    public static void showProgress(Activity activity) {
        LoadingHelper.showLoading(activity);
    }

    public static void dismissLoading() {
        LoadingHelper.dismissLoading();
    }

    public static void hideLoading() {
        LoadingHelper.dismissLoading();
    }

    public static void dismissLoadingDialog() {
        LoadingHelper.dismissLoading();
    }

    public static void dismissProgressDialog() {
        LoadingHelper.dismissLoading();
    }

    public static void dismissProgress() {
        LoadingHelper.dismissLoading();
    }

    public static void dismissDialog() {
        LoadingHelper.dismissLoading();
    }

    /**
     * 请求结束，关闭加载框
     */
    public static void onRequestFinished() {
        LoadingHelper.dismissLoading();
    }

    /**
     * 进入播放页前调用：关闭打开播放页的界面留下的加载框
     */
    public static void prepareVideoPlay() {
        LoadingHelper.dismissLoading();
    }

    // ---------------------------------------------------------------- 提示

    public static void showToast(String msg) {
        // showToast, showError and showMessage all end in the same ToastUtils.show, so errors look
        // like ordinary toasts.
        ToastUtils.show(msg);
    }

    public static void showToast(int resId) {
        ToastUtils.show(resId);
    }

    public static void showError(String msg) {
        ToastUtils.show(msg);
    }

    public static void showMessage(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * 权限被拒绝时的提示框，"去设置"打开本应用的系统设置页
     *
     * @param permission 被拒绝的权限
     * @param message    提示内容
     */
    public static void showPermissionDialog(final Activity activity, String permission, String message) {
        // The negative button has no listener, so "取消" only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A "package:" Uri carrying the app's package name tells the system
                        // settings screen which app's details to open.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    // ---------------------------------------------------------------- 页面跳转

    public static void startActivity(Context context, Class<?> clazz) {
        // All three navigation methods start the screen through ToastUtils.startActivity;
        // launchActivity is the same as the three-argument startActivity.
        ToastUtils.startActivity(context, clazz);
    }

    public static void startActivity(Context context, Class<?> clazz, Bundle bundle) {
        ToastUtils.startActivity(context, clazz, bundle);
    }

    public static void launchActivity(Context context, Class<?> clazz, Bundle bundle) {
        ToastUtils.startActivity(context, clazz, bundle);
    }

    /**
     * 在网页中打开商城，不可分享
     */
    public static void openMall(Activity activity) {
        // The web screen gets the mall address, a title from resources and share_enable false in
        // the bundle.
        Bundle bundle = new Bundle();
        bundle.putString("url", MALL_URL);
        bundle.putString("title", activity.getString(R.string.flying_bear_mall));
        bundle.putBoolean("share_enable", false);
        ToastUtils.startActivity(activity, ActivityWebView.class, bundle);
    }

    // ---------------------------------------------------------------- 尺寸

    /**
     * dp转px，四舍五入
     */
    public static int dp2px(float dp) {
        return ToastUtils.dpToPx(dp);
    }

    public static int dpToPx(float dp) {
        return ToastUtils.dpToPx(dp);
    }

    public static int dp(float dp) {
        return ToastUtils.dpToPx(dp);
    }

    /**
     * The overload without a Context leaves the choice of context to ToastUtils.
     */
    public static int getScreenWidth() {
        return ToastUtils.getScreenWidth();
    }

    public static int getScreenWidth(Context context) {
        return ToastUtils.getScreenWidth(context);
    }

    public static int getScreenHeight() {
        return ToastUtils.getScreenHeight();
    }

    public static int getStatusBarHeight(Context context) {
        return ToastUtils.getStatusBarHeight(context);
    }

    // ---------------------------------------------------------------- 键盘

    /**
     * 让view获得焦点并弹出软键盘
     */
    public static void showKeyboard(Context context, View view) {
        // Focus comes first because the input method shows the keyboard for the focused view;
        // SHOW_IMPLICIT marks the request as not forced by the user.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showSoftInput(Context context, View view) {
        showKeyboard(context, view);
    }

    /**
     * 收起view所在窗口的软键盘
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the view's window token is used, so any view in the window works; flags 0 hides the
        // keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 收起Activity的软键盘
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still belongs to the activity window, so its token
        // closes the keyboard there.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    // ---------------------------------------------------------------- View

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        // The cast is unchecked, so the type comes from the caller's assignment. A view of another
        // type fails there with ClassCastException, and a missing id gives null.
        return (T) parent.findViewById(id);
    }

    /**
     * 按服务端给的颜色值设置文字颜色，如"#ff6600"或"ff6600"；空时不改变颜色
     */
    public static void setTextColor(TextView textView, String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        // A missing "#" is added, e.g. "ff6600" becomes "#ff6600"; text that Color.parseColor
        // cannot read makes it throw IllegalArgumentException.
        textView.setTextColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
    }

    /**
     * 昵称颜色，没有颜色值时用默认文字颜色
     */
    public static void setNicknameColor(TextView textView, String color) {
        if (TextUtils.isEmpty(color)) {
            // The default comes from the current skin through getColor.
            textView.setTextColor(getColor(R.color.text_color_default));
        } else {
            setTextColor(textView, color);
        }
    }

    /**
     * 抽奖标识：状态为"1"时显示，否则隐藏
     *
     * @param icon 显示的图标，null时用默认抽奖图标
     */
    public static void setPrizeIcon(ImageView imageView, Drawable icon, String lotteryStatus) {
        // Anything but "1", including null and "0", hides the icon with GONE, so it takes no
        // layout space.
        if (isTrue(lotteryStatus)) {
            if (icon != null) {
                imageView.setImageDrawable(icon);
            } else {
                imageView.setImageResource(R.drawable.ic_banner_lottery);
            }
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * setLotteryIcon, setIcon and showPrize behave exactly like setPrizeIcon.
     */
    public static void setLotteryIcon(ImageView imageView, Drawable icon, String lotteryStatus) {
        setPrizeIcon(imageView, icon, lotteryStatus);
    }

    public static void setIcon(ImageView imageView, Drawable icon, String lotteryStatus) {
        setPrizeIcon(imageView, icon, lotteryStatus);
    }

    public static void showPrize(ImageView imageView, Drawable icon, String lotteryStatus) {
        setPrizeIcon(imageView, icon, lotteryStatus);
    }

    /**
     * 下载图标：视频不允许下载时不可用，已在下载列表中时为activated
     */
    public static void setDownloadIcon(Video video, ImageView imageView) {
        // The selector drawable switches its picture by the enabled and activated states set
        // below.
        imageView.setImageResource(R.drawable.selector_video_download);
        // Enabled only when the video's is_download is "1"; activated while DownloadManager2
        // reports the video's id.
        imageView.setEnabled(isTrue(video.is_download));
        imageView.setActivated(DownloadManager2.getInstance().contains(video.id));
    }

    // ---------------------------------------------------------------- 颜色和资源

    /**
     * 消息文字颜色，有未读提示时为默认文字颜色，否则为灰色
     */
    public static int getMsgTextColor(boolean unread) {
        return getColor(unread ? R.color.text_color_default : R.color.text_color_gray);
    }

    public static int getReadStateColor(boolean unread) {
        return getMsgTextColor(unread);
    }

    public static String getResString(int resId) {
        // Reads through the application context, so it needs no Activity.
        return Framework.appContext.getString(resId);
    }

    /**
     * 当前皮肤中颜色的十六进制文本(含透明度)，例如"ff26a9e1"
     */
    public static String getColorString(int resId) {
        // Leading zeros are dropped, e.g. 0x00ff0000 gives "ff0000" rather than "00ff0000", so the
        // text length depends on the alpha.
        return Integer.toHexString(getColor(resId));
    }

    /**
     * 颜色的十六进制文本，不补0，例如0xffff0000为"ffff0000"
     */
    public static String toHexString(int color) {
        return Integer.toHexString(color);
    }

    private static int getColor(int resId) {
        // Colors are resolved through the ColorProvider found by ServiceLocator, which is why they
        // follow the current skin.
        return ServiceLocator.getInstance().getSystem(ColorProvider.class).getColor(resId);
    }

    // ---------------------------------------------------------------- 网络

    public static boolean isWifi() {
        NetworkInfo info = getActiveNetwork(Framework.appContext);
        // No active network gives null, and a network that exists but is not connected also counts
        // as not WiFi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected() {
        return isWifi();
    }

    /**
     * 是否可以自动播放视频：只在WiFi下播放
     */
    public static boolean canPlayVideo() {
        // Autoplay follows isWifi exactly, so it is off on mobile data and when offline.
        return isWifi();
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when the device has no default network, and both
        // callers check for that.
        return cm.getActiveNetworkInfo();
    }

    // ---------------------------------------------------------------- 应用信息

    /**
     * 应用的versionName，取不到时为空串
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks only for basic package info, which is enough for versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * 设备标识(ANDROID_ID)
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(Framework.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // ---------------------------------------------------------------- 接口地址

    /**
     * 接口地址，例如("Base", "saltCode")为https://api.example/Api/Base/saltCode
     */
    public static String getApiUrl(String module, String action) {
        // The parts are joined as given, with no encoding, so module and action must already be
        // valid path text, e.g. "Base" and "saltCode".
        return API_BASE_URL + module + "/" + action;
    }

    public static String buildUrl(String module, String action) {
        return getApiUrl(module, action);
    }

    /**
     * 带参数的接口地址：params为{"data":data,"version":..,"platform":"android","uc":..}的json，
     * 有签名时再加上sign，都放在地址的查询串中
     */
    public static String createUrl(String module, String action, JsonObject data) {
        SearchHistoryManager history = ServiceLocator.getInstance().getSystem(SearchHistoryManager.class);
        // uc is record 2 of SearchHistoryManager, or record 0 when record 2 is empty.
        String uc = history.getRecord(2);
        if (TextUtils.isEmpty(uc)) uc = history.getRecord(0);
        JsonObject params = new JsonObject();
        params.add("data", data);
        params.addProperty("version", getVersionName(Framework.appContext));
        params.addProperty("platform", "android");
        params.addProperty("uc", uc);
        String json = params.toString();
        // Uri.encode percent-encodes the JSON so that its quotes, braces and commas fit inside one
        // query parameter.
        String url = getApiUrl(module, action) + "?params=" + Uri.encode(json);
        // The sign is computed over the exact JSON text placed in params, before URL encoding, so
        // the two describe the same content.
        String sign = ServiceLocator.getInstance().getSystem(HttpSignSystem.class).sign(json);
        // An empty or null signature leaves sign out of the query entirely.
        if (!TextUtils.isEmpty(sign)) {
            url += "&sign=" + Uri.encode(sign);
        }
        return url;
    }

    public static String buildRequestUrl(String module, String action, JsonObject data) {
        return createUrl(module, action, data);
    }

    public static String buildRequest(String module, String action, JsonObject data) {
        return createUrl(module, action, data);
    }

    /**
     * 是否为http或https地址
     */
    public static boolean isUrl(String text) {
        return text != null && (text.startsWith("http://") || text.startsWith("https://"));
    }

    /**
     * 是否为带协议的完整地址，例如"http://a/b.ts"；"b.ts"、"/b.ts"为相对地址
     */
    public static boolean isAbsoluteUrl(String url) {
        // The scheme is a letter followed by letters, digits, "+", "." or "-", then "://";
        // "//a/b.ts" has no scheme and is false.
        return url != null && url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");
    }

    // ---------------------------------------------------------------- 状态值
    // 服务端的状态、开关都以"1"为是，其他值(包括null)为否。

    public static boolean isTrue(String value) {
        // Putting the constant first makes null return false instead of throwing; " 1" and "01"
        // are false as well.
        return "1".equals(value);
    }

    public static boolean isTrue(int value) {
        return value == 1;
    }

    public static boolean isTrueFlag(String value) {
        return isTrue(value);
    }

    public static boolean toBoolean(String value) {
        return isTrue(value);
    }

    public static boolean isStatusOn(String status) {
        return isTrue(status);
    }

    public static boolean isStatusOn(int status) {
        return isTrue(status);
    }

    public static boolean isShow(String show) {
        return isTrue(show);
    }

    public static boolean isUsed(String isUse) {
        return isTrue(isUse);
    }

    public static boolean isSigned(String signStatus) {
        return isTrue(signStatus);
    }

    public static boolean isActive(String status) {
        return isTrue(status);
    }

    public static boolean isTopped(String topStatus) {
        return isTrue(topStatus);
    }

    public static boolean isPinned(String status) {
        return isTrue(status);
    }

    public static boolean isFlagSet(String flag) {
        return isTrue(flag);
    }

    public static boolean isFlagOn(String flag) {
        return isTrue(flag);
    }

    public static boolean isAllowed(String flag) {
        return isTrue(flag);
    }

    public static boolean isLiked(int topStatus) {
        return isTrue(topStatus);
    }

    /**
     * 切换状态："1"变为"0"，其他值变为"1"
     */
    public static String toggleStatus(String status) {
        // null or "2" toggles to "1", since only "1" counts as on.
        return isTrue(status) ? "0" : "1";
    }

    public static String toggleFavorite(String favStatus) {
        return toggleStatus(favStatus);
    }

    // ---------------------------------------------------------------- 数字

    /**
     * 文本转int，空或非数字为0
     */
    public static int parseInt(String text) {
        // parseInt and toInt are the same call into ToastUtils.
        return ToastUtils.toInt(text);
    }

    public static int toInt(String text) {
        return ToastUtils.toInt(text);
    }

    /**
     * 给文本形式的数量加上delta，空为0；不是整数(如"1.2万")时原样返回
     */
    public static String addNumber(String number, long delta) {
        // Empty text counts as zero, e.g. ("", 3) gives "3" and ("12", -1) gives "11"; surrounding
        // spaces are trimmed before parsing.
        if (TextUtils.isEmpty(number)) {
            number = "0";
        }
        try {
            // The long sum wraps on overflow without error.
            return String.valueOf(Long.parseLong(number.trim()) + delta);
        } catch (NumberFormatException e) {
            // Text that does not parse, such as "1.2万", comes back unchanged, so the shown count
            // simply stays as it was.
            return number;
        }
    }

    public static String addToNumber(String number, long delta) {
        return addNumber(number, delta);
    }

    public static String addToCount(String number, long delta) {
        return addNumber(number, delta);
    }

    public static String addNum(String number, long delta) {
        return addNumber(number, delta);
    }

    public static String add(String number, long delta) {
        return addNumber(number, delta);
    }

    /**
     * The int delta widens to long before adding.
     */
    public static String increment(String number, int delta) {
        return addNumber(number, delta);
    }

    /**
     * Subtraction is addition of the negated delta, e.g. ("5", 2) gives "3".
     */
    public static String subtractNumber(String number, long delta) {
        return addNumber(number, -delta);
    }

    public static String subtractNum(String number, long delta) {
        return addNumber(number, -delta);
    }

    // ---------------------------------------------------------------- 文本
    // 与ToastUtils相同的编码：发送前把emoji编码，显示前还原。

    public static String formatTitle(String text) {
        // The text helpers all forward to ToastUtils: toDisplayText decodes, while toSubmitText
        // and encodeString encode.
        return ToastUtils.formatTitle(text);
    }

    public static String formatText(String text) {
        return ToastUtils.formatText(text);
    }

    public static String toDisplayText(String text) {
        return ToastUtils.decode(text);
    }

    public static String toSubmitText(String text) {
        return ToastUtils.encode(text);
    }

    public static String encodeString(String text) {
        return ToastUtils.encode(text);
    }

    /**
     * 隐藏手机号中间四位，例如13812345678为138****5678；不足7位时原样返回
     */
    public static String maskPhone(String phone) {
        // The first three characters and everything from index 7 are kept, so 11 digits show four
        // stars in place of four digits, and "1234567" becomes "123****".
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 密码为6到16位不含空白的字符
     */
    public static boolean isPasswordValid(String password) {
        // Any non-whitespace character counts, Chinese characters included; "abc 123" fails for
        // its space, and a 17-character text fails for its length.
        return password != null && password.matches("^\\S{6,16}$");
    }

    // ---------------------------------------------------------------- 集合和数据

    public static boolean isEmpty(Collection<?> collection) {
        // null and an empty collection both count as empty.
        return collection == null || collection.isEmpty();
    }

    /**
     * 对象是否为null
     */
    public static boolean isEmpty(Object object) {
        // Only null counts here, so an empty String is not empty; collection arguments resolve to
        // the Collection overload above instead.
        return object == null;
    }

    /**
     * 集合大小，null为0
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * 日志用的集合文本
     */
    public static String toText(Collection<?> collection) {
        // String.valueOf turns a null collection into "null" rather than throwing.
        return String.valueOf(collection);
    }

    public static String describe(Collection<?> collection) {
        return String.valueOf(collection);
    }

    public static String collectionToString(Collection<?> collection) {
        return String.valueOf(collection);
    }

    /**
     * 经由json把一个对象转为另一个类型，同名字段被复制
     */
    public static <T> T convert(Object source, Class<T> clazz) {
        return ToastUtils.convert(source, clazz);
    }

    /**
     * 由各清晰度的大小生成清晰度列表，从低到高，没有大小的清晰度不列出
     */
    public static List<VideoFormat> parseVideoFormats(VideoStreamsizes sizes) {
        // The list is always new and never null, even when sizes is null.
        List<VideoFormat> formats = new ArrayList<>();
        if (sizes == null) {
            return formats;
        }
        // The calls run from lowest to highest, which fixes the order of the list.
        addVideoFormat(formats, "low", sizes.low);
        addVideoFormat(formats, "normal", sizes.normal);
        addVideoFormat(formats, "high", sizes.high);
        addVideoFormat(formats, "hd2", sizes.hd2);
        return formats;
    }

    private static void addVideoFormat(List<VideoFormat> formats, String streamType, String size) {
        if (!TextUtils.isEmpty(size)) {
            VideoFormat format = new VideoFormat(streamType);
            // The size text goes through toInt, so non-numeric text gives 0 while the format is
            // still listed.
            format.size = toInt(size);
            formats.add(format);
        }
    }

    // ---------------------------------------------------------------- 大小和速度

    /**
     * 文件大小文本，unit为进制(1000或1024)，例如(1500000, 1000)为"1.50MB"
     */
    public static String formatSize(long size, long unit) {
        // Each step divides once more by unit, e.g. (1500000, 1000): 1500 is not below 1000, so it
        // divides again to 1.5 and returns "1.50MB"; (999, 1000) returns "999B".
        if (size < unit) {
            return size + "B";
        }
        double value = size / (double) unit;
        if (value < unit) {
            // Locale.US keeps "." as the decimal mark whatever the device language.
            return String.format(Locale.US, "%.2fKB", value);
        }
        value /= unit;
        if (value < unit) {
            return String.format(Locale.US, "%.2fMB", value);
        }
        // Sizes of unit cubed and above stay in GB, e.g. 5000000000000 with unit 1000 gives
        // "5000.00GB".
        return String.format(Locale.US, "%.2fGB", value / unit);
    }

    /**
     * 网速文本，speed为每秒字节数，例如(2048, 1000)为"2.05KB/s"
     */
    public static String formatSpeed(long speed, long unit) {
        // e.g. (2048, 1000): 2048 is not below 1000, 2.048 prints as "2.05KB", then "/s" is added.
        return formatSize(speed, unit) + "/s";
    }

    /**
     * 字节数转为MB(1024进制)
     */
    public static double sizeToMb(double bytes) {
        // Divides twice by 1024, e.g. 1048576 bytes gives 1.0.
        return bytes / 1024 / 1024;
    }

    // ---------------------------------------------------------------- 其他

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // A close failure is swallowed, so this can sit in a finally block without
                // replacing the earlier result.
                closeable.close();
            } catch (IOException e) {
                // 关闭失败不影响结果
            }
        }
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the copied content is the text argument.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void copyText(String text, Context context) {
        copyToClipboard(text, context);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    // ---------------------------------------------------------------- 图片

    /**
     * 把图片存为jpg，返回文件的Uri，保存失败时为null
     */
    public static Uri saveBitmap(Bitmap bitmap) {
        File dir = Framework.appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The name comes from the current millisecond, so two saves in the same millisecond write
        // the same file.
        File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream output = null;
        try {
            // The folder is created, if missing, before the stream opens.
            if (!dir.exists()) dir.mkdirs();
            output = new FileOutputStream(file);
            // Quality 100 keeps the most JPEG detail, at the largest file size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.flush();
            // A file Uri is returned; startCrop converts such Uris to a FileProvider Uri on
            // Android N and later.
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after the return value is computed, so the stream is closed on both success and
            // failure.
            closeQuietly(output);
        }
    }

    /**
     * 按不小于reqWidth x reqHeight的尺寸缩小读取图片，读取失败时为null
     */
    public static Bitmap decodeBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        InputStream input = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            input = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(input, null, options);
            // The bounds pass uses up the first stream, so a fresh one is opened below for the
            // real decode.
            closeQuietly(input);

            int sampleSize = 1;
            // sampleSize doubles while the next halving still meets both required sizes. For
            // 4000x3000 against 1000x1000, 2 gives 2000x1500, but 4 would give a height of 750, so
            // it stays 2. With positive required sizes, unreadable bounds (-1) keep it at 1.
            while (options.outWidth / (sampleSize * 2) >= reqWidth
                    && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            input = context.getContentResolver().openInputStream(uri);
            // decodeStream returns null when the data is not a decodable image.
            return BitmapFactory.decodeStream(input, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(input);
        }
    }

    /**
     * 打开系统裁剪，裁剪结果以"data"返回到attachObject(Activity或Fragment)的
     * onActivityResult，请求码为PhotoPicker.REQUEST_CROP
     */
    public static void startCrop(Object attachObject, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // On Android N and later, a file Uri handed to another app throws FileUriExposedException.
        // It is therefore swapped for a FileProvider content Uri with authority
        // "<package>.fileprovider", and the crop app gets read and write grants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file".equals(uri.getScheme())) {
            uri = FileProvider.getUriForFile(Framework.appContext,
                    Framework.appContext.getPackageName() + ".fileprovider", new File(uri.getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The crop frame is 1:1 and scaled to 300x300, and return-data asks for the bitmap itself
        // in the result's "data" extra.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        // A support Fragment is checked first so that the result reaches the fragment's own
        // onActivityResult; any other object starts nothing.
        if (attachObject instanceof Fragment) {
            ((Fragment) attachObject).startActivityForResult(intent, PhotoPicker.REQUEST_CROP);
        } else if (attachObject instanceof Activity) {
            ((Activity) attachObject).startActivityForResult(intent, PhotoPicker.REQUEST_CROP);
        }
    }

    /**
     * 模糊图片：先缩小到1/4，做三遍水平和垂直的均值模糊，再放大回原尺寸
     *
     * @param radius 按原图计算的模糊半径(px)
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, int radius) {
        // Example: a 1000x800 bitmap with radius 20 is shrunk to 250x200 and blurred with r 5;
        // Math.max keeps each size and r at least 1 for tiny inputs.
        int scale = 4;
        int width = Math.max(1, source.getWidth() / scale);
        int height = Math.max(1, source.getHeight() / scale);
        int r = Math.max(1, radius / scale);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        // pixels and temp each hold width*height ints, the same count in both orientations, so
        // they can trade places between passes.
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // Three box blurs in a row approach a Gaussian blur.
        for (int i = 0; i < 3; i++) {
            // 每遍结果是转置的，两遍之后回到原方向
            blurRows(pixels, temp, width, height, r);
            blurRows(temp, pixels, height, width, r);
        }
        // Built as ARGB_8888 so that the blurred alpha channel is kept.
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // Scaling back up with filtering smooths the pixel steps left by the quarter-size image.
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }

    /**
     * 对每一行做半径r的均值模糊(边缘取边缘像素)，结果转置写入out(宽为h，高为w)
     */
    private static void blurRows(int[] in, int[] out, int w, int h, int r) {
        // div is the window size, e.g. r 5 gives 11 pixels per average.
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            long sa = 0, sr = 0, sg = 0, sb = 0;
            // Primes the sums for x 0: indices below 0 clamp to 0, so the edge pixel counts r+1
            // times.
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(w - 1, Math.max(0, i))];
                // Alpha uses the unsigned shift so that 0xff comes out as 255, not negative; the
                // other channels are masked to 8 bits.
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Written transposed, at column y of row x, so the next call blurs what were
                // columns; each channel average is truncated.
                out[x * h + y] = (int) ((sa / div) << 24 | (sr / div) << 16 | (sg / div) << 8 | (sb / div));
                // Slides the window right by one, dropping the pixel at x-r and adding x+r+1, both
                // clamped to the row to match how the priming counted the edges.
                int pOut = in[row + Math.max(0, x - r)];
                int pIn = in[row + Math.min(w - 1, x + r + 1)];
                sa += (pIn >>> 24) - (pOut >>> 24);
                sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sb += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
