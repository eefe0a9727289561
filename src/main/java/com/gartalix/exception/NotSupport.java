package com.gartalix.exception;

/**
 * 不支持的操作时抛出的异常
 */
public class NotSupport extends RuntimeException {
}
