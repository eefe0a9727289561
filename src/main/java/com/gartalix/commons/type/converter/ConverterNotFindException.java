/*
 * Unchecked error whose message names the class that has no converter.
 */
package com.gartalix.commons.type.converter;

/**
 * 没有找到类型的转换器
 */
public class ConverterNotFindException extends RuntimeException {
    public ConverterNotFindException(Class<?> clazz) {
        super("没有找到" + clazz + "的转换器");
    }
}
