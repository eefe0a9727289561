/*
 * String helpers: a null-tolerant indexOf and a readable data size.
 */
package com.gartalix.commons.util;

/**
 * 字符串工具
 */
public class StringUtility {

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * sub在str中第一次出现的位置,没有或任一为null时为-1
     */
    public static Integer indexOf(String str, String sub) {
        if (str == null || sub == null) {
            return -1;
        }
        return str.indexOf(sub);
    }

    /**
     * 可读的数据大小,如 1536 * 1024 为 "1.5 MB"
     */
    public static String getDataSize(long size) {
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB, so 2048 gives "2.0 KB",
        // larger sizes stay in TB and negatives stay in B.
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return size + " " + SIZE_UNITS[0];
        }
        return String.format("%.1f %s", value, SIZE_UNITS[unit]);
    }
}
