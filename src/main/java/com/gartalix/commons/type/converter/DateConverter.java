/*
 * Converts between text and dates, giving java.sql.Date for both parse paths.
 */
package com.gartalix.commons.type.converter;

import com.gartalix.commons.type.ConvertConfig;

import java.text.SimpleDateFormat;

/**
 * java.util.Date, java.sql.Date 转换器; Convert给出java.sql.Date, 无config时为 yyyy-MM-dd
 */
public class DateConverter extends AbstractConverter {

    public Object Convert(String valuein, ConvertConfig config) throws Exception {
        if (config == null)
            return java.sql.Date.valueOf(valuein);
        // Only the parsed millisecond instant is kept, so a time of day in dateFormat stays in the
        // value.
        return new java.sql.Date(new SimpleDateFormat(config.dateFormat).parse(valuein).getTime());
    }

    public String ConvertStr(Object obj, ConvertConfig config) {
        if (config == null)
            return obj instanceof java.sql.Timestamp ? obj.toString() : new java.sql.Date(((java.util.Date) obj).getTime()).toString();
        // A new SimpleDateFormat on each call, since that class is not thread-safe.
        return new SimpleDateFormat(config.dateFormat).format(obj);
    }
}
