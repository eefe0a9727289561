/*
 * Resolves a value's Type; TypeManager generates an implementation at runtime.
 */
package com.gartalix.type;

/**
 * 用于根据值对象来获取类型
 */
public interface GetType {
    Type getType(Object obj);
}
