package com.ixdeto.watchman.sdk.domain.enums;

import java.util.Arrays;
import java.util.Objects;

/**
 * Record status codes, as the record table stores them.
 */
public enum WMRecordStatusEnum {

    UNEXECUTED(0),
    STARTED(1),
    FINISHED(2),
    FAIL(3)
    ;

    private final int code;

    WMRecordStatusEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for a code with no constant.
     */
    public static WMRecordStatusEnum findStatusEnum(Integer code) {
        return Arrays.stream(values())
                .filter(item -> Objects.equals(code, item.code))
                .findFirst().orElse(null);
    }
}
