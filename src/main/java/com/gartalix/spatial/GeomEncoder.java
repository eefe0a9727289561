/*
 * Serializes a GeoBuffer into type T, optionally with the SRID and in a chosen byte order.
 */
package com.gartalix.spatial;

import com.gartalix.spatial.geofeature.GeoBuffer;

import java.nio.ByteOrder;

/**
 * 将 GeoBuffer 编码为某种序列化的几何数据
 */
public interface GeomEncoder<T> {

    T fromGeoBuffer(GeoBuffer geoBuffer);

    T fromGeoBuffer(GeoBuffer geoBuffer, boolean includeSrid, ByteOrder byteOrder);
}
