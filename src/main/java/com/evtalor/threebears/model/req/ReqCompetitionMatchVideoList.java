/*
 * Sends only id as data; no paging fields are declared here.
 */
package com.evtalor.threebears.model.req;

public class ReqCompetitionMatchVideoList extends BaseRequestData {
    public ReqCompetitionMatchVideoList(String module, String api) {
        super(module, api);
    }

    public String id;
}
