/*
 * Record types with numeric codes: DEFAULT is 0, MANUAL is 1, read through getCode.
 */
package com.ixdeto.watchman.sdk.domain.enums;

public enum WMRecordTypeEnum {

    DEFAULT(0),
    MANUAL(1)
    ;

    private final int code;

    WMRecordTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
