/*
 * Request carrying a round id and an id for a caller-named API.
 */
package com.evtalor.threebears.model.request;

public class RoundIdRequest extends BaseRequest {
	public String round_id;
	public String id;
	public RoundIdRequest(String apiModule, String apiName) {
		super(apiModule, apiName);
	}
}
