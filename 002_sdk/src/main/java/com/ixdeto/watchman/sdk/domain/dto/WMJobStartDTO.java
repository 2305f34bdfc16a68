/*
 * Sent when a run begins. The answer, WMJobStartResultVO, holds the recordId that the later
 * WMJobEndDTO has to carry.
 */
package com.ixdeto.watchman.sdk.domain.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * Start of a run: the job and when it started.
 */
public class WMJobStartDTO implements Serializable {

    private Integer jobId;

    private Date startTime;

    public Integer getJobId() {
        return jobId;
    }

    public void setJobId(Integer jobId) {
        this.jobId = jobId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
}
