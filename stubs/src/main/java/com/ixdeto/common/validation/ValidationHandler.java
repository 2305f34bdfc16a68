package com.ixdeto.common.validation;

import com.ixdeto.common.exception.CommonErrorCode;

/**
 * Stand-in for the maker's validation kit, which no registry serves: called with a failed check's
 * type, error code, message and the index of the checked parameter.
 */
@FunctionalInterface
public interface ValidationHandler {

    void handle(String type, CommonErrorCode errorCode, String msg, int index);
}
