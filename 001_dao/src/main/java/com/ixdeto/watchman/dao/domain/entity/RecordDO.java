/*
 * Maps the record table, one row per run of a job. Type and status hold enum codes as integers;
 * shouldStartTime is the planned time, startTime and endTime the reported ones, and message and
 * errorStack the failure.
 */
package com.ixdeto.watchman.dao.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

import java.util.Date;

/**
 * One expected or actual run of a job.
 */
@Data
@TableName("record")
public class RecordDO {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Integer jobId;

    private String app;

    private String jobName;

    private Integer type; // WMRecordTypeEnum

    private Integer status; // WMRecordStatusEnum

    private Date shouldStartTime;

    private Date startTime;

    private Date endTime;

    private String message; // 异常信息

    private String errorStack; // 异常堆栈

    private Boolean checked; // 是否已检查
}
