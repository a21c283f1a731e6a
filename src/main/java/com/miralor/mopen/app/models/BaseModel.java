/*
 * Pairs a status code with a typed payload, both read through plain getters.
 */
package com.miralor.mopen.app.models;

/**
 * Server answer: error_code 0 means success, data holds the payload.
 */
public class BaseModel<T> {
    private int error_code;
    private T data;

    public int getError_code() {
        return error_code;
    }

    public T getData() {
        return data;
    }
}
