/*
 * Holds a source code string, a page link and two int fields for order and source id.
 */
package com.evtalor.threebears.model.resp;

/**
 * 视频解析接口的源
 */
public class ParseSource {
    public String code;
    public int parse_order;
    public int source_id;
    public String page_link;
}
