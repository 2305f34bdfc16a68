package com.ixdeto.watchman.sdk.domain.vo;

import java.io.Serializable;

/**
 * Answer to a start: the job and the id of the record that the run takes.
 */
public class WMJobStartResultVO implements Serializable {

    private Integer jobId;

    private String app;

    private String name;

    private Long recordId;

    public Integer getJobId() {
        return jobId;
    }

    public void setJobId(Integer jobId) {
        this.jobId = jobId;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }
}
