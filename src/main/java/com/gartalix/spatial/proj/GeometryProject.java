/*
 * Reprojects coordinates between EPSG codes with proj4j and rebuilds JTS geometries from the
 * transformed points. transformWKT and transformBBox first get a CoordinateTransform from
 * getTransform. transformWKT then parses the text and passes the geometry to transformGeometry,
 * which recurses through rings and collection members until each point goes through
 * transformCoordinate. Only x and y are carried through, so z values are dropped. Transforms are
 * kept in a static cache that is shared by all callers.
 */
package com.gartalix.spatial.proj;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * 几何对象投影转换类，包括WKT字符几何和JTS几何的转换
 * 依赖于proj4J和JTS
 */
public class GeometryProject {
    /**
     * This map is read and written only inside getTransform.
     */
    private static Map<String, CoordinateTransform> _transformCache = new HashMap<>();

    /**
     * JTS 几何对象投影转换
     *
     * @param geometry  输入原始几何
     * @param transform 投影转换规则
     * @return 转换后的JTS几何
     */
    public static Geometry transformGeometry(Geometry geometry, CoordinateTransform transform) {
        if (geometry == null) return null;

        // The output is built with a new factory that uses the default floating precision, so the
        // input's SRID and precision model are not carried over.
        final PrecisionModel preci = new PrecisionModel();
        GeometryFactory geometryFactory = new GeometryFactory(preci);
        //点
        if (geometry instanceof Point) {
            // An empty point has no coordinate and stays empty.
            Coordinate p = geometry.isEmpty() ? null : transformCoordinate(geometry.getCoordinate(), transform);
            return geometryFactory.createPoint(p);
        }
        //线串
        if (geometry instanceof LineString) {
            Coordinate[] coordinates = geometry.getCoordinates();
            final Coordinate[] resultCor = new Coordinate[coordinates.length];
            for (int i = 0; i < coordinates.length; i++) {
                resultCor[i] = transformCoordinate(coordinates[i], transform);
            }
            // In JTS, LinearRing is a subclass of LineString, so the type name decides what is
            // rebuilt. Polygon rings depend on getting a LinearRing back for the casts below, and
            // a ring stays closed because its equal first and last points transform identically.
            if ("LinearRing".equals(geometry.getGeometryType())) {
                return geometryFactory.createLinearRing(resultCor);
            } else {
                return geometryFactory.createLineString(resultCor);
            }
        }
        //面
        if (geometry instanceof Polygon) {
            Polygon polygon = (Polygon) geometry;
            LinearRing shell = (LinearRing) transformGeometry(polygon.getExteriorRing(), transform);
            LinearRing[] holes = new LinearRing[polygon.getNumInteriorRing()];
            for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                holes[i] = (LinearRing) transformGeometry(polygon.getInteriorRingN(i), transform);
            }
            // The holes keep their original order.
            return geometryFactory.createPolygon(shell, holes);
        }
        //集合
        if (geometry instanceof GeometryCollection) {
            int size = geometry.getNumGeometries();
            Geometry[] subGeo = new Geometry[size];
            for (int i = 0; i < size; i++) {
                subGeo[i] = transformGeometry(geometry.getGeometryN(i), transform);
            }
            // buildGeometry returns the narrowest fitting type: only polygons give a MultiPolygon,
            // mixed members give a GeometryCollection, and no members give an empty collection.
            return geometryFactory.buildGeometry(
                    Arrays.stream(subGeo)
                            .collect(Collectors.toList())
            );
        }
        //其他不支持类型
        throw new UnsupportedOperationException("Unsupported geometry type: " + geometry.getGeometryType());
    }

    /**
     * WKT几何投影转换
     */
    public static String transformWKT(String srcWktGeometry, int fromSrid, int toSrid) {
        // Parse errors, unknown EPSG codes and transform failures are all rethrown wrapped in one
        // RuntimeException.
        try {
            CoordinateTransform transform = getTransform(fromSrid, toSrid);
            Geometry geometry = new WKTReader().read(srcWktGeometry);
            geometry = transformGeometry(geometry, transform);
            return geometry.toText();
        } catch (Exception ex) {
            throw new RuntimeException("WKT几何对象投影转换异常", ex);
        }
    }

    /**
     * 单个坐标点投影转换
     */
    public static Coordinate transformCoordinate(Coordinate coordinate, CoordinateTransform transform) {
        // The z value of the input is not passed on, so the result is always 2D.
        ProjCoordinate point = new ProjCoordinate(coordinate.x, coordinate.y);
        ProjCoordinate targetPoint = new ProjCoordinate();
        transform.transform(point, targetPoint);
        return new Coordinate(targetPoint.x, targetPoint.y);
    }

    /**
     * 矩形的投影转换
     */
    public static String transformBBox(String bbox, int fromSrid, int toSrid) {
        CoordinateTransform transform = getTransform(fromSrid, toSrid);
        // The text must be "minx,miny,maxx,maxy". Fewer than four parts throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        // Only these two corner points are transformed.
        String[] bboxArray = bbox.split(",");
        Coordinate minxy = transformCoordinate(new Coordinate(Double.parseDouble(bboxArray[0]), Double.parseDouble(bboxArray[1])), transform);
        Coordinate maxxy = transformCoordinate(new Coordinate(Double.parseDouble(bboxArray[2]), Double.parseDouble(bboxArray[3])), transform);
        return minxy.x + "," + minxy.y + "," + maxxy.x + "," + maxxy.y;
    }

    public static synchronized CoordinateTransform getTransform(int fromSrid, int toSrid) {
        String sourceCRS = "EPSG:" + fromSrid;
        String targetCRS = "EPSG:" + toSrid;
        // The key looks like "EPSG:4326_EPSG:3857", giving one cached transform per direction.
        // Entries are never removed. Synchronized, since callers on several threads share the map.
        String key = sourceCRS + "_" + targetCRS;
        if (_transformCache.containsKey(key)) {
            return _transformCache.get(key);
        }
        // The CRS objects are built only when the cache has no entry. If an EPSG name cannot be
        // resolved, the method throws before the put, so nothing is cached for that pair.
        CRSFactory crsFactory = new CRSFactory();
        CoordinateReferenceSystem crsSrc = crsFactory.createFromName(sourceCRS);
        CoordinateReferenceSystem crsTarget = crsFactory.createFromName(targetCRS);

        CoordinateTransformFactory ctFactory = new CoordinateTransformFactory();
        CoordinateTransform proj = ctFactory.createTransform(crsSrc, crsTarget);
        _transformCache.put(key, proj);
        return proj;
    }

}
