/*
 * Registers this WKB decoder for the wkb spatial type through its annotation; toGeoBuffer passes
 * the bytes straight to the inherited _toGeoBuffer, and DECODER is a ready-made shared instance.
 */
package com.gartalix.spatial.wkb;

import com.gartalix.spatial.AGeomDecoder;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.GeomDecoder;
import com.gartalix.spatial.geofeature.GeoBuffer;

@AGeomDecoder(type = Constants.SPATIAL_TYPE.wkb)
public class WkbDecoder extends AbstractWkbDecoder implements GeomDecoder<byte[]> {

    public static final WkbDecoder DECODER = new WkbDecoder();

    @Override
    public GeoBuffer toGeoBuffer(byte[] t) throws Exception {
        return this._toGeoBuffer(t);
    }

}
