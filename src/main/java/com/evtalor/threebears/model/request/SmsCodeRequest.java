/*
 * Request to Base smsCodeSend carrying a phone value.
 */
package com.evtalor.threebears.model.request;

public class SmsCodeRequest extends BaseRequest {
    public String phone;

    public SmsCodeRequest() {
        super("Base", "smsCodeSend");
    }
}
