// Stand-in for the youdao ad SDK's text providers (com.youdao.sdk.common), which no package registry
// serves: the provider of the title an ad is shown under (AdTitleProvider in com.youdao.sdk.other
// implements it).
package com.youdao.sdk.common;

import android.content.Context;

import com.youdao.sdk.nativeads.NativeResponse;

public class TextProviders {

    public interface TitleProvider {
        String getTitle(NativeResponse response, Context context);
    }
}
