package com.ixdeto.watchman.sdk.domain.vo;

import java.io.Serializable;

/**
 * Answer to a generation: how many expected runs were saved for the job.
 */
public class WMJobGenerateResultVO implements Serializable {

    private Integer jobId;

    private Integer count;

    public Integer getJobId() {
        return jobId;
    }

    public void setJobId(Integer jobId) {
        this.jobId = jobId;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
