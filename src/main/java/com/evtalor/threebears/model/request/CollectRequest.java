/*
 * Wraps a list of InstalledApp entries in data, with module "Log" and service "appCollect" fixed.
 */
package com.evtalor.threebears.model.request;

import com.evtalor.threebears.model.InstalledApp;

import java.util.List;

/**
 * Log.appCollect
 */
public class CollectRequest extends BaseRequest {

	public CollectRequest() {
		super("Log", "appCollect");
	}

	public List<InstalledApp> data;
}
