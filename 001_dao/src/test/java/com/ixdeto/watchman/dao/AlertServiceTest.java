/*
 * Checks AlertService lookups and AlertRecordService storage against the database, using job ids
 * from 990500 upward so that the base class clears them.
 */
package com.ixdeto.watchman.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ixdeto.watchman.dao.domain.entity.AlertDO;
import com.ixdeto.watchman.dao.domain.entity.AlertRecordDO;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class AlertServiceTest extends BackEndTestBase {

    /**
     * First of this class's hundred reserved job ids; the base class deletes rows for 990500 to
     * 990599 around each test.
     */
    private static final int JOB_ID = 990500;

    @Override
    protected int firstJobId() {
        return JOB_ID;
    }

    @Test
    void looksUpAJobsAlertAndOnlyEnabledAlertsInTheLists() {
        AlertDO on = saveAlert(JOB_ID, true);
        AlertDO off = saveAlert(JOB_ID + 1, false);
        // A job's alert is found whatever its enable flag, while the id-list query keeps only the
        // enabled alert.
        assertEquals(on.getId(), alertService.getByJobId(JOB_ID).getId());
        assertEquals(off.getId(), alertService.getByJobId(JOB_ID + 1).getId());
        assertEquals(Collections.singletonList(on.getId()), ids(alertService.listEnableAlertByJobIds(Arrays.asList(JOB_ID, JOB_ID + 1))));
        // listEnableAlert reads the whole table, so only membership is checked, since rows outside
        // this range may exist.
        List<Integer> enabled = ids(alertService.listEnableAlert());
        assertTrue(enabled.contains(on.getId()));
        assertFalse(enabled.contains(off.getId()));
    }

    @Test
    void savesAndListsAlertRecords() {
        AlertRecordDO alertRecord = new AlertRecordDO();
        alertRecord.setJobId(JOB_ID);
        alertRecord.setMessage("job missed");
        alertRecordService.save(alertRecord);
        // Filtering by job id keeps other rows out; exactly one row is expected because removeRows
        // cleared this range first.
        List<AlertRecordDO> saved = alertRecordService.list(Wrappers.lambdaQuery(AlertRecordDO.class).eq(AlertRecordDO::getJobId, JOB_ID));
        assertEquals(1, saved.size());
        assertEquals("job missed", saved.get(0).getMessage());
    }

    private AlertDO saveAlert(int jobId, boolean enable) {
        AlertDO alert = new AlertDO();
        alert.setJobId(jobId);
        alert.setEnable(enable);
        alertService.save(alert);
        return alert;
    }

    private static List<Integer> ids(List<AlertDO> alerts) {
        return alerts.stream().map(AlertDO::getId).collect(Collectors.toList());
    }
}
