/*
 * Checked service-layer exception with the message-only and message-plus-class constructors of
 * BaseException.
 */
package com.gartalix.exception;

/**
 * Description :服务层统一异常
 */
public class ServiceException extends BaseException {

    public ServiceException(String msg) {
        super(msg);
    }

    public ServiceException(String msg,Class clazz){
        super(msg,clazz);
    }

}
