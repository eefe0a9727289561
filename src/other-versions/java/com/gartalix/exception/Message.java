/*
 * Unchecked exception that carries only a message; the no-argument constructor leaves the message
 * null.
 */
package com.gartalix.exception;

/**
 * 自定义消息异常
 *
 */
public class Message extends RuntimeException {
    private static final long serialVersionUID = -5290421955286765191L;

    public Message(String msg){
        super(msg);
    }
    public Message(){

    }
}
