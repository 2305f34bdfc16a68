/*
 * Wraps an API result as a numeric status code, an optional payload and a message. Callers build
 * instances through the static `data` and `fail` factories, which take the code and the default
 * message from a `ResultCode` constant, or take the code from it and a caller-supplied message.
 * The getters and setters expose the three fields unchanged.
 */
package com.ixdeto.watchman.sdk.http.response;

import cn.hutool.core.util.StrUtil;

import java.io.Serializable;

public class Res<T> implements Serializable {

    /**
     * 状态码
     */
    private int code;

    /**
     * 信息
     */
    private T data;

    /**
     * 返回结果消息
     */
    private String message;

    /**
     * Leaves code at 0 and data and message null until the setters fill them.
     */
    public Res() {

    }

    public Res(int code, T data, String message) {
        this.code = code;
        this.data = data;
        this.message = message;
    }

    public Res(ResultCode resultCode, T data, String message) {
        this(resultCode.getCode(), data, message);
    }

    /**
     * Uses the message stored in the `ResultCode` as well as its code.
     */
    public Res(ResultCode resultCode, T data) {
        this(resultCode.getCode(), data, resultCode.getMessage());
    }

    public static <T> Res<T> data(T data) {
        return new Res<>(ResultCode.SUCCESS, data);
    }

    /**
     * Keeps the success code but replaces its default message with `msg`.
     */
    public static <T> Res<T> data(T data, String msg) {
        return data(ResultCode.SUCCESS, data, msg);
    }

    public static <T> Res<T> data(ResultCode resultCode, T data, String msg) {
        return new Res<>(resultCode, data, msg);
    }

    /**
     * With only a message argument this overload is chosen over the varargs one, so `{}` in `msg`
     * stays as written.
     */
    public static <T> Res<T> fail(String msg) {
        return new Res<>(ResultCode.FAILURE, null, msg);
    }

    public static <T> Res<T> fail(String msg, Object... params) {
        // Fills each `{}` placeholder in order from `params`; for example `fail("job {} missing",
        // 5)` gives "job 5 missing".
        String message = StrUtil.format(msg, params);
        return new Res<>(ResultCode.FAILURE, null, message);
    }

    /**
     * Data is always null on the failure path, whatever code is passed.
     */
    public static <T> Res<T> fail(ResultCode resultCode, String msg) {
        return new Res<>(resultCode, null, msg);
    }

    public static <T> Res<T> fail(ResultCode resultCode, String msg, Object... params) {
        String message = StrUtil.format(msg, params);
        return new Res<>(resultCode, null, message);
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
