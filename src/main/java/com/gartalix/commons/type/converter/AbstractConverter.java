/*
 * Base class for the type converters, which mostly supply only the two-argument Convert and, where
 * the text needs formatting, the two-argument ConvertStr.
 */
package com.gartalix.commons.type.converter;

import com.gartalix.commons.type.ConvertConfig;
import com.gartalix.commons.type.Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 转换器基类: 不带config的方法以null config转发; 默认文本为toString, json中数字和布尔为其本身, 其余为文本
 */
public abstract class AbstractConverter implements Converter {

    public Object Convert(String valuein) throws Exception {
        return Convert(valuein, null);
    }

    public String ConvertStr(Object obj) {
        return ConvertStr(obj, null);
    }

    public String ConvertStr(Object obj, ConvertConfig config) {
        // The config is ignored here, and a null obj throws NullPointerException.
        return obj.toString();
    }

    public Object ConvertToJson(Object obj, ConvertConfig config) {
        if (obj instanceof Number || obj instanceof Boolean)
            return obj;
        // BigDecimal, Double and Float values are Numbers and return above, so decimalStr scaling
        // never reaches their JSON form.
        return ConvertStr(obj, config);
    }

    /**
     * Float, Double, BigDecimal的文本: config的floatFormat位小数, 按floatRound舍入
     */
    protected static String decimalStr(Object obj, ConvertConfig config) {
        if (config == null)
            return obj.toString();
        // Builds the BigDecimal from the text form, so printed digits are kept; for example 2.345
        // with floatFormat 2 and half-up rounding gives 2.35, and toPlainString never shows
        // exponent notation.
        return new BigDecimal(obj.toString()).setScale(config.floatFormat, RoundingMode.valueOf(config.floatRound)).toPlainString();
    }
}
