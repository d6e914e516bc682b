package com.jz;

import com.jz.service.SmsService;
import com.jz.sms.enums.Sign;
import com.jz.sms.response.SmsCommonResponse;
import java.util.Arrays;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Plays the caller's part: starts the services and runs one job. Spring arguments such as
 * --jz.environment=test pass through. Usage: send PHONE APP | check PHONE CODE APP
 */
@SpringBootApplication
public class Example {

    public static void main(String[] args) throws Exception {
        String[] job = Arrays.stream(args).filter(arg -> !arg.startsWith("--")).toArray(String[]::new);
        try (ConfigurableApplicationContext context = SpringApplication.run(Example.class, args)) {
            SmsService smsService = context.getBean(SmsService.class);
            if ("send".equals(job[0])) {
                System.out.println(smsService.sendCode(job[1], job[2], Sign.JZ));
            } else {
                SmsCommonResponse response = smsService.checkCode(job[1], job[2], job[3]);
                System.out.println(response.success() + " " + response.message());
            }
        }
    }
}
