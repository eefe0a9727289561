/*
 * Parses with Double.valueOf and prints through decimalStr; without a config the text is
 * Double.toString, for example 1.0E10 for ten billion.
 */
package com.gartalix.commons.type.converter;

import com.gartalix.commons.type.ConvertConfig;

/**
 * Double 转换器
 */
public class DoubleConverter extends AbstractConverter {

    public Object Convert(String valuein, ConvertConfig config) throws Exception {
        return Double.valueOf(valuein);
    }

    public String ConvertStr(Object obj, ConvertConfig config) {
        return decimalStr(obj, config);
    }
}
