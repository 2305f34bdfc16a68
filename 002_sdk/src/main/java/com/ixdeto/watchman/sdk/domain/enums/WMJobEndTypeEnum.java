package com.ixdeto.watchman.sdk.domain.enums;

/**
 * How a run ended: SUCCESS marks its record FINISHED, FAIL marks it FAIL.
 */
public enum WMJobEndTypeEnum {

    SUCCESS,
    FAIL
}
