package com.jz.sms.enums;

public enum Sign {

    JZ("JZ");

    public final String used;

    Sign(String used) {
        this.used = used;
    }
}
