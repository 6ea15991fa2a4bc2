/*
 * Request body for the Log module's ad API, recording one ad event with its ad, position,
 * category, anchor, location and extra data.
 */
package com.evtalor.threebears.model.request;

public class AdLogRequest extends BaseRequest {

	/**
	 * visit, click
	 */
    public static final String TYPE_VISIT = "visit";
    public static final String TYPE_CLICK = "click";

    public String type;
	public String ad_id;
	public String position_id;
	public String cate_id;
    public String anchor_id;
    public String other;
    public String location;

	public AdLogRequest() {
        super("Log", "ad");
    }
}
