/*
 * Maps text to Boolean.
 */
package com.gartalix.commons.type.converter;

import com.gartalix.commons.type.ConvertConfig;

/**
 * Boolean 转换器
 */
public class BooleanConverter extends AbstractConverter {

    public Object Convert(String valuein, ConvertConfig config) throws Exception {
        // Only "true", in any letter case, gives true; any other text, including null, gives
        // false.
        return Boolean.valueOf(valuein);
    }
}
