/*
 * Wraps text in an in-memory SerialClob and reads any Clob back into a String.
 */
package com.gartalix.commons.type.converter;

import com.gartalix.commons.type.ConvertConfig;

import java.io.Reader;
import java.sql.Clob;

import javax.sql.rowset.serial.SerialClob;

/**
 * Clob 转换器; 文本按config的buffsize分块读出
 */
public class ClobConverter extends AbstractConverter {

    public Object Convert(String valuein, ConvertConfig config) throws Exception {
        return new SerialClob(valuein.toCharArray());
    }

    public String ConvertStr(Object obj, ConvertConfig config) {
        // Without a config, a default ConvertConfig supplies the buffer size; buffsize is cast to
        // int.
        char[] buff = new char[(int) (config == null ? new ConvertConfig() : config).buffsize];
        StringBuilder sb = new StringBuilder();
        try (Reader reader = ((Clob) obj).getCharacterStream()) {
            int len;
            // Only the len chars each read filled are appended, so a short last chunk carries no
            // stale characters.
            while ((len = reader.read(buff)) != -1)
                sb.append(buff, 0, len);
        } catch (Exception e) {
            // I/O and SQL failures come out unchecked, since ConvertStr declares no exceptions.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
