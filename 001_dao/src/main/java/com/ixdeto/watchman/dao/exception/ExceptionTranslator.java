/*
 * Turns failures into HTTP responses. Validation failures reported through the ValidationHandler
 * bean are rethrown as ServiceException. The ServiceException handler answers with 400 and the
 * exception's own result code. Any other Throwable gets 500 and the generic internal-error code.
 */
package com.ixdeto.watchman.dao.exception;

import com.ixdeto.common.exception.CommonErrorCode;
import com.ixdeto.common.validation.ValidationHandler;
import com.ixdeto.watchman.sdk.http.response.Res;
import com.ixdeto.watchman.sdk.http.response.ResultCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@Configuration
@RestControllerAdvice
public class ExceptionTranslator {

    private static final Logger log = LoggerFactory.getLogger(ExceptionTranslator.class);

    @Bean
    public ValidationHandler validationHandler() {
        // Every branch throws, so the handler never returns and a failed check always aborts its
        // caller.
        return (type, errorCode, msg, index) -> {
            if(CommonErrorCode.NULL_PARAM.equals(errorCode)) {
                throw new ServiceException("参数 " + msg + " 为空");
            } else if (CommonErrorCode.EMPTY_PARAM.equals(errorCode)) {
                throw new ServiceException("参数 " + msg + " 的内容为空");
            } else if (CommonErrorCode.RESULT_NULL.equals(errorCode)
                    || CommonErrorCode.RESULT_NOT_EXPECTED.equals(errorCode)
                    || CommonErrorCode.STATUS_NOT_EXPECTED.equals(errorCode)) {
                throw new ServiceException(msg);
            } else {
                // Other codes put the error code's own message first, giving "message: msg".
                throw new ServiceException(errorCode.getMessage() + ": " + msg);
            }
        };
    }

    @ExceptionHandler(ServiceException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public Res<Void> handleError(ServiceException e) {
        log.error("业务异常", e);
        return Res.fail(e.getResultCode(), e.getMessage());
    }

    @ExceptionHandler(Throwable.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public Res<Void> handleError(Throwable e) {
        log.error("服务器异常", e);
        // Adds the exception's message in brackets after the generic text.
        return Res.fail(ResultCode.INTERNAL_SERVER_ERROR, ResultCode.INTERNAL_SERVER_ERROR.getMessage() + " [" + e.getMessage() + "]");
    }

}
