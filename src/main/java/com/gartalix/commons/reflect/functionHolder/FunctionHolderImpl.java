/*
 * Concrete FunctionHolder that hands its precomputed hash code, owning class, name and argument
 * classes unchanged to AbstractFunctionHolderImpl.
 */
package com.gartalix.commons.reflect.functionHolder;

import com.gartalix.commons.reflect.FunctionHolder;

public class FunctionHolderImpl extends AbstractFunctionHolderImpl implements FunctionHolder{




    public FunctionHolderImpl(int hashCode, Class clazz, String name, Class[] argsClass) {
        super(hashCode, clazz, name, argsClass);
    }
}
