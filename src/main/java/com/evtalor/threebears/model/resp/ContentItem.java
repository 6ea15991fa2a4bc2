/*
 * Holds an id and its text content as public Strings.
 */
package com.evtalor.threebears.model.resp;

/**
 * 系统通知、原文
 */
public class ContentItem {

    public String id;
    public String content;

}
