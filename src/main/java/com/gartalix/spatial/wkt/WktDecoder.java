/*
 * Parses well-known text, optionally prefixed with an EWKT-style "SRID=n;" header, into a JTS
 * Geometry and wraps it as a GeoBuffer. The shared DECODER instance holds no state, and a new
 * WKTReader is built on each call.
 */
package com.gartalix.spatial.wkt;

import com.gartalix.spatial.AGeomDecoder;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.GeomDecoder;
import com.gartalix.spatial.geofeature.GeoBuffer;

import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;

@AGeomDecoder(type = Constants.SPATIAL_TYPE.wkt)
public class WktDecoder implements GeomDecoder<String>{
    public static final WktDecoder DECODER = new WktDecoder();
    @Override
    public GeoBuffer toGeoBuffer(String wellKnownText) throws Exception {
        // -1 means no SRID header was given, so the geometry keeps whatever SRID the reader
        // assigned.
        int srid = -1;
        if(wellKnownText.startsWith("SRID=")){
            String[] parts = StringUtils.split(wellKnownText,";");
            // For "SRID=4610;MULTIPOLYGON(...)", parts[0] is "SRID=4610" and substring(5) yields
            // "4610". A non-numeric value throws NumberFormatException.
            srid = Integer.parseInt(parts[0].substring(5,parts[0].length()));
            wellKnownText = parts[1];
        }
        WKTReader reader  = new WKTReader();
        Geometry geometry = reader.read(wellKnownText);
        if(srid != -1){
            geometry.setSRID(srid);
        }
        return GeoBuffer.fromJTSGeometry(geometry);
    }
    public static void main(String[] args) throws Exception{
        String wellKnownText = "SRID=4610;MULTIPOLYGON (((114.41819694029857 34.930169792612276, 114.4177192113815 34.92882014495166, 114.41752003813087 34.928949586430406, 114.41793160918917 34.9301985080225, 114.41819694029857 34.930169792612276)))";
        GeoBuffer geoBuffer = DECODER.toGeoBuffer(wellKnownText);
        System.out.println(geoBuffer);
    }
}
