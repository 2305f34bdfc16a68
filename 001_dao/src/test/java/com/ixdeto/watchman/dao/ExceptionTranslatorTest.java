/*
 * Checks how errors become results: ValidationHandler failures surface as ServiceException with
 * readable messages, and an unexpected exception in a request becomes an HTTP 500 whose message is
 * wrapped in "服务器异常 [...]".
 */
package com.ixdeto.watchman.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdeto.common.exception.CommonErrorCode;
import com.ixdeto.common.validation.ValidationHandler;
import com.ixdeto.watchman.dao.exception.ServiceException;
import com.ixdeto.watchman.sdk.http.response.Res;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class ExceptionTranslatorTest extends BackEndTestBase {

    @Resource
    private ValidationHandler validationHandler;

    @Override
    protected int firstJobId() {
        // Reserves 990600 to 990699, though these tests save no rows.
        return 990600;
    }

    @Test
    void validationFailuresBecomeServiceExceptionsWithTheirMessages() {
        assertEquals("参数 jobId 为空", messageOf(CommonErrorCode.NULL_PARAM, "jobId"));
        assertEquals("参数 name 的内容为空", messageOf(CommonErrorCode.EMPTY_PARAM, "name"));
        // For RESULT_NULL the message passes through unchanged, while the parameter codes build a
        // sentence around the given parameter name.
        assertEquals("记录不存在", messageOf(CommonErrorCode.RESULT_NULL, "记录不存在"));
    }

    @Test
    void anotherExceptionIsA500WithItsMessageInBrackets() {
        // The required name parameter is left out; the test expects a 500 whose message mentions
        // 'name'.
        ResponseEntity<Res> response = new TestRestTemplate().getForEntity("http://127.0.0.1:" + port + "/api/job?app=x", Res.class);
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, response.getStatusCode());
        String message = response.getBody().getMessage();
        assertTrue(message.startsWith("服务器异常 [") && message.endsWith("]") && message.contains("'name'"), message);
    }

    private String messageOf(CommonErrorCode errorCode, String msg) {
        // The handler is called directly and must throw ServiceException, whose message is
        // returned for comparison.
        return assertThrows(ServiceException.class, () -> validationHandler.handle("param", errorCode, msg, 0)).getMessage();
    }
}
