/*
 * Thin static wrappers over java.nio.file.Files that read a whole file into a byte array and write
 * a byte array out, replacing any existing content.
 */
package com.gartalix.commons.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 文件读写
 */
public class FileUtil {

    /**
     * 读取文件全部字节
     */
    public static byte[] File2byte(String filePath) throws IOException {
        return Files.readAllBytes(new File(filePath).toPath());
    }

    /**
     * 字节写入文件,已有则覆盖
     */
    public static void byte2File(byte[] bytes, String filePath) throws IOException {
        Files.write(new File(filePath).toPath(), bytes);
    }
}
