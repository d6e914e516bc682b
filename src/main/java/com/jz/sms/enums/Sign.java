package com.jz.sms.enums;

public enum Sign {

    JZ("JZ");

    // The signature name that an SMS is sent under.
    public final String used;

    Sign(String used) {
        this.used = used;
    }
}
