/*
 * Request sending only a game id to a caller-named module and API.
 */
package com.evtalor.threebears.model.request;

public class GameIdRequest extends BaseRequest {
	public String game_id;
	public GameIdRequest(String api_module, String api_name) {
		super(api_module, api_name);
	}
}
