/*
 * Prints a throwable's stack trace to standard error, ignoring null.
 */
package com.gartalix.exception;

/**
 * 异常工具
 */
public class UException {

    /**
     * 打印异常堆栈
     */
    public static void printStackTrace(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
    }
}
