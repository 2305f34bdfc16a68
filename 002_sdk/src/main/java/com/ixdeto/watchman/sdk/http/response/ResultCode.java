package com.ixdeto.watchman.sdk.http.response;

/**
 * Result codes of Res, the same numbers as the HTTP status the back end answers with.
 */
public enum ResultCode {

    SUCCESS(200, "操作成功"),
    FAILURE(400, "业务异常"),
    INTERNAL_SERVER_ERROR(500, "服务器异常");

    private final int code;

    private final String message;

    ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
