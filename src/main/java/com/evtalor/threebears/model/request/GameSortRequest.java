/*
 * Paged request combining game id, type, sort and id filters, all held as strings.
 */
package com.evtalor.threebears.model.request;

public class GameSortRequest extends BaseRequest {
	public String game_id;
	public String type;
	public String sort;
	public String id;

	public String page;
	public String pagesize;

	public GameSortRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
