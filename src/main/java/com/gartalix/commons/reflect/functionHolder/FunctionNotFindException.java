/*
 * Unchecked exception that carries only a caller-supplied message, so callers need not declare it.
 */
package com.gartalix.commons.reflect.functionHolder;

public class FunctionNotFindException extends RuntimeException {
    public FunctionNotFindException(String message) {
        super(message);
    }
}
