/*
 * Unchecked exception whose message names the class that has no converter.
 */
package com.gartalix.type;

public class TypeNotFindException extends RuntimeException {
    public TypeNotFindException(Class<?> clazz){
        super("没有找到"+clazz.toString()+"的转换器");
    }
}
