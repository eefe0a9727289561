/*
 * Converts one serialized geometry of type T into a GeoBuffer.
 */
package com.gartalix.spatial;

import com.gartalix.spatial.geofeature.GeoBuffer;

/**
 * 将某种序列化的几何数据解码为 GeoBuffer
 */
public interface GeomDecoder<T> {

    GeoBuffer toGeoBuffer(T t) throws Exception;
}
