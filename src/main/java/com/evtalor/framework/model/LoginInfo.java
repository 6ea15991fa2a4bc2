package com.evtalor.framework.model;

/**
 * 第三方登录平台的信息
 */
public class LoginInfo {
    /** 第三方平台分配的 appId */
    public String appId;
}
