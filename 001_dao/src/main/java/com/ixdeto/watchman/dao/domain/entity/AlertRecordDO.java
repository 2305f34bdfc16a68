/*
 * Maps the alert_record table: one alert message raised for a job, keyed by a database-generated
 * Long id.
 */
package com.ixdeto.watchman.dao.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 报警记录 of a job.
 */
@Data
@TableName("alert_record")
public class AlertRecordDO {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Integer jobId;

    private String message;
}
