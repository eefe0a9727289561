/*
 * Type that accepts every value but supports no conversion: isType is always true, valueToString
 * yields "ANY", and the conversion methods throw NotSupport. Because getJavaClass returns null,
 * TypeManager's scan leaves it out of its class map and its generated dispatcher.
 */
package com.gartalix.type;

import com.gartalix.exception.NotSupport;

public class TypeAny extends AbstractType implements Type {
    public static final TypeAny INSTANCE = new TypeAny();
    public  TypeAny() {
        super(Types.TYPE_ENUM.Any);
    }

    @Override
    public Class<?> getJavaClass() {
        return null;
    }
    @Override
    public boolean isType(Object obj) {
        return true;
    }

    @Override
    public Object strToType(String str) {
        throw new NotSupport();
    }
    @Override
    public String valueToString(Object obj) {
        return "ANY";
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
