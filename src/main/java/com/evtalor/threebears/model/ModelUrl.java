/*
 * Public-field holder for one media stream; every value is kept as a string, including the size
 * and the download flag.
 */
package com.evtalor.threebears.model;

public class ModelUrl {

	public String code;
	public String stream_type;// 流媒体格式代码
	public String url_pc;// pc端地址
	public String is_download;// 返回是否必须使用下载地址
	public String size;// 流媒体大小
	public String type;
	public String pagelink;
	public String source;// 流媒体对应的节目id
	public String url;// 返回m3u8地址

}
