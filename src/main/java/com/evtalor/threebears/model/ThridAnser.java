/*
 * Plain holder of three public strings, with no behaviour or validation.
 */
package com.evtalor.threebears.model;

/**
 * 问答的实体类
 */
public class ThridAnser {
    public String id;// 问答任务ID
    public String content;// 问题内容
    public String nickname;
}
