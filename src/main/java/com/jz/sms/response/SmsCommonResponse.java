/*
 * Result of an SMS operation: ok() carries a null message, while failed(message) carries the
 * reason.
 */
package com.jz.sms.response;

public record SmsCommonResponse(boolean success, String message) {

    public static SmsCommonResponse ok() {
        return new SmsCommonResponse(true, null);
    }

    public static SmsCommonResponse failed(String message) {
        return new SmsCommonResponse(false, message);
    }
}
