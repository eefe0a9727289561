/*
 * Overrides only parsing; printing and JSON come from DateConverter.
 */
package com.gartalix.commons.type.converter;

import com.gartalix.commons.type.ConvertConfig;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * Timestamp 转换器; 无config时为 yyyy-mm-dd hh:mm:ss[.f...], 文本同DateConverter
 */
public class TimestampConverter extends DateConverter {

    public Object Convert(String valuein, ConvertConfig config) throws Exception {
        if (config == null)
            return Timestamp.valueOf(valuein);
        // SimpleDateFormat resolves at most milliseconds, so finer nanoseconds are always zero.
        return new Timestamp(new SimpleDateFormat(config.dateFormat).parse(valuein).getTime());
    }
}
