/*
 * Parses with Short.valueOf, so text outside -32768..32767 throws NumberFormatException.
 */
package com.gartalix.commons.type.converter;

import com.gartalix.commons.type.ConvertConfig;

/**
 * Short 转换器
 */
public class ShortConverter extends AbstractConverter {

    public Object Convert(String valuein, ConvertConfig config) throws Exception {
        return Short.valueOf(valuein);
    }
}
