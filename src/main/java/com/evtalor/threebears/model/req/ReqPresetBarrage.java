/*
 * Adds only id to BaseRequest. module and api go straight to the superclass constructor.
 */
package com.evtalor.threebears.model.req;

import com.evtalor.threebears.model.request.BaseRequest;

/**
 * 预设弹幕 (Base/presetBarrage) of one video. It goes out signed like the other live requests, so
 * it takes BaseRequest and its cache flags.
 */
public class ReqPresetBarrage extends BaseRequest {
    public ReqPresetBarrage(String module, String api) {
        super(module, api);
    }

    public String id;
}
