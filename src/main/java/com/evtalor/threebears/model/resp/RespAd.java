/*
 * Adds three private ad fields to LinkItem. They can be read through getters, but the class has no
 * setters.
 */
package com.evtalor.threebears.model.resp;

import com.evtalor.threebears.model.LinkItem;

/**
 * 广告 (Base/ad). Where it leads is the LinkItem part (type, link, title, image), which
 * LoginNavigator.navigate opens; id, cate_id and location go back in the ad log.
 */
public class RespAd extends LinkItem {
    private String id;
    private String cate_id;
    private String location;

    public String getId() {
        return id;
    }

    public String getCate_id() {
        return cate_id;
    }

    public String getLocation() {
        return location;
    }
}
