/*
 * Checked exception that always carries the fixed message "sign overdue" and no other data.
 */
package com.evtalor.framework.system.http;

/**
 * 签名不可用（正在获取新的签名）, 请求暂时无法生成
 */
public class SignOverdueException extends Exception {

    public SignOverdueException() {
        super("sign overdue");
    }
}
