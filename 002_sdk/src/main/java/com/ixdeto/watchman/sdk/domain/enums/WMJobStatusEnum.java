/*
 * Job status enum whose single constant CRON carries the numeric code 0.
 */
package com.ixdeto.watchman.sdk.domain.enums;

public enum WMJobStatusEnum {

    CRON(0);

    private final int code;

    WMJobStatusEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
