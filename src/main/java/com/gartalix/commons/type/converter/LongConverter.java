/*
 * Parses decimal text with Long.valueOf; printing uses the inherited toString.
 */
package com.gartalix.commons.type.converter;

import com.gartalix.commons.type.ConvertConfig;

/**
 * Long, BigInteger 转换器; Convert总是给出Long, 它不知道目标是哪个类
 */
public class LongConverter extends AbstractConverter {

    public Object Convert(String valuein, ConvertConfig config) throws Exception {
        // Text beyond long range, such as a large BigInteger, throws NumberFormatException.
        return Long.valueOf(valuein);
    }
}
