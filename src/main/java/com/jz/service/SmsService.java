/*
 * Issues and verifies SMS verification codes per phone and app. sendCode reuses a still-valid
 * stored code or generates a six-digit one and sends it through AliyunInvokeService. It saves a
 * new code with a five-minute expiry only after a successful send. checkCode accepts a fixed code
 * in the test environment. Otherwise it compares the input against the stored valid code, deleting
 * the code on a match and recording a failure on a mismatch.
 */
package com.jz.service;

import com.jz.beans.AliyunClient;
import com.jz.common.utils.text.StringTools;
import com.jz.jooq.oss.tables.pojos.SmsVerificationCode;
import com.jz.jooq.oss.tables.records.SmsVerificationCodeRecord;
import com.jz.oss.jar.service.SmsVerificationCodeService;
import com.jz.sms.enums.Sign;
import com.jz.sms.response.SmsCommonResponse;

import java.util.Calendar;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SmsService {

    private static final Logger logger = LoggerFactory.getLogger(SmsService.class);

    /**
     * Added to the creation time to get the expiry, so a record created at t ms expires at t +
     * 300000 ms.
     */
    private static final int usefulLifeMinute = 5;

    @Value("${aliyun.access.key.id}")
    private String accessKeyId;

    @Value("${aliyun.access.key.secret}")
    private String accessKeySecret;

    @Value("${aliyun.sms.template.code}")
    private String templateCode;


    @Value("${jz.environment}")
    private String env;

    @Autowired
    private SmsVerificationCodeService smsVerificationCodeService;

    public Pair<Boolean, String> sendCode(String phone, String app, Sign sign) throws Exception {
        SmsVerificationCode code = smsVerificationCodeService.getValidCode(phone, app, System.currentTimeMillis());
        // Resending an unexpired code leaves the stored record untouched, so its expiry is not
        // extended.
        if (null != code) {
            return invokeAliyun(phone, code.getCode(), sign);
        }
        String tempCode = StringTools.RandomString.numbers(6);
        Pair<Boolean, String> pair = invokeAliyun(phone, tempCode, sign);
        // On a failed send nothing is saved, so no stored code exists that the user never
        // received.
        if (!pair.getKey()) return pair;
        Calendar calendar = Calendar.getInstance();
        SmsVerificationCodeRecord codeRecord = new SmsVerificationCodeRecord();
        codeRecord.setPhone(phone);
        codeRecord.setApp(app);
        codeRecord.setCode(tempCode);
        codeRecord.setCreateTime(calendar.getTimeInMillis());
        calendar.add(Calendar.MINUTE, usefulLifeMinute);
        codeRecord.setExpiry(calendar.getTimeInMillis());
        smsVerificationCodeService.save(codeRecord);
        return pair;
    }

    private Pair<Boolean, String> invokeAliyun(String phone, String tempCode, Sign sign) throws Exception {
        AliyunClient aliyunClient = AliyunClient.of(phone, sign.signName, templateCode);
        aliyunClient.addTemplateParam("code", tempCode);
        final String msg = AliyunInvokeService.sendSms(accessKeyId, accessKeySecret, aliyunClient);
        // A null message from sendSms means success, and the Pair then carries the code; otherwise
        // it carries the provider's error text.
        if (null == msg) {
            return Pair.of(true, tempCode);
        } else {
            logger.error("[" + phone + "] send sms error : " + msg);
            return Pair.of(false, msg);
        }
    }

    public SmsCommonResponse checkCode(String phone, String code, String app) {
        // The fixed Core code skips the lookup only when env is "test" in any case; elsewhere it
        // is checked like any other code.
        if ("test".equalsIgnoreCase(env)) {
            if (Core.forever_valid.equals(code)) {
                return SmsCommonResponse.ok();
            }
        }
        final long timeMillis = System.currentTimeMillis();
        SmsVerificationCode verificationCode = smsVerificationCodeService.getValidCode(phone, app, timeMillis);
        if (null == verificationCode) {
            return SmsCommonResponse.failed("验证码已过期");
        }
        if (verificationCode.getCode().equals(code)) {
            // Deleting on a match makes each stored code usable for one successful check.
            smsVerificationCodeService.delete(phone, app);
            return SmsCommonResponse.ok();
        }
        // A wrong code is counted through addFailure, and the stored code is not removed here.
        smsVerificationCodeService.addFailure(phone, app);
        return SmsCommonResponse.failed("验证码错误");
    }
}
