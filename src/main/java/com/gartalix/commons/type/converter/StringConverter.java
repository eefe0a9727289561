/*
 * Returns the text unchanged; printing uses toString, so a String comes back as is.
 */
package com.gartalix.commons.type.converter;

import com.gartalix.commons.type.ConvertConfig;

/**
 * String 转换器
 */
public class StringConverter extends AbstractConverter {

    public Object Convert(String valuein, ConvertConfig config) throws Exception {
        return valuein;
    }
}
