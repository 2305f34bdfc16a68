/*
 * Filter for record checks: a check-time window and the job ids to include.
 */
package com.ixdeto.watchman.dao.domain.query;

import lombok.Builder;
import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
@Builder
public class RecordCheckQuery {

    private Date beginCheckTime;

    private Date endCheckTime;

    private List<Integer> jobIdList;
}
