/*
 * Combines id, type and status strings with a list of Game objects from the resp model package;
 * module and service come from the caller.
 */
package com.evtalor.threebears.model.request;

import com.evtalor.threebears.model.resp.Game;

import java.util.List;

public class GameStatusListRequest extends BaseRequest {

	public GameStatusListRequest(String module, String service) {
		super(module, service);
	}

	public String id;
	public String type;
	public String status;
	
    public List<Game> list;
    
}
