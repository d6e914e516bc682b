/*
 * Starts the Spring application, takes SmsService from its context and prints the result of a
 * single send or check, and the try-with-resources closes the context at the end. Any first
 * argument other than "send" is treated as a check. Missing arguments throw
 * ArrayIndexOutOfBoundsException.
 */
package com.jz;

import com.jz.service.SmsService;
import com.jz.sms.enums.Sign;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

// Runs "send PHONE APP" or "check PHONE CODE APP".
@SpringBootApplication
public class Example {

    public static void main(String[] args) throws Exception {
        try (var context = SpringApplication.run(Example.class, args)) {
            SmsService smsService = context.getBean(SmsService.class);
            if ("send".equals(args[0])) {
                System.out.println(smsService.sendCode(args[1], args[2], Sign.JZ));
            } else {
                // checkCode takes its arguments in the order phone, code, app.
                System.out.println(smsService.checkCode(args[1], args[2], args[3]));
            }
        }
    }
}
