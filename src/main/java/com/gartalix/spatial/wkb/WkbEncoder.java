/*
 * Registers this WKB encoder for the wkb spatial type. The one-argument fromGeoBuffer writes
 * little-endian bytes without an SRID, while the overload lets callers choose both and reorders
 * its arguments for _fromGeoBuffer.
 */
package com.gartalix.spatial.wkb;

import com.gartalix.spatial.AGeomEncoder;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.GeomEncoder;
import com.gartalix.spatial.geofeature.GeoBuffer;

import java.nio.ByteOrder;

@AGeomEncoder(type = Constants.SPATIAL_TYPE.wkb)
public class WkbEncoder extends AbstractWkbEncoder implements GeomEncoder<byte[]>{


    @Override
    public byte[] fromGeoBuffer(GeoBuffer geoBuffer) {
        return _fromGeoBuffer(geoBuffer, ByteOrder.LITTLE_ENDIAN, false);
    }

    @Override
    public byte[] fromGeoBuffer(GeoBuffer geoBuffer, boolean includeSrid, ByteOrder byteOrder) {
        return _fromGeoBuffer(geoBuffer, byteOrder, includeSrid);
    }
}
