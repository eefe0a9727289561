package com.gartalix.commons.pipeline;

/**
 * MiGz 块格式常量
 */
public class MiGzUtil {

    /**
     * 每块的gzip头: 10字节gzip头, 2字节XLEN, 4字节"MZ"子域头, 4字节压缩后大小
     */
    public static final int GZIP_HEADER_SIZE = 20;
}
