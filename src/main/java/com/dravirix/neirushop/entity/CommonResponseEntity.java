package com.dravirix.neirushop.entity;

/**
 * Payload of a reply that carries only an outcome and a message.
 */
public class CommonResponseEntity {

    /**
     * With no setters, success stays false unless the parsed reply sets it.
     */
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
