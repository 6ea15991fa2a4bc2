/*
 * A plain holder for a third-party login result: the user's open id and nickname.
 */
package com.evtalor.framework.model;

/**
 * 第三方登录返回的用户信息; every field is null until assigned.
 */
public class LoginUser {
    public String openId;
    public String nickname;
}
