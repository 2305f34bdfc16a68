/*
 * Drives the back end over HTTP through the SDK's JobClient, covering registration, lookups,
 * record generation and the reporting of start and end, along with their error cases. Each test
 * builds a new client from WatchmanConfiguration with the random port, and XXL-Job tasks are
 * inserted directly so that registration and generation have a cron to read. Refused calls surface
 * as ForestNetworkException, and the tests compare its status code with 400.
 */
package com.ixdeto.watchman.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.dtflys.forest.exceptions.ForestNetworkException;
import com.ixdeto.watchman.dao.domain.entity.RecordDO;
import com.ixdeto.watchman.dao.domain.entity.XXLJobDO;
import com.ixdeto.watchman.sdk.domain.dto.WMJobEndDTO;
import com.ixdeto.watchman.sdk.domain.dto.WMJobStartDTO;
import com.ixdeto.watchman.sdk.domain.dto.WMRegisterJobDTO;
import com.ixdeto.watchman.sdk.domain.enums.WMJobEndTypeEnum;
import com.ixdeto.watchman.sdk.domain.enums.WMRecordStatusEnum;
import com.ixdeto.watchman.sdk.domain.enums.WMRecordTypeEnum;
import com.ixdeto.watchman.sdk.domain.vo.WMJobVO;
import com.ixdeto.watchman.sdk.http.client.JobClient;
import com.ixdeto.watchman.sdk.http.configuration.WatchmanConfiguration;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.mock.env.MockEnvironment;

/**
 * JobClient's six calls, through a client built as WatchmanConfiguration builds it.
 */
class JobApiTest extends BackEndTestBase {

    /**
     * Reserved range 990100 to 990199; the tests use 990100 and 990101.
     */
    private static final int JOB_ID = 990100;

    private JobClient jobClient;

    @Override
    protected int firstJobId() {
        return JOB_ID;
    }

    @BeforeEach
    void buildClient() {
        // Uses the same factory method as the SDK's Spring configuration, fed a mock environment
        // that holds only the address.
        jobClient = new WatchmanConfiguration().jobClient(new MockEnvironment().withProperty("watchman.address", "127.0.0.1:" + port));
    }

    @Test
    void registerReadsTheCronFromXxlJobAndRefusesAKnownJobWhenAsked() {
        // The XXL-Job task must exist first, since registration copies its cron and its name into
        // the job's cron and description.
        saveXxlJob(JOB_ID, "0 * * * * ?");
        WMJobVO job = jobClient.registerJob(register(JOB_ID, false)).getData();
        assertEquals("0 * * * * ?", job.getCron());
        assertEquals("task " + JOB_ID, job.getDescription());
        assertTrue(job.getEnable());
        // With errorIfExist set, registering an id that already exists is refused with a 400.
        assertEquals(400, statusOf(() -> jobClient.registerJob(register(JOB_ID, true))));
    }

    @Test
    void getsAJobByIdAndByAppAndName() {
        jobClient.registerJob(register(JOB_ID, false));
        assertEquals("sync", jobClient.getJob(JOB_ID).getData().getName());
        assertEquals(JOB_ID, jobClient.getJobByAppAndName(APP, "sync").getData().getId());
        // An unknown id is refused rather than answered with empty data.
        assertEquals(400, statusOf(() -> jobClient.getJob(JOB_ID + 1)));
    }

    @Test
    void aRunStartedAtAGeneratedTimeTakesThatRecordAndItsEndMarksIt() {
        // Hourly cron, so the generation below yields 24 records, one per hour.
        saveXxlJob(JOB_ID, "0 0 * * * ?");
        jobClient.registerJob(register(JOB_ID, false));
        jobClient.generateJobRecords(JOB_ID);
        // generating again replaces the unexecuted records
        assertEquals(24, jobClient.generateJobRecords(JOB_ID).getData().getCount());
        List<RecordDO> records = recordService.list(Wrappers.lambdaQuery(RecordDO.class)
                .eq(RecordDO::getJobId, JOB_ID).orderByAsc(RecordDO::getShouldStartTime));
        assertEquals(24, records.size());

        RecordDO first = records.get(0);
        // A start at exactly a record's shouldStartTime is matched to that generated record
        // instead of creating a new one.
        assertEquals(first.getId(), start(first.getShouldStartTime()));
        end(first.getId(), WMJobEndTypeEnum.SUCCESS);
        assertEquals(WMRecordStatusEnum.FINISHED.getCode(), recordService.getById(first.getId()).getStatus());

        // no expected run near this time: a MANUAL record is made
        Long manualId = start(DateUtil.offsetMinute(first.getShouldStartTime(), -30));
        end(manualId, WMJobEndTypeEnum.FAIL);
        RecordDO manual = recordService.getById(manualId);
        assertEquals(WMRecordTypeEnum.MANUAL.getCode(), manual.getType());
        assertEquals(WMRecordStatusEnum.FAIL.getCode(), manual.getStatus());
        // The end message is stored on the record, here "boom" from the end helper.
        assertEquals("boom", manual.getMessage());
    }

    @Test
    void refusesUnknownJobsAndRecordsAndGenerationWithoutCron() {
        jobClient.registerJob(register(JOB_ID, false));
        // Registered without any XXL-Job task, the job has no cron, so generation is refused.
        assertEquals(400, statusOf(() -> jobClient.generateJobRecords(JOB_ID)));
        // JOB_ID + 1 was never registered.
        assertEquals(400, statusOf(() -> start(new Date(), JOB_ID + 1)));
        // -1 is never an auto-increment id, so the end event finds no record.
        assertEquals(400, statusOf(() -> end(-1L, WMJobEndTypeEnum.SUCCESS)));
    }

    private void saveXxlJob(int id, String cron) {
        XXLJobDO task = new XXLJobDO();
        task.setId(id);
        // The name is stored in the XXL-Job description column and becomes the job's description,
        // for example "task 990100".
        task.setName("task " + id);
        task.setCron(cron);
        xxlJobService.save(task);
    }

    private WMRegisterJobDTO register(int jobId, boolean errorIfExist) {
        WMRegisterJobDTO dto = new WMRegisterJobDTO();
        dto.setJobId(jobId);
        dto.setApp(APP);
        dto.setName("sync");
        dto.setMethod("a.B.sync");
        // errorIfExist decides whether an already registered id is refused or accepted.
        dto.setErrorIfExist(errorIfExist);
        return dto;
    }

    private Long start(Date startTime) {
        return start(startTime, JOB_ID);
    }

    private Long start(Date startTime, int jobId) {
        WMJobStartDTO dto = new WMJobStartDTO();
        dto.setJobId(jobId);
        dto.setStartTime(startTime);
        // Returns the id of the record the back end chose for this run, to be passed to end.
        return jobClient.startJob(dto).getData().getRecordId();
    }

    private void end(Long recordId, WMJobEndTypeEnum type) {
        WMJobEndDTO dto = new WMJobEndDTO();
        dto.setRecordId(recordId);
        dto.setType(type);
        // Every end carries "boom" as its message, whatever the end type.
        dto.setMessage("boom");
        dto.setEndTime(new Date());
        jobClient.endJob(dto);
    }

    private static int statusOf(Executable call) {
        // Forest throws this for a refused response, and its status code is the HTTP status.
        return assertThrows(ForestNetworkException.class, call).getStatusCode();
    }
}
