/*
 * Builder-made value, not mapped to a table, carrying a job's descriptive fields and the overall
 * status computed for the window between queryBeginTime and queryEndTime.
 */
package com.ixdeto.watchman.dao.domain.entity;

import com.ixdeto.watchman.dao.domain.enums.JobOverallStatusEnum;

import lombok.Builder;
import lombok.Data;

import java.util.Date;

/**
 * A job with its overall status over the queried window.
 */
@Data
@Builder
public class JobStatusItemDO {

    private Integer id;

    private String app;

    private String name;

    private String method;

    private String description;

    private String cron;

    private JobOverallStatusEnum overallStatus;

    private Date queryBeginTime;

    private Date queryEndTime;
}
