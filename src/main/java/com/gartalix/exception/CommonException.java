/*
 * General checked exception that hands each constructor straight to BaseException.
 */
package com.gartalix.exception;

/**
 * Description :通用自定义异常
 */
public class CommonException extends BaseException {

    private static final long serialVersionUID = 1L;

    public CommonException(String msg) {
        super(msg);
    }
    
    public CommonException(Throwable e) {
        super(e);
    }

    public CommonException(String msg,Class clazz){
        super(msg,clazz);
    }

}
