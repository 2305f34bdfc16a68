package com.ixdeto.common.exception;

/**
 * Stand-in for the maker's common error codes, which no registry serves: the codes that
 * ExceptionTranslator names, each with a message.
 */
public enum CommonErrorCode {

    NULL_PARAM("参数为空"),
    EMPTY_PARAM("参数内容为空"),
    RESULT_NULL("结果为空"),
    RESULT_NOT_EXPECTED("结果不符合预期"),
    STATUS_NOT_EXPECTED("状态不符合预期");

    private final String message;

    CommonErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
