-- Stand-in for the XXL-Job scheduler's database (a host that is not rebuilt): only the columns of
-- xxl_job_info that XXLJobDO maps. Run on the database xxl_job; safe to run again.
CREATE TABLE IF NOT EXISTS xxl_job_info (
    id       INT          NOT NULL AUTO_INCREMENT PRIMARY KEY,
    job_desc VARCHAR(255) NOT NULL DEFAULT '',
    job_cron VARCHAR(128) DEFAULT NULL
);
