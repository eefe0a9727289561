/*
 * Builds callable wrappers around reflected methods. invokePublic calls a public method by name
 * through MethodUtils, and newInvoker(Method) wraps one Method so that checked reflection failures
 * become RuntimeException. The proxy-building overloads turn a host method into an instance of a
 * one-method interface. The shorter forms find the host method from superClass's abstract method
 * and delegate to the five-argument form, which resolves the Method once and routes proxy calls
 * through the wrapped invoker.
 */
package com.gartalix.commons.reflect.invoker;

import com.gartalix.commons.reflect.Invoker;
import com.gartalix.commons.reflect.InvokerManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.apache.commons.lang3.reflect.MethodUtils;

public class InvokerManagerImpl implements InvokerManager {

    @Override
    public Object invokePublic(Object host, String name, Object... args) throws NoSuchMethodException {
        try {
            // A missing method escapes as NoSuchMethodException, while access failures and
            // exceptions thrown by the called method are wrapped.
            return MethodUtils.invokeMethod(host, name, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Invoker newInvoker(Method method) {
        return new Invoker() {
            @Override
            public Method method() {
                return method;
            }

            @Override
            public Object invoke(Object target, Object[] args) {
                try {
                    // An exception thrown by the called method arrives as
                    // InvocationTargetException, so callers find it two causes deep.
                    return method.invoke(target, args);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * A static method gets the interface's arguments; an instance method is called on the first
     * argument with the rest. hostMethodReturnType is not checked.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T newInvoker(Class<T> superClass, Class<?> hostClass, String methodName, Class<?>[] hostMethodParameterTypes, Class<?> hostMethodReturnType) {
        Method method;
        try {
            // getMethod sees only public methods, inherited ones included, and the parameter types
            // must match exactly.
            method = hostClass.getMethod(methodName, hostMethodParameterTypes);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        Invoker invoker = newInvoker(method);
        boolean isStatic = Modifier.isStatic(method.getModifiers());
        // Proxy accepts only interfaces, so superClass must be one; the proxy uses its class
        // loader.
        return (T) Proxy.newProxyInstance(superClass.getClassLoader(), new Class<?>[] { superClass }, (proxy, m, args) -> {
            // Object's own methods behave as on any object instead of reaching the host method.
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    // Reached for toString.
                    return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                }
            }
            if (isStatic) {
                return invoker.invoke(null, args);
            }
            // Example: interface args [obj, a, b] call obj.method(a, b).
            return invoker.invoke(args[0], Arrays.copyOfRange(args, 1, args.length));
        });
    }

    /**
     * Takes the host method whose parameter types are those of superClass's method: all of them
     * for a static method, the rest after the first, which is the target, for an instance method.
     */
    @Override
    public <T> T newInvoker(Class<T> superClass, Class<?> hostClass, String methodName) {
        Class<?>[] types = abstractMethod(superClass).getParameterTypes();
        for (Method method : hostClass.getMethods()) {
            // Example: interface (Foo, int) with instance host bar(int) gives skip 1, so [int] is
            // compared with [int].
            int skip = Modifier.isStatic(method.getModifiers()) ? 0 : 1;
            // The length check keeps copyOfRange from getting a start past the end for a
            // zero-parameter interface method.
            if (method.getName().equals(methodName) && types.length >= skip
                    && Arrays.equals(method.getParameterTypes(), Arrays.copyOfRange(types, skip, types.length))) {
                return newInvoker(superClass, hostClass, methodName, method.getParameterTypes(), method.getReturnType());
            }
        }
        throw new RuntimeException(new NoSuchMethodException(hostClass.getName() + "." + methodName));
    }

    @Override
    public <T> T newInvoker(Class<T> superClass, Class<?> hostClass) {
        return newInvoker(superClass, hostClass, abstractMethod(superClass).getName());
    }

    private static Method abstractMethod(Class<?> superClass) {
        // getMethods has no fixed order, so with several abstract methods any one may be chosen;
        // default methods are skipped.
        for (Method method : superClass.getMethods()) {
            if (Modifier.isAbstract(method.getModifiers())) {
                return method;
            }
        }
        throw new RuntimeException(new NoSuchMethodException(superClass.getName()));
    }


}
