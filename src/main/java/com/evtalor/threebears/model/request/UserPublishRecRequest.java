/*
 * Request to Index userPublishRec that adds a category id to the inherited string paging.
 */
package com.evtalor.threebears.model.request;

public class UserPublishRecRequest extends PagedBaseRequest {

    public String cate_id;

    public UserPublishRecRequest() {
        super("Index", "userPublishRec");
    }
}
