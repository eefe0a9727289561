/*
 * Converts values to the Boolean type. Strings are trimmed and parsed, numbers are true when not
 * zero, and booleanToNumber goes the other way by handing 1 or 0 to the target type's
 * numberChange. INSTANCE is a shared instance, but the public constructor still allows others.
 */
package com.gartalix.type;

/**
 * Boolean类型, true和false对应数字1和0
 */
public class TypeBoolean extends AbstractType implements Type {
    public static final TypeBoolean INSTANCE = new TypeBoolean();
    public TypeBoolean() {
        super(Types.TYPE_ENUM.BOOLEAN);
    }

    @Override
    public Class<?> getJavaClass() {
        return Boolean.class;
    }

    @Override
    public boolean isType(Object obj) {
        return obj instanceof Boolean;
    }

    @Override
    public Object strToType(String str) {
        if (stringNull(str)) {
            return null;
        }
        // Boolean.valueOf ignores case and returns false for anything but "true", so " yes " gives
        // false.
        return Boolean.valueOf(str.trim());
    }

    @Override
    public String valueToString(Object obj) {
        if (obj == null) {
            return null;
        }
        return obj.toString();
    }

    /**
     * Null passes through, a Boolean is returned as is, a number is true when it is not zero, and
     * anything else is parsed from its toString().
     */
    @Override
    public Object toType(Object obj) {
        if (obj == null || this.isType(obj)) {
            return obj;
        }
        if (obj instanceof Number) {
            return this.numberChange((Number) obj);
        }
        return this.strToType(obj.toString());
    }

    @Override
    public Boolean isTypePrimitive(Object obj) {
        return this.isType(obj);
    }

    @Override
    Object nativeChange(Object obj) {
        return obj;
    }

    @Override
    Object numberChange(Number number) {
        // Compared as a double, so 0.5 gives true; NaN also gives true because NaN != 0.
        return number.doubleValue() != 0;
    }

    /**
     * 把Boolean转为目标数字类型, true为1, false为0
     */
    Object booleanToNumber(Type target, Object value) {
        return ((AbstractType) target).numberChange(((Boolean) value) ? 1 : 0);
    }
}
