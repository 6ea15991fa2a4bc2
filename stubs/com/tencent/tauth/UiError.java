// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no package registry serves: the
// error the SDK reports to IUiListener.onError.
package com.tencent.tauth;

/**
 * Has no errorCode, which the QQ SDK's UiError carries.
 */
public class UiError {

    public String errorMessage;

    public String errorDetail;
}
