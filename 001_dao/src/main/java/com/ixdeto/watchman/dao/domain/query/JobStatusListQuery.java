package com.ixdeto.watchman.dao.domain.query;

import lombok.Data;

import java.util.Date;

/**
 * Criteria for the job status list: the window, the overall status code and text filters.
 */
@Data
public class JobStatusListQuery {

    private Date beginTime;

    private Date endTime;

    private Integer status; // JobOverallStatusEnum code

    private String app;

    private String name;

    private String description;

    private long pageNum = 1;

    private long pageSize = 10;
}
