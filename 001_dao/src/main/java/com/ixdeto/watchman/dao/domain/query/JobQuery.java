package com.ixdeto.watchman.dao.domain.query;

import lombok.Data;

import java.util.Date;

/**
 * Criteria for paging jobs: app, an exact name or a part of one, and the latest create time.
 */
@Data
public class JobQuery {

    private String app;

    private String name;

    private String nameLike;

    private Date endCreateTime;

    private long pageNum = 1;

    private long pageSize = 10;
}
