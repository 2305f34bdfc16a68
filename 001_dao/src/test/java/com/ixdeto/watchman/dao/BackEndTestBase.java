/*
 * Shared base for the back-end integration tests: it starts the whole application on a random
 * port, injects the five services, and offers helpers that save jobs and records. The cleanup
 * deletes job, record, XXL-Job, alert and alert record rows by job id range, so test classes can
 * share one database without seeing each other's rows.
 */
package com.ixdeto.watchman.dao;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ixdeto.watchman.dao.domain.entity.AlertDO;
import com.ixdeto.watchman.dao.domain.entity.AlertRecordDO;
import com.ixdeto.watchman.dao.domain.entity.JobDO;
import com.ixdeto.watchman.dao.domain.entity.RecordDO;
import com.ixdeto.watchman.dao.domain.entity.XXLJobDO;
import com.ixdeto.watchman.dao.service.AlertRecordService;
import com.ixdeto.watchman.dao.service.AlertService;
import com.ixdeto.watchman.dao.service.JobService;
import com.ixdeto.watchman.dao.service.RecordService;
import com.ixdeto.watchman.dao.service.XXLJobService;
import com.ixdeto.watchman.sdk.domain.enums.WMRecordStatusEnum;

import java.util.Date;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;

/**
 * The back end on MariaDB and a random port. Each test class keeps to its own hundred job ids,
 * from firstJobId(), and removes their rows before and after each test.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class BackEndTestBase {

    /**
     * App name put on every saved job and record; ClientSideTest also sets it as the client's
     * app.id.
     */
    protected static final String APP = "watchman-test";

    /**
     * Port the server got at startup; subclasses build client addresses from it.
     */
    @LocalServerPort
    protected int port;

    @Resource
    protected JobService jobService;

    @Resource
    protected RecordService recordService;

    @Resource
    protected XXLJobService xxlJobService;

    @Resource
    protected AlertService alertService;

    @Resource
    protected AlertRecordService alertRecordService;

    /**
     * Must return the first of a hundred ids that no other test class uses; the classes here start
     * at 990100, 990200, 990300, 990500 and 990600.
     */
    protected abstract int firstJobId();

    @BeforeEach
    @AfterEach
    void removeRows() {
        int first = firstJobId();
        // between is inclusive, so a first id of 990300 clears 990300 through 990399.
        int last = first + 99;
        jobService.remove(Wrappers.lambdaQuery(JobDO.class).between(JobDO::getId, first, last));
        recordService.remove(Wrappers.lambdaQuery(RecordDO.class).between(RecordDO::getJobId, first, last));
        // XXL-Job tasks share the job ids, so the same range clears them.
        xxlJobService.remove(Wrappers.lambdaQuery(XXLJobDO.class).between(XXLJobDO::getId, first, last));
        alertService.remove(Wrappers.lambdaQuery(AlertDO.class).between(AlertDO::getJobId, first, last));
        alertRecordService.remove(Wrappers.lambdaQuery(AlertRecordDO.class).between(AlertRecordDO::getJobId, first, last));
    }

    protected JobDO saveJob(int id, String name) {
        JobDO job = new JobDO();
        job.setId(id);
        job.setApp(APP);
        job.setName(name);
        // The description reads "it's " plus the name, which puts a quote into JobServiceTest's
        // description filter.
        job.setDescription("it's " + name);
        job.setEnable(true);
        // The id is set by hand because JobDO's id type is INPUT.
        jobService.save(job);
        return job;
    }

    protected RecordDO saveRecord(int jobId, WMRecordStatusEnum status, Date shouldStartTime) {
        RecordDO record = new RecordDO();
        record.setJobId(jobId);
        record.setApp(APP);
        // The job name is "job-" plus the id, for example job-990300, whatever name the saved
        // JobDO has.
        record.setJobName("job-" + jobId);
        record.setStatus(status.getCode());
        record.setShouldStartTime(shouldStartTime);
        // Type, start and end times stay null; the record carries only job, app, name, status and
        // shouldStartTime.
        recordService.save(record);
        return record;
    }
}
