-- Watchman 的表, on the database watchman; safe to run again.
CREATE TABLE IF NOT EXISTS job (
    id          INT          NOT NULL PRIMARY KEY, -- XXL-Job 任务 id
    app         VARCHAR(128) NOT NULL,
    name        VARCHAR(128) NOT NULL,
    method      VARCHAR(255) DEFAULT NULL,
    description VARCHAR(255) DEFAULT NULL,
    cron        VARCHAR(128) DEFAULT NULL,
    enable      TINYINT(1)   NOT NULL DEFAULT 1,
    create_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS record (
    id                BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    job_id            INT          NOT NULL,
    app               VARCHAR(128) DEFAULT NULL,
    job_name          VARCHAR(128) DEFAULT NULL,
    type              INT          NOT NULL DEFAULT 0, -- 0 DEFAULT, 1 MANUAL
    status            INT          NOT NULL DEFAULT 0, -- 0 UNEXECUTED, 1 STARTED, 2 FINISHED, 3 FAIL
    should_start_time DATETIME     NOT NULL,
    start_time        DATETIME     DEFAULT NULL,
    end_time          DATETIME     DEFAULT NULL,
    message           TEXT         DEFAULT NULL,
    error_stack       TEXT         DEFAULT NULL,
    checked           TINYINT(1)   NOT NULL DEFAULT 0,
    KEY idx_job_should_start (job_id, should_start_time)
);

CREATE TABLE IF NOT EXISTS alert (
    id     INT        NOT NULL AUTO_INCREMENT PRIMARY KEY,
    job_id INT        NOT NULL,
    enable TINYINT(1) NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS alert_record (
    id      BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    job_id  INT    NOT NULL,
    message TEXT   DEFAULT NULL
);
