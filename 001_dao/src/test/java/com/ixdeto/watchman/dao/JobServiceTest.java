/*
 * Calls JobService's query methods directly against the database: job paging with filters, the job
 * status list that ranks each job's records inside a time window, and the list of enabled jobs.
 * Jobs and records are saved through the base class helpers within the 990300 range, so counts and
 * totals are exact.
 */
package com.ixdeto.watchman.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.ixdeto.watchman.dao.domain.entity.JobDO;
import com.ixdeto.watchman.dao.domain.entity.JobStatusItemDO;
import com.ixdeto.watchman.dao.domain.enums.JobOverallStatusEnum;
import com.ixdeto.watchman.dao.domain.query.JobQuery;
import com.ixdeto.watchman.dao.domain.query.JobStatusListQuery;
import com.ixdeto.watchman.sdk.domain.enums.WMRecordStatusEnum;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class JobServiceTest extends BackEndTestBase {

    /**
     * Range 990300 to 990399.
     */
    private static final int FIRST = 990300;

    @Override
    protected int firstJobId() {
        return FIRST;
    }

    @Test
    void pageJobFiltersByAppNameBeforeNameLikeAndCreateTime() {
        saveJob(FIRST, "alpha-1");
        saveJob(FIRST + 1, "alpha-2");
        saveJob(FIRST + 2, "beta");
        JobQuery query = new JobQuery();
        query.setApp(APP);
        // With a page size of 2 over three matching jobs, the total counts all three while the
        // page holds two.
        query.setPageSize(2);
        IPage<JobDO> page = jobService.pageJob(query);
        assertEquals(3, page.getTotal());
        assertEquals(2, page.getRecords().size());

        query.setNameLike("alpha");
        // nameLike matches part of a name, so alpha-1 and alpha-2 count and beta does not.
        assertEquals(2, jobService.pageJob(query).getTotal());
        // nameLike is still "alpha", yet the exact name beta is returned, so the exact name takes
        // precedence.
        query.setName("beta");
        assertEquals("beta", jobService.pageJob(query).getRecords().get(0).getName());

        query.setName(null);
        query.setNameLike(null);
        // The test expects no job to pass a create-time limit one hour in the past.
        query.setEndCreateTime(DateUtil.offsetHour(new Date(), -1));
        assertEquals(0, jobService.pageJob(query).getTotal());
    }

    @Test
    void pageJobStatusItemRanksFailThenMissedThenFinishedOverTheOpenWindow() {
        // Trimming to whole seconds makes the record saved at begin hold exactly the window's
        // start.
        Date begin = DateUtil.beginOfSecond(DateUtil.offsetHour(new Date(), -2));
        Date inside = DateUtil.offsetHour(begin, 1);
        saveJob(FIRST, "fail");
        // One failure outweighs the job's missed and finished records, giving ERROR_FAIL.
        saveRecord(FIRST, WMRecordStatusEnum.FAIL, inside);
        saveRecord(FIRST, WMRecordStatusEnum.UNEXECUTED, inside);
        saveRecord(FIRST, WMRecordStatusEnum.FINISHED, inside);
        saveJob(FIRST + 1, "missed");
        // Missed and finished records with no failure give ERROR_UNEXECUTED.
        saveRecord(FIRST + 1, WMRecordStatusEnum.UNEXECUTED, inside);
        saveRecord(FIRST + 1, WMRecordStatusEnum.FINISHED, inside);
        saveJob(FIRST + 2, "finished");
        saveRecord(FIRST + 2, WMRecordStatusEnum.FINISHED, inside);
        // a record at the window's begin is outside it
        saveJob(FIRST + 3, "idle");
        // The only record sits exactly at begin and is outside the window, yet the job is still
        // listed, with status UNEXECUTED.
        saveRecord(FIRST + 3, WMRecordStatusEnum.FAIL, begin);

        JobStatusListQuery query = new JobStatusListQuery();
        query.setApp(APP);
        // The end time stays null, so the window has no end.
        query.setBeginTime(begin);
        Map<String, JobOverallStatusEnum> statuses = new HashMap<>();
        jobService.pageJobStatusItem(query).getRecords().forEach(item -> statuses.put(item.getName(), item.getOverallStatus()));
        Map<String, JobOverallStatusEnum> expected = new HashMap<>();
        expected.put("fail", JobOverallStatusEnum.ERROR_FAIL);
        expected.put("missed", JobOverallStatusEnum.ERROR_UNEXECUTED);
        expected.put("finished", JobOverallStatusEnum.SUCCESS_FINISHED);
        expected.put("idle", JobOverallStatusEnum.UNEXECUTED);
        assertEquals(expected, statuses);

        query.setPageSize(2);
        IPage<JobStatusItemDO> page = jobService.pageJobStatusItem(query);
        // All four jobs count toward the total while the page holds two.
        assertEquals(4, page.getTotal());
        assertEquals(2, page.getRecords().size());

        // every filter at once, a quote in one of them
        query.setStatus(JobOverallStatusEnum.ERROR_UNEXECUTED.getCode());
        // "miss" matches part of the name "missed".
        query.setName("miss");
        // "it's" matches every saved description and puts a quote into the query.
        query.setDescription("it's");
        List<String> names = jobService.pageJobStatusItem(query).getRecords().stream()
                .map(JobStatusItemDO::getName).collect(Collectors.toList());
        // Only the missed job passes the status, name and description filters together.
        assertEquals(1, names.size());
        assertEquals("missed", names.get(0));
    }

    @Test
    void listEnableJobsLeavesDisabledJobsOut() {
        saveJob(FIRST, "on");
        JobDO off = saveJob(FIRST + 1, "off");
        // saveJob always saves a job as enabled, so the flag is switched off with an update.
        off.setEnable(false);
        jobService.updateById(off);
        List<Integer> ids = jobService.listEnableJobs().stream().map(JobDO::getId).collect(Collectors.toList());
        // listEnableJobs reads every job in the table, so only membership is checked.
        assertTrue(ids.contains(FIRST));
        assertFalse(ids.contains(FIRST + 1));
    }
}
