/*
 * Stores and queries SMS verification codes in one table through jOOQ, and identifies each code by
 * its phone and app. A caller saves a new record, later looks up a code that is still valid, and
 * either counts a wrong guess or deletes the rows once they are done with. getValidCode returns
 * any single matching row if several qualify, while addFailure and delete act on every row for
 * that phone and app.
 */
package com.jz.oss.jar.service;

import static com.jz.jooq.oss.Tables.SMS_VERIFICATION_CODE;

import com.jz.jooq.oss.tables.pojos.SmsVerificationCode;
import com.jz.jooq.oss.tables.records.SmsVerificationCodeRecord;
import org.jooq.DSLContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmsVerificationCodeService {

    /**
     * Once a row has five failures, getValidCode stops returning it, even before it expires.
     */
    private static final int maxFailures = 5;

    @Autowired
    private DSLContext dsl;

    // The code for this phone and app that expires after now and had under five wrong guesses, or null.
    public SmsVerificationCode getValidCode(String phone, String app, long now) {
        return dsl.selectFrom(SMS_VERIFICATION_CODE)
                .where(SMS_VERIFICATION_CODE.PHONE.eq(phone), SMS_VERIFICATION_CODE.APP.eq(app),
                        SMS_VERIFICATION_CODE.EXPIRY.gt(now), SMS_VERIFICATION_CODE.FAILURES.lt(maxFailures))
                .fetchAnyInto(SmsVerificationCode.class);
    }

    public void save(SmsVerificationCodeRecord record) {
        dsl.executeInsert(record);
    }

    /**
     * Expiry is not filtered here, so expired rows for the pair are counted too.
     */
    public void addFailure(String phone, String app) {
        dsl.update(SMS_VERIFICATION_CODE).set(SMS_VERIFICATION_CODE.FAILURES, SMS_VERIFICATION_CODE.FAILURES.plus(1))
                .where(SMS_VERIFICATION_CODE.PHONE.eq(phone), SMS_VERIFICATION_CODE.APP.eq(app)).execute();
    }

    public void delete(String phone, String app) {
        dsl.deleteFrom(SMS_VERIFICATION_CODE)
                .where(SMS_VERIFICATION_CODE.PHONE.eq(phone), SMS_VERIFICATION_CODE.APP.eq(app)).execute();
    }
}
