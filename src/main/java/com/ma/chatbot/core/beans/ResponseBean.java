/*
 * Wraps the outcome of an operation. The constructors chain, so success and message are always set
 * first, then code and data where given. When code is omitted it stays 0, and when data is omitted
 * it stays null. All fields remain changeable through setters.
 */
package com.ma.chatbot.core.beans;

/**
 * Outcome of an operation: success flag, a code (e.g. 100 success, HTTP codes), a message and
 * optional data.
 */
public class ResponseBean<T> {
    private boolean success;
    /**
     * The code is 0 whenever a constructor without a code parameter was used.
     */
    private int code;
    private String message;
    private T data;

    public ResponseBean(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public ResponseBean(boolean success, int code, String message) {
        this(success, message);
        this.code = code;
    }

    /**
     * This has the same arity as (success, code, message); the type of the second argument, String
     * or int, picks which one runs.
     */
    public ResponseBean(boolean success, String message, T data) {
        this(success, message);
        this.data = data;
    }

    /**
     * Chains through the code constructor, so all four fields are set.
     */
    public ResponseBean(boolean success, int code, String message, T data) {
        this(success, code, message);
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResponseBean{" +
                "success=" + success +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
