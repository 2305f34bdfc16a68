/*
 * Unchecked business error that carries only a message and always reports ResultCode.FAILURE as
 * its result code.
 */
package com.ixdeto.watchman.dao.exception;

import com.ixdeto.watchman.sdk.http.response.ResultCode;

/**
 * 业务异常, answered with a 400 by ExceptionTranslator.
 */
public class ServiceException extends RuntimeException {

    public ServiceException(String message) {
        super(message);
    }

    public ResultCode getResultCode() {
        return ResultCode.FAILURE;
    }
}
