/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.gartalix.exception;

/**
 *  注册数据源到环境中后发生的数据源已被注册的异常
 */
public class DataSourceAlreadyRegistException  extends RuntimeException {
    public DataSourceAlreadyRegistException(String message) {
        super(message);
    }
}
