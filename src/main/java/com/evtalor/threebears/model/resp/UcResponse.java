/*
 * Wraps one String field, uc, and toString prints it in single quotes.
 */
package com.evtalor.threebears.model.resp;

public class UcResponse {
    public String uc;

    @Override
    public String toString() {
        return "RespUC{" +
                "uc='" + uc + '\'' +
                '}';
    }
}
