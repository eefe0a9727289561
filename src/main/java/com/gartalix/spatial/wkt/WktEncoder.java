package com.gartalix.spatial.wkt;

import com.gartalix.spatial.geofeature.GeoBuffer;

import org.locationtech.jts.io.WKTWriter;

/**
 * GeoBuffer 转 WKT, 经由 JTS Geometry, 输出维度与 GeoBuffer 相同。
 * MULTIPOINT 与 COLLECTION 同 GeoBufferJTSConverter 一样不支持。
 */
public class WktEncoder {
    public static final WktEncoder ENCODER = new WktEncoder();

    public String fromGeoBuffer(GeoBuffer geoBuffer) {
        WKTWriter writer = new WKTWriter(geoBuffer.getDimension());
        return writer.write(geoBuffer.toJTSGeometry());
    }
}
