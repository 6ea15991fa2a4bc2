package com.evtalor.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.evtalor.framework.Framework;
import com.google.gson.Gson;

import java.util.Collection;

/**
 * 常用工具：提示、页面跳转、尺寸换算、网络状态、应用信息和文本编解码
 */
public class ToastUtils {

    // ---------------------------------------------------------------- 提示

    public static void show(String msg) {
        // A null appContext makes Utils.showToast do nothing, so this call never throws for a
        // missing context.
        Utils.showToast(Framework.appContext, msg);
    }

    /**
     * Unlike show(String), this overload needs Framework.appContext to be set, because the string
     * resource is read from it before any null check.
     */
    public static void show(int resId) {
        show(Framework.appContext.getString(resId));
    }

    public static void showToast(String msg) {
        show(msg);
    }

    public static void showToastRes(int resId) {
        show(resId);
    }

    public static void showMessage(String msg) {
        show(msg);
    }

    // ---------------------------------------------------------------- 页面跳转

    public static void startActivity(Context context, Class<?> clazz) {
        // A null bundle means the Intent carries no extras.
        startActivity(context, clazz, null);
    }

    /**
     * bundle为null时不带参数; 非Activity的context会加上FLAG_ACTIVITY_NEW_TASK
     */
    public static void startActivity(Context context, Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A non-Activity context has no task of its own, so the new-task flag is added for the
        // start to be accepted.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityWithBundle(Context context, Class<?> clazz, Bundle bundle) {
        startActivity(context, clazz, bundle);
    }

    public static void openActivity(Context context, Class<?> clazz, Bundle bundle) {
        startActivity(context, clazz, bundle);
    }

    // ---------------------------------------------------------------- 尺寸

    /**
     * dp转px，四舍五入，按应用的屏幕密度
     */
    public static int dpToPx(float dp) {
        // getResources falls back to system resources when appContext is unset; with density 2.0,
        // 7.3dp gives 14.6 + 0.5 = 15.1, truncated to 15.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        // The context must not be null.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth() {
        // Without a context the width comes from appContext, or from the system display metrics
        // before appContext is set.
        return getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度(px)，系统没有该尺寸时为0
     */
    public static int getStatusBarHeight(Context context) {
        // Utils looks up the platform's status bar dimension by name.
        return Utils.getStatusBarHeight(context);
    }

    /**
     * Shared by the context-free size methods so that all of them use the same fallback to system
     * resources.
     */
    private static Resources getResources() {
        return Framework.appContext != null ? Framework.appContext.getResources() : Resources.getSystem();
    }

    // ---------------------------------------------------------------- 网络

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isWifi() {
        // Passes a possibly null appContext on; NetworkUtils reports no network for a null
        // context.
        return NetworkUtils.isWifi(Framework.appContext);
    }

    public static boolean isWifi(Context context) {
        return NetworkUtils.isWifi(context);
    }

    public static boolean isMobileNetwork() {
        return NetworkUtils.isMobile(Framework.appContext);
    }

    // ---------------------------------------------------------------- 应用信息

    public static String getVersionName(Context context) {
        return FrameworkUtils.getVersionName(context);
    }

    /**
     * 渠道号，取自manifest的meta-data "UMENG_CHANNEL"; 没有时为空串
     */
    public static String getChannel() {
        // Without appContext there is no package to read, so the result is an empty string.
        Context context = Framework.appContext;
        if (context == null) {
            return "";
        }
        try {
            // GET_META_DATA is needed; without it metaData is null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel != null) {
                    // A value in the manifest meta-data that looks like a number comes back as a
                    // number, so toString covers both numbers and strings.
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }

    public static String getProcessName() {
        // May return null when neither lookup in Utils finds a name.
        return Utils.getProcessName();
    }

    // ---------------------------------------------------------------- 数据

    public static boolean isEmpty(Collection<?> collection) {
        return CollectionUtils.isEmpty(collection);
    }

    /**
     * 经由json把一个对象转为另一个类型，同名字段被复制; source为null时返回null
     */
    public static <T> T convert(Object source, Class<T> clazz) {
        // A null source returns null rather than the JSON null literal being parsed.
        if (source == null) {
            return null;
        }
        Gson gson = new Gson();
        // Fields are matched by their JSON names: a source with name and age fields converted to a
        // class with only name gets name copied and age dropped. A new Gson is made on each call.
        return gson.fromJson(gson.toJson(source), clazz);
    }

    /**
     * 文本转int，空或非数字为0
     */
    public static int toInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            // Surrounding spaces are removed first: " 42 " gives 42, while "4.2", "abc" and
            // "3000000000", which overflows int, all give 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 等级文本转为等级数值，空或非数字为0
     */
    public static int getLevelResource(String level) {
        // The level string is parsed like any other number, so "3" gives 3 and a null or
        // non-numeric level gives 0.
        return toInt(level);
    }

    // ---------------------------------------------------------------- 文本编解码
    // 服务端存不下四字节字符(emoji)，发出前把代理对字符写成\\uXXXX，显示前再还原。
    // 用户输入里的反斜杠会被当成转义，所以发送方拒绝含反斜杠的内容。

    /**
     * 把emoji等代理对字符编码为\\uXXXX，其他字符不变; null为空串
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        // Characters outside the surrogate range are copied unchanged, so plain text comes out
        // equal to its input.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c)) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String encodeText(String text) {
        return encode(text);
    }

    /**
     * 把\\uXXXX还原为字符，其他内容不变; null为空串
     */
    public static String decode(String text) {
        if (text == null) {
            return "";
        }
        if (text.indexOf("\\u") < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'u' && isHex(text, i + 2, i + 6)) {
                // Each escape becomes a single char, and two escaped halves in a row rebuild the
                // original surrogate pair.
                sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String text, int start, int end) {
        // An escape cut off at the end of the text is not hex, which keeps substring within range.
        if (end > text.length()) {
            return false;
        }
        for (int i = start; i < end; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    public static String decodeText(String text) {
        return decode(text);
    }

    public static String decodeContent(String text) {
        return decode(text);
    }

    /**
     * 显示用文本：还原编码过的字符，null为空串
     */
    public static String formatText(String text) {
        // Every display-text method runs decode, so they all give the same result, and null comes
        // out as an empty string.
        return decode(text);
    }

    public static String formatContent(String text) {
        return decode(text);
    }

    public static String formatTitle(String text) {
        return decode(text);
    }

    public static String safeText(String text) {
        return decode(text);
    }
}
