/*
 * Holds one version string; the caller supplies module and service.
 */
package com.evtalor.threebears.model.request;

public class VersionRequest2 extends BaseRequest {

	public VersionRequest2(String module, String service) {
		super(module, service);
	}

	public String version;

}
