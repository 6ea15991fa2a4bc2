/*
 * Paged match-list request filtered by game id and competition id, with every value as a string.
 */
package com.evtalor.threebears.model.request;

public class MatchPageRequest extends BaseRequest {

	public String page;
	public String pagesize;
	public String game_id;
	public String competition_id;

	public MatchPageRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
