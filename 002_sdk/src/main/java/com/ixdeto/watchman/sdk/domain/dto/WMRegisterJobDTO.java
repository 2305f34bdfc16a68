/*
 * A serializable bean that carries a job registration. Its fields are boxed and have no defaults,
 * so any of them may arrive as null.
 */
package com.ixdeto.watchman.sdk.domain.dto;

import java.io.Serializable;

/**
 * Registers a job; errorIfExist refuses a job the back end already knows.
 */
public class WMRegisterJobDTO implements Serializable {

    private Integer jobId;

    /**
     * Together with name, this is the pair that JobClient.getJobByAppAndName takes to look a job
     * up later.
     */
    private String app;

    private String name;

    private String method;

    /**
     * A Boolean rather than a boolean, so a caller can leave it null, and this class sets no
     * default.
     */
    private Boolean errorIfExist;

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

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Boolean getErrorIfExist() {
        return errorIfExist;
    }

    public void setErrorIfExist(Boolean errorIfExist) {
        this.errorIfExist = errorIfExist;
    }
}
