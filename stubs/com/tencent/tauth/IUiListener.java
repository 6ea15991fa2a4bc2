// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no package registry serves: the
// listener the SDK reports a sign-in, user-info or share result to.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
