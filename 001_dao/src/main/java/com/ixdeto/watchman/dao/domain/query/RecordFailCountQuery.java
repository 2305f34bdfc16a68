package com.ixdeto.watchman.dao.domain.query;

import lombok.Builder;
import lombok.Data;

import java.util.Date;
import java.util.List;

/**
 * Criteria for counting records per status: a begin/end time window plus a list of job ids.
 */
@Data
@Builder
public class RecordFailCountQuery {

    private Date beginTime;

    private Date endTime;

    private List<Integer> jobIdList;
}
