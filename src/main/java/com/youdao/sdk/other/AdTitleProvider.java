/*
 * Supplies the title text for a native ad: the response's brief when it is non-empty, and
 * otherwise a fixed fallback label, so an empty or null brief never yields a blank title.
 */
package com.youdao.sdk.other;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.sdk.common.TextProviders;
import com.youdao.sdk.nativeads.NativeResponse;

public class AdTitleProvider implements TextProviders.TitleProvider {
    @Override
    public String getTitle(NativeResponse recommendationResponse, Context applicationContext) {
        return TextUtils.isEmpty(recommendationResponse.getBrief()) ? "推广" :
                recommendationResponse.getBrief();
    }
}
