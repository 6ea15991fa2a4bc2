/*
 * Unpaged request that carries cate, type, cate_id, code and title as strings; any left null is
 * not sent.
 */
package com.evtalor.threebears.model.req;

public class ReqFindGetRank extends BaseRequestData {
    public ReqFindGetRank(String module, String api) {
        super(module, api);
    }

    public String cate;
    public String type;
    public String cate_id;
    public String code;
    public String title;
}
