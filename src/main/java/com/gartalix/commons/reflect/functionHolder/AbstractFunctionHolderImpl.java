/*
 * Keeps a class, a method name, parameter types and a hash code given by the caller, and looks the
 * public method up again by reflection on each getInvoker call.
 */
package com.gartalix.commons.reflect.functionHolder;

import com.gartalix.commons.reflect.FunctionHolder;

import java.lang.reflect.Method;

/**
 * 方法持有者: clazz 中名为 name、参数为 argsClass 的公有方法
 */
public abstract class AbstractFunctionHolderImpl implements FunctionHolder {

    protected int hashCode;
    protected Class clazz;
    protected String name;
    protected Class[] argsClass;

    public AbstractFunctionHolderImpl(int hashCode, Class clazz, String name, Class[] argsClass) {
        this.hashCode = hashCode;
        this.clazz = clazz;
        this.name = name;
        this.argsClass = argsClass;
    }

    @Override
    public Method getInvoker() {
        try {
            // getMethod also finds inherited public methods; a missing one becomes the unchecked
            // FunctionNotFindException naming class and method.
            return clazz.getMethod(name, argsClass);
        } catch (NoSuchMethodException e) {
            throw new FunctionNotFindException(clazz.getName() + "." + name);
        }
    }

    @Override
    public int getHashCode() {
        // Returns the value given to the constructor, not one computed from the fields.
        return hashCode;
    }
}
