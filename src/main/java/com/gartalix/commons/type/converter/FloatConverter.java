/*
 * Parses with Float.valueOf and prints through decimalStr.
 */
package com.gartalix.commons.type.converter;

import com.gartalix.commons.type.ConvertConfig;

/**
 * Float 转换器
 */
public class FloatConverter extends AbstractConverter {

    public Object Convert(String valuein, ConvertConfig config) throws Exception {
        return Float.valueOf(valuein);
    }

    public String ConvertStr(Object obj, ConvertConfig config) {
        // decimalStr starts from Float.toString, so 0.1f scales from "0.1", not from its longer
        // binary value.
        return decimalStr(obj, config);
    }
}
