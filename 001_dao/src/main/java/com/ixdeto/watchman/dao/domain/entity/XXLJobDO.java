package com.ixdeto.watchman.dao.domain.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * A task of the XXL-Job scheduler, read from its own database.
 */
@Data
@TableName("xxl_job_info")
public class XXLJobDO implements BaseJobDO {

    @TableId
    private Integer id;

    @TableField("job_desc")
    private String name; // 任务描述

    @TableField("job_cron")
    private String cron;
}
