/*
 * Lists the SMS signatures, each constant carrying its sign name string.
 */
package com.jz.sms.enums;

public enum Sign {

    JZ("JZ");

    public final String signName;

    Sign(String signName) {
        this.signName = signName;
    }
}
