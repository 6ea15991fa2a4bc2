/*
 * Holds position_id and cate_id, with module "Base" and service "ad" fixed by the constructor.
 */
package com.evtalor.threebears.model.request;

/**
 * 获取广告内容 Base.ad
 */
public class AdRequest extends BaseRequest {

	public AdRequest() {
		super("Base", "ad");
	}

	public String position_id;
	public String cate_id;
}
