/*
 * Starts a second, non-web Spring context as a client app that uses the SDK against this back end,
 * and checks what the SDK registers and reports around calls to @WatchmanJob methods. With env=uat
 * the tests expect rows under each method's uatId; without env they expect nothing at all on the
 * back end. Each test closes its client context before the next one starts.
 */
package com.ixdeto.watchman.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ixdeto.watchman.dao.domain.entity.RecordDO;
import com.ixdeto.watchman.sdk.anno.WatchmanJob;
import com.ixdeto.watchman.sdk.domain.enums.WMRecordStatusEnum;
import com.ixdeto.watchman.sdk.spring.JobClientFactoryBean;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;

/**
 * A client app with the SDK's auto-configuration and a @WatchmanJob bean, against the back end.
 */
class ClientSideTest extends BackEndTestBase {

    /**
     * 990200 is the uatId of ClientJob.sync; the range through 990299 also covers 990202, the
     * uatId of run.
     */
    private static final int UAT_ID = 990200;

    @Override
    protected int firstJobId() {
        return UAT_ID;
    }

    public static class ClientJob {

        /**
         * Under env=uat the tests look for records under uatId 990200, not under id 990201.
         */
        @WatchmanJob(id = "990201", uatId = "990200", name = "client-sync")
        public String sync(boolean fail) {
            if (fail) {
                throw new IllegalStateException("client job failed");
            }
            return "done";
        }

        /**
         * The body runs inside the watched call, so a test can change the back end between the
         * start and end events.
         */
        @WatchmanJob(id = "990203", uatId = "990202", name = "client-body")
        public String run(Runnable body) {
            body.run();
            return "done";
        }
    }

    /**
     * Auto-configuration brings in the SDK's configuration from the classpath; ClientJob is
     * imported so that calls through its bean are watched.
     */
    @EnableAutoConfiguration
    @Import(ClientJob.class)
    static class ClientApp {
    }

    private ConfigurableApplicationContext startClient(String... properties) {
        // app.id is set as a system property before the context starts, and it stays set for the
        // rest of the JVM.
        System.setProperty("app.id", APP);
        // The client runs without a web server; watchman.enable and watchman.address point the SDK
        // at this back end, and extra properties such as env=uat are added after them.
        return new SpringApplicationBuilder(ClientApp.class).web(WebApplicationType.NONE)
                .properties("watchman.enable=true", "watchman.address=127.0.0.1:" + port)
                .properties(properties).run();
    }

    @Test
    void registersTheJobAtStartUpAndReportsEachRun() {
        // try-with-resources closes the client context at the end of the test, so its beans don't
        // carry over into the next test.
        try (ConfigurableApplicationContext client = startClient("env=uat")) {
            // Registration happened during startup, before any call, and stored the method as the
            // class name plus ".sync".
            assertEquals(ClientJob.class.getName() + ".sync", jobService.getById(UAT_ID).getMethod());
            ClientJob job = client.getBean(ClientJob.class);
            assertEquals("done", job.sync(false));
            // The caller gets the job's own exception back unchanged after it has been reported.
            assertEquals("client job failed", assertThrows(IllegalStateException.class, () -> job.sync(true)).getMessage());

            List<RecordDO> records = recordService.list(Wrappers.lambdaQuery(RecordDO.class)
                    .eq(RecordDO::getJobId, UAT_ID).orderByAsc(RecordDO::getId));
            // One record per call, in call order: the first finished, the second failed and kept
            // the thrown message.
            assertEquals(2, records.size());
            assertEquals(WMRecordStatusEnum.FINISHED.getCode(), records.get(0).getStatus());
            assertEquals(WMRecordStatusEnum.FAIL.getCode(), records.get(1).getStatus());
            assertEquals("client job failed", records.get(1).getMessage());
        }
    }

    @Test
    void aJobTheBackEndDoesNotKnowIsRegisteredAndRetried() {
        try (ConfigurableApplicationContext client = startClient("env=uat")) {
            // With the job removed after startup, the test expects the client to register it again
            // on the next call and still leave a FINISHED record.
            jobService.removeById(UAT_ID);
            client.getBean(ClientJob.class).sync(false);
            assertEquals("client-sync", jobService.getById(UAT_ID).getName());
            assertEquals(WMRecordStatusEnum.FINISHED.getCode(), recordService.getLastRecordByJobId(UAT_ID).getStatus());
        }
    }

    @Test
    void aRefusedEndEventLeavesTheJobsOwnResult() {
        try (ConfigurableApplicationContext client = startClient("env=uat")) {
            ClientJob job = client.getBean(ClientJob.class);
            // Deleting the records of 990202 during the run leaves the end event naming a record
            // that no longer exists.
            Runnable dropRecords = () -> recordService.remove(Wrappers.lambdaQuery(RecordDO.class).eq(RecordDO::getJobId, 990202));
            // The job's return value still comes back, and in the failing case the job's own
            // exception rather than any error from the end call.
            assertEquals("done", job.run(dropRecords));
            assertEquals("client job failed", assertThrows(IllegalStateException.class, () -> job.run(() -> {
                dropRecords.run();
                throw new IllegalStateException("client job failed");
            })).getMessage());
        }
    }

    @Test
    void withoutEnvTheJobRunsAndNothingReachesTheBackEnd() {
        // Without env nothing reaches the back end: there is neither a job nor a record for
        // 990200.
        try (ConfigurableApplicationContext client = startClient()) {
            assertEquals("done", client.getBean(ClientJob.class).sync(false));
            assertNull(jobService.getById(UAT_ID));
            assertNull(recordService.getLastRecordByJobId(UAT_ID));
        }
    }

    @Test
    void jobClientFactoryBeanReachesTheBackEnd() throws Exception {
        saveJob(UAT_ID, "client-sync");
        // JobClientFactoryBean is built outside Spring, so it gets the address from a system
        // property.
        System.setProperty("watchman.address", "127.0.0.1:" + port);
        // The job is saved directly and then read by id through the client the factory bean
        // builds.
        assertEquals("client-sync", new JobClientFactoryBean().getObject().getJob(UAT_ID).getData().getName());
    }
}
