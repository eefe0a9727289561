/*
 * Maps text to an enum constant by exact name and back; it does not extend AbstractConverter, so
 * callers pass the enum class.
 */
package com.gartalix.commons.type.converter;

import com.gartalix.commons.type.ConvertConfig;

/**
 * 枚举转换器; 文本为枚举常量名
 */
public class EnumConverter {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object Convert(String valuein, Class<?> clazz, ConvertConfig config) {
        // An unknown name throws IllegalArgumentException.
        return Enum.valueOf((Class<Enum>) clazz, valuein);
    }

    public String ConvertStr(Object obj) {
        return ((Enum<?>) obj).name();
    }

    public Object ConvertToJson(Object obj, ConvertConfig config) {
        return ConvertStr(obj);
    }
}
