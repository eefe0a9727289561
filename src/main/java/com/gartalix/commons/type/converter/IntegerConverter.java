/*
 * Parses with Integer.valueOf; out-of-range or non-digit text throws NumberFormatException.
 */
package com.gartalix.commons.type.converter;

import com.gartalix.commons.type.ConvertConfig;

/**
 * Integer 转换器
 */
public class IntegerConverter extends AbstractConverter {

    public Object Convert(String valuein, ConvertConfig config) throws Exception {
        return Integer.valueOf(valuein);
    }
}
