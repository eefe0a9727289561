/*
 * Reads WKT into a JTS Geometry with a new WKTReader each call; plain text output is the inherited
 * toString.
 */
package com.gartalix.commons.type.converter;

import com.gartalix.commons.type.ConvertConfig;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.geojson.GeoJsonWriter;

/**
 * JTS Geometry 转换器; 文本为WKT(Geometry.toString), config的getGeometryJsonType为true时json为GeoJSON
 */
public class GeometryConverter extends AbstractConverter {

    public Object Convert(String valuein, ConvertConfig config) throws Exception {
        // Malformed WKT throws ParseException.
        return new WKTReader().read(valuein);
    }

    public Object ConvertToJson(Object obj, ConvertConfig config) {
        // GeoJsonWriter returns a String, so JSON gets the geometry as text either way: GeoJSON or
        // WKT.
        if (config != null && config.getGeometryJsonType)
            return new GeoJsonWriter().write((Geometry) obj);
        return ConvertStr(obj, config);
    }
}
