/*
 * Common accessors for job entities: numeric id, name and cron expression.
 */
package com.ixdeto.watchman.dao.domain.entity;

public interface BaseJobDO {

    void setId(Integer id);

    Integer getId();

    void setName(String name);

    String getName();

    void setCron(String cron);

    String getCron();

}
