package com.jz.oss.jar.service;

import static com.jz.jooq.oss.Tables.SMS_VERIFICATION_CODE;

import com.jz.jooq.oss.tables.pojos.SmsVerificationCode;
import com.jz.jooq.oss.tables.records.SmsVerificationCodeRecord;
import org.jooq.DSLContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmsVerificationCodeService {

    @Autowired
    private DSLContext dsl;

    // The code for this phone and app whose expiry is after now, or null.
    public SmsVerificationCode getValidCode(String phone, String app, long now) {
        return dsl.selectFrom(SMS_VERIFICATION_CODE)
                .where(SMS_VERIFICATION_CODE.PHONE.eq(phone), SMS_VERIFICATION_CODE.APP.eq(app),
                        SMS_VERIFICATION_CODE.EXPIRY.gt(now))
                .fetchAnyInto(SmsVerificationCode.class);
    }

    public void save(SmsVerificationCodeRecord record) {
        dsl.executeInsert(record);
    }
}
