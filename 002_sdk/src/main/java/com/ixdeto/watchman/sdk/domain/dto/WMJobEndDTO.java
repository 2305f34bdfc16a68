/*
 * A serializable bean with plain accessors. No setter checks its value, so a null recordId, type
 * or endTime passes through as it is.
 */
package com.ixdeto.watchman.sdk.domain.dto;

import com.ixdeto.watchman.sdk.domain.enums.WMJobEndTypeEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * End of a run: the record that the start answered with, and how the run ended.
 */
public class WMJobEndDTO implements Serializable {

    /**
     * Taken from WMJobStartResultVO.recordId of the matching start.
     */
    private Long recordId;

    /**
     * SUCCESS or FAIL. The status the back end gives the record comes back as the code in
     * WMJobEndResultVO.status.
     */
    private WMJobEndTypeEnum type;

    /**
     * 异常信息
     */
    private String message;

    /**
     * 异常堆栈
     */
    private String errorStack;

    /**
     * When the run ended, which may differ from the time the report is sent.
     */
    private Date endTime;

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public WMJobEndTypeEnum getType() {
        return type;
    }

    public void setType(WMJobEndTypeEnum type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorStack() {
        return errorStack;
    }

    public void setErrorStack(String errorStack) {
        this.errorStack = errorStack;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
