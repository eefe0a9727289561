/*
 * Fills {} placeholders from left to right.
 */
package com.gartalix.commons.util;

/**
 * 字符串格式化
 */
public class UString {

    /**
     * 依次用args填充pattern中的每个{},多余的{}保留原样
     */
    public static String format(String pattern, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int argIndex = 0;
        int at;
        // Stops when the args run out or no further {} is found, so format("{}-{}", 1) gives
        // "1-{}"; a null arg prints as null.
        while (args != null && argIndex < args.length && (at = pattern.indexOf("{}", from)) != -1) {
            sb.append(pattern, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        sb.append(pattern.substring(from));
        return sb.toString();
    }
}
