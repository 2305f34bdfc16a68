/*
 * Maps the alert table: one row per job id, with a flag for whether alerting is enabled, keyed by
 * a database-generated id.
 */
package com.ixdeto.watchman.dao.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 报警配置 of a job.
 */
@Data
@TableName("alert")
public class AlertDO {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private Integer jobId;

    private Boolean enable;
}
