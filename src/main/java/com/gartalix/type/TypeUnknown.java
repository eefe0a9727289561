/*
 * Fallback Type returned by TypeManager's generated dispatcher when a value matches no registered
 * Java class. It matches nothing, since isType is always false, and every conversion and string
 * method throws NotSupport. Its null Java class keeps it out of TypeManager's type set.
 */
package com.gartalix.type;

import com.gartalix.exception.NotSupport;

public class TypeUnknown extends AbstractType implements Type {
    public static final TypeUnknown INSTANCE = new TypeUnknown();
    public TypeUnknown() {
        super(Types.TYPE_ENUM.Unknown);
    }

    @Override
    public Class<?> getJavaClass() {
        return null;
    }

    @Override
    public boolean isType(Object obj) {
        return false;
    }

    @Override
    public Object strToType(String str) {
        throw new NotSupport();
    }
    @Override
    public String valueToString(Object obj) {
        throw new NotSupport();
    }

    @Override
    public Object toType(Object obj) {
        throw new NotSupport();
    }

    @Override
    public Boolean isTypePrimitive(Object obj) {
        throw new NotSupport();
    }

    @Override
    Object nativeChange(Object obj) {
        throw new NotSupport();
    }

    @Override
    Object numberChange(Number number) {
        throw new NotSupport();
    }

}
