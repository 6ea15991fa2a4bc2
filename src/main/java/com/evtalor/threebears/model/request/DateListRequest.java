/*
 * Paged request filtered by id, date and game id, with every value sent as a string.
 */
package com.evtalor.threebears.model.request;

public class DateListRequest extends BaseRequest {
	public String id;
	public String date;
	public String page;
	public String game_id;
	public String pagesize;

	public DateListRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
