/*
 * Wraps a list of GameItem id and title pairs in game; the caller picks module and service.
 */
package com.evtalor.threebears.model.request;

import com.evtalor.threebears.model.request.GameItem;

import java.util.List;

public class GameListRequest extends BaseRequest {

	public GameListRequest(String module, String service) {
		super(module, service);
	}
	
	public List<GameItem> game;

}
