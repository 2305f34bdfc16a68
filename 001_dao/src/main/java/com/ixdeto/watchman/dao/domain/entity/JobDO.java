package com.ixdeto.watchman.dao.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

import java.util.Date;

/**
 * 监控任务; the id is the XXL-Job task id that the SDK sends, not a generated one.
 */
@Data
@TableName("job")
public class JobDO implements BaseJobDO {

    @TableId(type = IdType.INPUT)
    private Integer id;

    private String app;

    private String name;

    private String method; // 类名.方法名

    private String description; // XXL-Job 任务描述

    private String cron; // XXL-Job cron

    private Boolean enable;

    private Date createTime;
}
