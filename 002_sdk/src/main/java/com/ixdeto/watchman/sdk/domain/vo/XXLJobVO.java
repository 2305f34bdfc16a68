package com.ixdeto.watchman.sdk.domain.vo;

import java.io.Serializable;

/**
 * A task of the XXL-Job scheduler, with the same property names as XXLJobDO.
 */
public class XXLJobVO implements Serializable {

    private Integer id;

    /**
     * 任务描述
     */
    private String name;

    private String cron;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }
}
