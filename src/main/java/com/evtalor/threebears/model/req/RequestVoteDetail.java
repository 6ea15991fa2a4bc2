/*
 * Request data naming a vote by id together with the chosen option_id.
 */
package com.evtalor.threebears.model.req;

public class RequestVoteDetail extends BaseRequestData {

    public String id;
    public String option_id;//选项id

    public RequestVoteDetail(String address, String face) {
        super(address, face);
    }
}
