package com.gartalix.commons.reflect;

import java.lang.reflect.Method;

/**方法调用器
 * 
 *
 */
public interface Invoker{
    /***
     * 对应的方法实例，不基于方法调用时返回 null
     */
    public Method method();
    
    /**
     * 以 target 为调用对象，args 为参数执行调用
     */
    public Object invoke(Object target, Object[] args);
}
