/*
 * Parses text with the BigDecimal string constructor and prints through decimalStr, so a config
 * fixes the scale.
 */
package com.gartalix.commons.type.converter;

import com.gartalix.commons.type.ConvertConfig;

import java.math.BigDecimal;

/**
 * BigDecimal 转换器
 */
public class BigDecimalConverter extends AbstractConverter {

    public Object Convert(String valuein, ConvertConfig config) throws Exception {
        // Malformed text throws NumberFormatException.
        return new BigDecimal(valuein);
    }

    public String ConvertStr(Object obj, ConvertConfig config) {
        return decimalStr(obj, config);
    }
}
