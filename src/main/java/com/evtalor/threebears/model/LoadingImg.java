package com.evtalor.threebears.model;

/***
 * 加载界面对象
 * @className: LoadingImg
*/
public class LoadingImg {
	/**
	 * Holds a URL string, not image data; null until set.
	 */
	public String image;//	图片的url
}
