package com.ixdeto.watchman.dao.domain.query;

import lombok.Data;

/**
 * Criteria for paging records: app, job name and job id.
 */
@Data
public class JobRecordQuery {

    private String app;

    private String name;

    private Integer jobId;

    private long pageNum = 1;

    private long pageSize = 10;
}
