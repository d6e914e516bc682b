package com.jz.service;

import static com.jz.jooq.oss.Tables.SMS_VERIFICATION_CODE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.common.utils.text.StringTools;
import com.jz.jooq.oss.tables.records.SmsVerificationCodeRecord;
import com.jz.sms.enums.Sign;
import com.jz.sms.response.SmsCommonResponse;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import org.apache.commons.lang3.tuple.Pair;
import org.jooq.DSLContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;

// Runs against MariaDB and the gateway stand-in, which it starts; surefire points HTTP_PROXY at it.
@SpringBootTest
class SmsServiceTest {

    private static Process gateway;

    @Autowired
    private SmsService smsService;

    @Autowired
    private DSLContext dsl;

    @BeforeAll
    static void startGateway() throws Exception {
        gateway = new ProcessBuilder("java", "stubs/SmsGateway.java").start();
        new BufferedReader(new InputStreamReader(gateway.getInputStream())).readLine();
    }

    @AfterAll
    static void stopGateway() {
        gateway.destroy();
    }

    private static String newPhone() {
        return "139" + StringTools.RandomString.numbers(8);
    }

    private List<SmsVerificationCodeRecord> stored(String phone) {
        return dsl.selectFrom(SMS_VERIFICATION_CODE).where(SMS_VERIFICATION_CODE.PHONE.eq(phone)).fetch();
    }

    @Test
    void sendCodeStoresNewCodeOnceAndSendsItAgain() throws Exception {
        String phone = newPhone();
        Pair<Boolean, String> sent = smsService.sendCode(phone, "app", Sign.JZ);
        assertTrue(sent.getKey() && sent.getValue().matches("\\d{6}"));
        assertEquals(sent, smsService.sendCode(phone, "app", Sign.JZ));
        List<SmsVerificationCodeRecord> codes = stored(phone);
        assertEquals(1, codes.size());
        assertEquals(sent.getValue(), codes.get(0).getCode());
        assertEquals(5 * 60 * 1000, codes.get(0).getExpiry() - codes.get(0).getCreateTime());
    }

    @Test
    void sendCodeRefusedByGatewayStoresNothing() throws Exception {
        String phone = "0" + newPhone();
        assertEquals(Pair.of(false, "invalid mobile number"), smsService.sendCode(phone, "app", Sign.JZ));
        assertEquals(0, stored(phone).size());
    }

    @Test
    void checkCode() throws Exception {
        String phone = newPhone();
        String code = smsService.sendCode(phone, "app", Sign.JZ).getValue();
        assertEquals(SmsCommonResponse.ok(), smsService.checkCode(phone, code, "app"));
        String other = code.equals("000000") ? "000001" : "000000";
        assertEquals(SmsCommonResponse.failed("验证码错误"), smsService.checkCode(phone, other, "app"));
        assertEquals(SmsCommonResponse.failed("验证码已过期"), smsService.checkCode(newPhone(), code, "app"));
        assertEquals(SmsCommonResponse.failed("验证码已过期"), smsService.checkCode(newPhone(), Core.forever_valid, "app"));
    }

    @Nested
    @TestPropertySource(properties = "jz.environment=test")
    class InTestEnvironment {

        @Autowired
        private SmsService testSmsService;

        @Test
        void foreverValidCodePasses() {
            assertEquals(SmsCommonResponse.ok(), testSmsService.checkCode(newPhone(), Core.forever_valid, "app"));
        }
    }
}
