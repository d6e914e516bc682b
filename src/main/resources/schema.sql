CREATE TABLE IF NOT EXISTS sms_verification_code (
    phone VARCHAR(20) NOT NULL,
    app VARCHAR(64) NOT NULL,
    code VARCHAR(16) NOT NULL,
    create_time BIGINT NOT NULL,
    expiry BIGINT NOT NULL,
    failures INT NOT NULL DEFAULT 0
);
