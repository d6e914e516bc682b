/*
 * Integration tests for SmsService that run against the Spring context and database, with the
 * gateway stub started as a separate process for the whole class. The sending tests expect a
 * six-digit code, the same result on a repeated send, a five-minute lifetime, and no stored row
 * for a rejected number. The checking tests expect a code to be used up after five wrong guesses
 * or after one success.
 */
package com.jz.service;

import static com.jz.jooq.oss.Tables.SMS_VERIFICATION_CODE;
import static org.junit.jupiter.api.Assertions.*;

import com.jz.common.utils.text.StringTools;
import com.jz.sms.enums.Sign;
import com.jz.sms.response.SmsCommonResponse;
import org.apache.commons.lang3.tuple.Pair;
import org.jooq.DSLContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;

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
        // read() blocks until the gateway prints its first byte, which it does only after its
        // server has started.
        gateway.getInputStream().read();
    }

    @AfterAll
    static void stopGateway() {
        gateway.destroy();
    }

    private static String newPhone() {
        // An 11-digit number starting with 1 matches the gateway's check, and a random one gives
        // every test fresh rows.
        return "139" + StringTools.RandomString.numbers(8);
    }

    @Test
    void sendCode() throws Exception {
        String phone = newPhone();
        var sent = smsService.sendCode(phone, "app", Sign.JZ);
        assertTrue(sent.getKey() && sent.getValue().matches("\\d{6}"));
        // Sending again while the code is valid is expected to return the same pair.
        assertEquals(sent, smsService.sendCode(phone, "app", Sign.JZ));
        // fetchSingle throws unless exactly one row matches, so the resend must not have added a
        // row.
        var stored = dsl.fetchSingle(SMS_VERIFICATION_CODE, SMS_VERIFICATION_CODE.PHONE.eq(phone));
        // 5 * 60 * 1000 = 300000 ms, which is five minutes.
        assertEquals(5 * 60 * 1000, stored.getExpiry() - stored.getCreateTime());
        // A leading 0 makes 12 digits, which the gateway rejects, and its message comes back as
        // the pair's value.
        phone = "0" + newPhone();
        assertEquals(Pair.of(false, "invalid mobile number"), smsService.sendCode(phone, "app", Sign.JZ));
        assertEquals(0, dsl.fetchCount(SMS_VERIFICATION_CODE, SMS_VERIFICATION_CODE.PHONE.eq(phone)));
    }

    @Test
    void checkCode() throws Exception {
        String phone = newPhone();
        String code = smsService.sendCode(phone, "app", Sign.JZ).getValue();
        // Picks a guess that is sure to differ from the real code.
        String other = code.equals("000000") ? "000001" : "000000";
        for (int i = 0; i < 5; i++) {
            assertEquals(SmsCommonResponse.failed("验证码错误"), smsService.checkCode(phone, other, "app"));
        }
        // After five failures the row no longer counts as valid, so even the right code gets the
        // expired reply.
        var expired = SmsCommonResponse.failed("验证码已过期");
        assertEquals(expired, smsService.checkCode(phone, code, "app"));
        code = smsService.sendCode(phone, "app", Sign.JZ).getValue();
        assertEquals(SmsCommonResponse.ok(), smsService.checkCode(phone, code, "app"));
        assertEquals(expired, smsService.checkCode(phone, code, "app"));
        // Outside the test environment, Core.forever_valid is refused for a phone that has no
        // code.
        assertEquals(expired, smsService.checkCode(newPhone(), Core.forever_valid, "app"));
    }

    /**
     * The property on this nested class gives it a separate context with jz.environment=test.
     */
    @Nested
    @TestPropertySource(properties = "jz.environment=test")
    class InTestEnvironment {

        @Autowired
        private SmsService testSmsService;

        @Test
        void foreverValidCodePasses() {
            // In that environment, Core.forever_valid passes even for a phone that was never sent
            // a code.
            assertEquals(SmsCommonResponse.ok(), testSmsService.checkCode(newPhone(), Core.forever_valid, "app"));
        }
    }
}
