/*
 * Type for java.lang.Void values, registered with TypeManager under Void.class. It converts
 * nothing: parsing and conversion throw NotSupport, and isTypePrimitive is always false.
 */
package com.gartalix.type;

import com.gartalix.exception.NotSupport;

/**
 * 空值可以赋值给任意类型，作为类型的NULL
 */
public class TypeVoid extends AbstractType implements Type {
    public static final TypeVoid INSTANCE = new TypeVoid();
    public  TypeVoid() {
        super(Types.TYPE_ENUM.VOID);
    }

    @Override
    public Class<?> getJavaClass() {
        return Void.class;
    }
    @Override
    public boolean isType(Object obj) {
        // null is not treated as a Void value, so isType is true only for an actual Void instance.
        if(obj==null){
            return false;
        }
        return obj instanceof Void;
    }

    @Override
    public Object strToType(String str) {
        throw new NotSupport();
    }
    @Override
    public String valueToString(Object obj) {
        // null maps to null rather than "void", so an absent value stays absent when written out.
        if(obj==null){
            return null;
        }
        return "void";
    }

    @Override
    public Object toType(Object obj) {
        throw new NotSupport();
    }

    @Override
    public Boolean isTypePrimitive(Object obj) {
        return false;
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
