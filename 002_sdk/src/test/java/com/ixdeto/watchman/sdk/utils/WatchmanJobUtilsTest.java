/*
 * Checks how WatchmanJobUtils.getJobId picks a job id from @WatchmanJob by the env property. Under
 * pro it reads id and treats a blank id as an error. Under uat it reads uatId and returns null
 * when uatId is blank. Any other env throws.
 */
package com.ixdeto.watchman.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixdeto.watchman.sdk.anno.WatchmanJob;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.test.util.ReflectionTestUtils;

class WatchmanJobUtilsTest {

    @WatchmanJob(id = "7", uatId = "8")
    void both() {
    }

    @WatchmanJob(id = "", uatId = "8")
    void noId() {
    }

    @WatchmanJob(id = "7")
    void noUatId() {
    }

    @Test
    void proNeedsIdUatReadsUatIdABlankUatIdSkipsOnUatAndOtherEnvsThrow() throws Exception {
        // The pro calls that follow expect pro to be read, so this failing dev call must leave no
        // env behind.
        assertThrows(RuntimeException.class, () -> jobId("dev", "both"));
        assertEquals(7, jobId("pro", "both"));
        assertEquals(7, jobId("pro", "noUatId"));
        // A blank id throws, whereas a blank uatId under uat returns null (see below).
        assertThrows(RuntimeException.class, () -> jobId("pro", "noId"));
        // the env is kept for the whole JVM once read
        ReflectionTestUtils.setField(WatchmanJobUtils.class, "env", null);
        assertEquals(8, jobId("uat", "both"));
        assertNull(jobId("uat", "noUatId"));
    }

    /**
     * Builds a fresh MockEnvironment for each call, but the kept env takes precedence until the
     * field is reset.
     */
    private Integer jobId(String env, String methodName) throws NoSuchMethodException {
        Method method = getClass().getDeclaredMethod(methodName);
        return WatchmanJobUtils.getJobId(new MockEnvironment().withProperty("env", env), method.getAnnotation(WatchmanJob.class), method);
    }
}
