package com.gartalix.commons.reflect.invoker;

import com.gartalix.commons.reflect.Invoker;
import com.gartalix.commons.reflect.InvokerManager;

import java.lang.reflect.Method;

public class InvokerManagerImpl implements InvokerManager {

    @Override
    public Object invokePublic(Object host, String name, Object... args) throws NoSuchMethodException {
        return null;
    }

    @Override
    public Invoker newInvoker(Method method) {
        return null;
    }

    @Override
    public <T> T newInvoker(Class<T> superClass, Class<?> hostClass, String methodName, Class<?>[] hostMethodParameterTypes, Class<?> hostMethodReturnType) {
        return null;
    }

    @Override
    public <T> T newInvoker(Class<T> superClass, Class<?> hostClass, String methodName) {
        return null;
    }

    @Override
    public <T> T newInvoker(Class<T> superClass, Class<?> hostClass) {
        return null;
    }


}
