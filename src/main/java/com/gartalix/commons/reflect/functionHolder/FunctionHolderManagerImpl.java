/*
 * Stores FunctionHolder objects in a map keyed by an int hash built from the class name, method
 * name and argument class names. createFunctionHolder computes that hash and builds a holder but
 * does not store it. registerFunctionHolder files a holder under the hash the holder itself
 * reports. getFunctionHolder recomputes the hash from the same inputs to find it, so both paths
 * must agree on the hash. Lookup and registration are synchronized on the manager.
 */
package com.gartalix.commons.reflect.functionHolder;

import com.gartalix.commons.reflect.FunctionHolder;
import com.gartalix.commons.reflect.FunctionHolderManager;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.HashMap;

public class FunctionHolderManagerImpl implements FunctionHolderManager {

    private HashMap<Integer, Object> map = new HashMap<>();

    @Override
    public FunctionHolder createFunctionHolder(Class clazz, String name, Class[] argsClass) {
        int hashCode = getHashCode(clazz,name,argsClass);
        return new FunctionHolderImpl(hashCode,clazz,name,argsClass);
    }

    @Override
    public synchronized FunctionHolder getFunctionHolder(Class clazz, String name, Class[] argsClass) {
        int hashCode = getHashCode(clazz,name,argsClass);
        return (FunctionHolder) map.get(hashCode);
    }

    @Override
    public synchronized void registerFunctionHolder(Class clazz, String name, Class[] argsClass, FunctionHolder functionHolder, Boolean rewriteIfExists) {
        int hashCode = functionHolder.getHashCode();
        Object holder = map.get(hashCode);
        // An existing holder is replaced only when rewriteIfExists is true; a null rewriteIfExists
        // with an existing holder throws NullPointerException on unboxing.
        if (holder != null && !rewriteIfExists) {
            return;
        }
        map.put(hashCode,functionHolder);
    }

    private int getHashCode(Class clazz, String name, Class[] argsClass) {
        // Fixed seeds keep the hash the same across calls and runs, so a lookup finds a holder
        // registered with the same signature.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(-82280557, -700257973);
        hashCodeBuilder.append(clazz.getName()).append(name);
        // A null argsClass appends nothing, so it hashes the same as an empty array and both find
        // the same entry.
        if (argsClass != null) {
            for (Class cla : argsClass) {
                hashCodeBuilder.append(cla.getName());
            }
        }
        return hashCodeBuilder.toHashCode();
    }

}
