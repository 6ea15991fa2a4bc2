/*
 * Loads the native keys-lib library and reads each share, login, app, signing and encryption key
 * from it once, into static final strings, when the class is first initialized. The loadLibrary
 * block must stay above the field declarations. Java runs static blocks and field initializers in
 * textual order, so moving it lower would call the native getters before the library is loaded and
 * throw UnsatisfiedLinkError.
 */
package com.evtalor.threebears;

import com.evtalor.framework.util.DebugLog;

public class Keys {
    static {
        System.loadLibrary("keys-lib");
    }
    public final static String shareQqKey = getShareQqKey();
    public final static String shareQqZoneKey = getShareQqZoneKey();
    public final static String shareWechatKey = getShareWechatKey();
    public final static String shareWechatCircleKey = getShareWechatCircleKey();
    public final static String shareSinaKey = getShareSinaKey();
    public final static String loginQqKey = getLoginQqKey();
    public final static String loginSinaKey = getLoginSinaKey();
    public final static String loginWechatKey = getLoginWechatKey();
    public final static String loginWechatSecret = getLoginWechatSecret();
    public final static String UMENG_APP_KEY = getUmengAppKey();
    public static final String defaultSignKey = getDefaultSignKey();
    public final static String encryptKey = getEncryptKey();

    static {
        // The key itself is not written to the log
        DebugLog.debug("TAG", "static initializer: EndTime %s", shareQqKey == null ? "null" : "***");
    }

    /**
     * Each native getter is implemented in keys-lib and is called only from its matching field
     * initializer above.
     */
    private static native String getShareQqKey();

    private static native String getShareQqZoneKey();

    private static native String getShareWechatKey();

    private static native String getShareWechatCircleKey();

    private static native String getShareSinaKey();

    private static native String getLoginQqKey();

    private static native String getLoginSinaKey();

    private static native String getLoginWechatKey();

    private static native String getLoginWechatSecret();

    private static native String getUmengAppKey();

    private static native String getDefaultSignKey();

    private static native String getEncryptKey();

}
