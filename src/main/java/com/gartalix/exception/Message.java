/*
 * Unchecked exception built from a message alone, passed to RuntimeException.
 */
package com.gartalix.exception;

/**
 * Description :通用自定义异常
 */
public class Message extends RuntimeException {

    private int code;
    private String msg;

    public Message(String msg) {
        super(msg);
    }
}
