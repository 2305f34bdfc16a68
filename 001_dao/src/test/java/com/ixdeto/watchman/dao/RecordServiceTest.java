/*
 * Tests the record service by saving records for JOB_ID and JOB_ID + 1, each with a status and a
 * should-start time relative to now, then checking which ids each query returns. Many records sit
 * exactly on a window edge, so the assertions show which side of each bound is inclusive.
 */
package com.ixdeto.watchman.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ixdeto.watchman.dao.domain.entity.RecordDO;
import com.ixdeto.watchman.dao.domain.entity.RecordStatusCountDO;
import com.ixdeto.watchman.dao.domain.query.JobRecordQuery;
import com.ixdeto.watchman.dao.domain.query.RecordCheckQuery;
import com.ixdeto.watchman.dao.domain.query.RecordFailCountQuery;
import com.ixdeto.watchman.sdk.domain.enums.WMRecordStatusEnum;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RecordServiceTest extends BackEndTestBase {

    private static final int JOB_ID = 990400;

    /**
     * Cut to whole seconds so that saved times and the probe time differ by exact seconds, which
     * lets the -300 s and +60 s cases land precisely on the bounds.
     */
    private final Date now = DateUtil.beginOfSecond(new Date());

    /**
     * Hands JOB_ID to the base class. pageRecords below expects a job named "job-" + (JOB_ID + 1)
     * under APP to exist, and no test here creates one.
     */
    @Override
    protected int firstJobId() {
        return JOB_ID;
    }

    @Test
    void theLastRecordIsTheNewestShouldStartTime() {
        // Saved out of time order: the newest start time goes in second and the oldest goes in
        // last. A result ordered by id instead of start time would therefore pick the FAIL record.
        saveRecord(JOB_ID, WMRecordStatusEnum.FINISHED, DateUtil.offsetHour(now, -1));
        RecordDO newest = saveRecord(JOB_ID, WMRecordStatusEnum.UNEXECUTED, now);
        saveRecord(JOB_ID, WMRecordStatusEnum.FAIL, DateUtil.offsetHour(now, -2));
        assertEquals(newest.getId(), recordService.getLastShouldStartRecord(JOB_ID).getId());
        assertEquals(newest.getId(), recordService.getLastRecordByJobId(JOB_ID).getId());
    }

    @Test
    void findShouldStartRecordLooksFrom300SecondsBeforeTo60AfterAtUnexecutedOnly() {
        // The first two records are just outside the bounds (-301 s, +61 s), and the STARTED one
        // is inside them, so the first lookup finds nothing. Only UNEXECUTED records from now -
        // 300 s to now + 60 s qualify.
        saveRecord(JOB_ID, WMRecordStatusEnum.UNEXECUTED, DateUtil.offsetSecond(now, -301));
        saveRecord(JOB_ID, WMRecordStatusEnum.UNEXECUTED, DateUtil.offsetSecond(now, 61));
        saveRecord(JOB_ID, WMRecordStatusEnum.STARTED, now);
        assertNull(recordService.findShouldStartRecord(JOB_ID, now));

        RecordDO early = saveRecord(JOB_ID, WMRecordStatusEnum.UNEXECUTED, DateUtil.offsetSecond(now, -300));
        assertEquals(early.getId(), recordService.findShouldStartRecord(JOB_ID, now).getId());
        // Removed so that the +60 s record is the only candidate, which shows the upper bound is
        // inclusive too.
        recordService.removeById(early);
        RecordDO late = saveRecord(JOB_ID, WMRecordStatusEnum.UNEXECUTED, DateUtil.offsetSecond(now, 60));
        assertEquals(late.getId(), recordService.findShouldStartRecord(JOB_ID, now).getId());
    }

    @Test
    void listErrorRecordsTakesUncheckedFailAndUnexecutedFromBeginUntilEnd() {
        // The window is [begin, end). atBegin and missed are expected; the FAIL at end, the
        // FINISHED record and the checked FAIL are not.
        Date begin = DateUtil.offsetHour(now, -2);
        Date end = DateUtil.offsetHour(now, -1);
        RecordDO atBegin = saveRecord(JOB_ID, WMRecordStatusEnum.FAIL, begin);
        RecordDO missed = saveRecord(JOB_ID, WMRecordStatusEnum.UNEXECUTED, DateUtil.offsetMinute(begin, 30));
        saveRecord(JOB_ID, WMRecordStatusEnum.FAIL, end);
        saveRecord(JOB_ID, WMRecordStatusEnum.FINISHED, DateUtil.offsetMinute(begin, 10));
        RecordDO checked = saveRecord(JOB_ID, WMRecordStatusEnum.FAIL, DateUtil.offsetMinute(begin, 20));
        checked.setChecked(true);
        // The flag has to reach the table, because listErrorRecords reads saved rows.
        recordService.updateById(checked);

        RecordCheckQuery query = RecordCheckQuery.builder().jobIdList(Collections.singletonList(JOB_ID))
                .beginCheckTime(begin).endCheckTime(end).build();
        assertEquals(new HashSet<>(Arrays.asList(atBegin.getId(), missed.getId())),
                recordService.listErrorRecords(query).stream().map(RecordDO::getId).collect(Collectors.toSet()));
    }

    @Test
    void mapRecordsStatusCountCountsEachStatusAndLeavesOtherCountersAtZero() {
        Date hourAgo = DateUtil.offsetHour(now, -1);
        saveRecord(JOB_ID, WMRecordStatusEnum.FINISHED, hourAgo);
        saveRecord(JOB_ID, WMRecordStatusEnum.FINISHED, hourAgo);
        saveRecord(JOB_ID, WMRecordStatusEnum.FAIL, hourAgo);
        // JOB_ID + 1 has no records, so it gets no entry at all. Statuses of JOB_ID with no
        // records come back as 0, not null.
        Map<Integer, RecordStatusCountDO> counts = recordService.mapRecordsStatusCount(RecordFailCountQuery.builder()
                .jobIdList(Arrays.asList(JOB_ID, JOB_ID + 1)).beginTime(DateUtil.offsetHour(now, -2)).endTime(now).build());
        assertEquals(RecordStatusCountDO.builder().jobId(JOB_ID)
                .unexecutedCount(0).startedCount(0).finishedCount(2).failCount(1).build(), counts.get(JOB_ID));
        assertFalse(counts.containsKey(JOB_ID + 1));
        // An empty job list with no times set gives an empty map.
        assertTrue(recordService.mapRecordsStatusCount(RecordFailCountQuery.builder()
                .jobIdList(Collections.emptyList()).build()).isEmpty());
    }

    @Test
    void pageRecordsFiltersByAppJobNameAndJobId() {
        saveRecord(JOB_ID, WMRecordStatusEnum.FINISHED, now);
        saveRecord(JOB_ID + 1, WMRecordStatusEnum.FINISHED, now);
        JobRecordQuery query = new JobRecordQuery();
        query.setApp(APP);
        query.setName("job-" + (JOB_ID + 1));
        assertEquals(JOB_ID + 1, recordService.pageRecords(query).getRecords().get(0).getJobId());
        // app stays set on the query, so only one of the two records matches the jobId.
        query.setName(null);
        query.setJobId(JOB_ID);
        assertEquals(1, recordService.pageRecords(query).getTotal());
    }

    @Test
    void deleteRecordsRemovesOnlyUnexecutedRecordsFromTheTimeOn() {
        saveRecord(JOB_ID, WMRecordStatusEnum.UNEXECUTED, DateUtil.offsetHour(now, -1));
        saveRecord(JOB_ID, WMRecordStatusEnum.UNEXECUTED, now);
        saveRecord(JOB_ID, WMRecordStatusEnum.STARTED, DateUtil.offsetHour(now, 1));
        // Removes only UNEXECUTED records at or after now. The one at now goes, while the earlier
        // UNEXECUTED record and the later STARTED record stay, which leaves 2.
        assertTrue(recordService.deleteRecords(JOB_ID, now));
        assertEquals(2, recordService.count(Wrappers.lambdaQuery(RecordDO.class).eq(RecordDO::getJobId, JOB_ID)));
        // Nothing is left to delete, so the result is false: it reports whether any row was
        // removed.
        assertFalse(recordService.deleteRecords(JOB_ID, now));
    }
}
