package com.ixdeto.watchman.sdk.domain.vo;

import java.io.Serializable;

/**
 * Answer to an end: the record and the status it was given.
 */
public class WMJobEndResultVO implements Serializable {

    private Long recordId;

    private Integer status;

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
