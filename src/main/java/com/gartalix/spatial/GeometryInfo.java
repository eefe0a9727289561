package com.gartalix.spatial;

/**
 * WKB 头中读出的几何类型与 Z/M 标记
 */
public class GeometryInfo {

    public int geometryType;

    public boolean hasZ;

    public boolean hasM;
}
