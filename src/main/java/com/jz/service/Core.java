/*
 * Holds a fixed code that SmsService accepts in the test environment.
 */
package com.jz.service;

public class Core {

    public static final String forever_valid = "201808";

}
