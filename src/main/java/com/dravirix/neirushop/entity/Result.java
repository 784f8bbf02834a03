package com.dravirix.neirushop.entity;

/**
 * Reply envelope of the Retrofit API: code 200 means success, data is the payload.
 */
public class Result<T> {

    /**
     * Only 200 means success; the code stays 0 when the reply has none.
     */
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
