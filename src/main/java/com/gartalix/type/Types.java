/*
 * Holds the type enum and a lookup that returns a value's type only when that type is numeric.
 */
package com.gartalix.type;

/**
 * 类型枚举与按值查找类型
 */
public class Types {

    public enum TYPE_ENUM {
        Any, Unknown, VOID, BOOLEAN
    }

    /**
     * 值的类型(由TypeManager生成的GetType得出)为数字类型时返回该类型,否则为null
     */
    public static Type isNumber(Object obj) {
        Type type = TypeManager.GET_TYPE.getType(obj);
        return type.typeIsNumber() ? type : null;
    }
}
