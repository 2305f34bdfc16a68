/*
 * A serializable view of one job as the back end returns it, for example from
 * JobClient.getJobByAppAndName, whose result ExampleApplication prints as JSON. It is a plain bean
 * with no checks.
 */
package com.ixdeto.watchman.sdk.domain.vo;

import java.io.Serializable;

/**
 * A job as the back end keeps it; cron and description come from XXL-Job.
 */
public class WMJobVO implements Serializable {

    private Integer id;

    private String app;

    private String name;

    private String method;

    private String description;

    private String cron;

    /**
     * A boxed Boolean, so writing if (vo.getEnable()) throws a NullPointerException when the value
     * is missing.
     */
    private Boolean enable;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }
}
