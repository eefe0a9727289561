/*
 * Mutable settings object with public fields and defaults, passed to converters to steer parsing
 * and formatting.
 */
package com.gartalix.commons.type;

public class ConvertConfig {
    public String dateFormat = "yyyy-MM-dd";
    public int floatFormat = 2;
    public int floatRound = 4;
    public Boolean getGeometryJsonType = false;
    public long buffsize = 1024L * 50;

    public ConvertConfig() {

    }
}
