/*
 * Converts between the project's GeoBuffer form (a geometry type, SRID, dimension and a list of
 * flat coordinate parts) and JTS Geometry objects, in both directions. toGeometry switches on the
 * buffer's type and rebuilds points, line strings, polygons and multi-geometries from the doubles
 * of each part. fromGeometry goes the other way: it picks the type and dimension, then
 * putIntoGeoBuffer writes one part per line or ring. Polygon rings are written as an outside ring
 * followed by its inside rings, and createMultiPolygon depends on that order to split the flat
 * part list back into polygons.
 */
package com.gartalix.spatial.geofeature;

import com.gartalix.commons.util.BuilderCreator;
import com.gartalix.commons.util.DoubleBuilder;
import com.gartalix.spatial.Constants;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;

@SuppressWarnings("Duplicates")
public class GeoBufferJTSConverter {
    /**
     * The class has no instance fields, so this one shared instance can serve every caller.
     */
    public static final GeoBufferJTSConverter GEO_BUFFER_JTS_CONVERTER = new GeoBufferJTSConverter();


    /**
     * A new GeometryFactory is built per call with the buffer's SRID, and each create method also
     * sets the SRID on its result. MULTIPOINT, COLLECTION and any other type throw a
     * RuntimeException rather than returning null.
     */
    public Geometry toGeometry(GeoBuffer geoBuffer) {
        Constants.GEO_TYPE type = geoBuffer.getGeoType();
        GeometryFactory geometryFactory = new GeometryFactory(new PrecisionModel(), geoBuffer.getSRID());
        switch (type) {
            case POINT:
                return createPoint(geometryFactory, geoBuffer);
            case LINESTRING:
                return createLineString(geometryFactory, geoBuffer);
            case POLYGON:
                return createPolygon(geometryFactory, geoBuffer);
            case MULTIPOINT:
                return createMultiPoint(geometryFactory,geoBuffer);
            case MULTILINESTRING:
                return createMultiLineString(geometryFactory, geoBuffer);
            case MULTIPOLYGON:
                return createMultiPolygon(geometryFactory, geoBuffer);
            case COLLECTION:
                throw new RuntimeException("不支持COLLECTION");
            default:
                throw new RuntimeException(String.format("不支持类型%s", type.name()));
        }
    }

    /**
     * Reads dimension consecutive doubles starting at index. For example, with dimension 3 and
     * index 6, x, y and z come from positions 6, 7 and 8. For 2D, z is left at the JTS default of
     * NaN, which is the value fromGeometry later tests to pick 2D. Any dimension other than 2 or 3
     * throws.
     */
    private Coordinate createCoordinate(DoubleBuilder doubleBuilder, int dimension, int index) {
        Coordinate coordinate = new Coordinate();
        if (dimension == 2) {
            double x = doubleBuilder.get(index);
            double y = doubleBuilder.get(index + 1);
            coordinate.setX(x);
            coordinate.setY(y);
            return coordinate;
        } else if (dimension == 3) {
            double x = doubleBuilder.get(index);
            double y = doubleBuilder.get(index + 1);
            double z = doubleBuilder.get(index + 2);
            coordinate.setX(x);
            coordinate.setY(y);
            coordinate.setZ(z);
            return coordinate;
        } else {
            throw new RuntimeException(String.format("目前不支持维度为%s的Coordinate对象", dimension));
        }
    }

    private Point createPoint(GeometryFactory geometryFactory, GeoBuffer geoBuffer) {
        Integer srid = geoBuffer.getSRID();
        int dimension = geoBuffer.getDimension();
        // Only the first coordinate of the first data buffer is read; any further values are
        // ignored.
        DoubleBuilder doubleBuilder = geoBuffer.getData(0);
        Coordinate coordinate = createCoordinate(doubleBuilder, dimension, 0);
        Point point = geometryFactory.createPoint(coordinate);
        point.setSRID(srid);
        return point;
    }


    private LineString createLineString(GeometryFactory geometryFactory, GeoBuffer geoBuffer) {
        Integer srid = geoBuffer.getSRID();
        int dimension = geoBuffer.getDimension();
        // Only part 0 is used; a LINESTRING buffer with more parts loses the extra ones.
        GeoPart part = geoBuffer.getPart(0);
        LineString lineString = _createLineString(geometryFactory, part, dimension);
        lineString.setSRID(srid);
        return lineString;
    }

    /**
     * The coordinate count uses integer division, so 6 doubles at dimension 2 give 3 coordinates
     * at offsets 0, 2 and 4. Any trailing values that do not fill a whole coordinate are dropped.
     */
    private LineString _createLineString(GeometryFactory geometryFactory, GeoPart part, int dimension) {
        DoubleBuilder doubleBuilder = part.getDoubleBuilder();
        int size = doubleBuilder.size() / dimension;
        Coordinate[] coordinates = new Coordinate[size];
        for (int index = 0; index < size; index++) {
            coordinates[index] = createCoordinate(doubleBuilder, dimension, index * dimension);
        }
        return geometryFactory.createLineString(coordinates);
    }

    private MultiPoint createMultiPoint(GeometryFactory geometryFactory, GeoBuffer geoBuffer) {
        throw new RuntimeException("暂时不支持");
    }

    /**
     * The coordinates are read the same way as in _createLineString. JTS createLinearRing throws
     * IllegalArgumentException unless the ring is closed and has at least four points, so each
     * part passed here must meet those rules.
     */
    private LinearRing createLinearRing(GeometryFactory geometryFactory, GeoPart part, int dimension) {
        DoubleBuilder doubleBuilder = part.getDoubleBuilder();
        int size = doubleBuilder.size() / dimension;
        Coordinate[] coordinates = new Coordinate[size];
        for (int index = 0; index < size; index++) {
            coordinates[index] = createCoordinate(doubleBuilder, dimension, index * dimension);
        }
        return geometryFactory.createLinearRing(coordinates);
    }

    private Polygon createPolygon(GeometryFactory geometryFactory, GeoBuffer geoBuffer) {
        Integer srid = geoBuffer.getSRID();
        int dimension = geoBuffer.getDimension();
        // Every part in the buffer becomes a ring of this one polygon. Part 0 is the shell and the
        // remaining parts are holes.
        List<GeoPart> list = geoBuffer.getPartList();
        Polygon polygon = _createPolygon(geometryFactory, list, dimension);
        polygon.setSRID(srid);
        return polygon;
    }

    /**
     * The list must be non-empty, because get(0) on an empty list throws. The first part is always
     * used as the exterior ring, whatever its ring type. When there are more parts, they become
     * holes in list order.
     */
    private Polygon _createPolygon(GeometryFactory geometryFactory, List<GeoPart> geoPart, int dimension) {
        GeoPart exteriorRingPart = geoPart.get(0);
        LinearRing exteriorRing = createLinearRing(geometryFactory, exteriorRingPart, dimension);
        if (geoPart.size() > 1) {
            LinearRing[] rings = new LinearRing[geoPart.size() - 1];
            for (int index = 1; index < geoPart.size(); index++) {
                rings[index - 1] = createLinearRing(geometryFactory, geoPart.get(index), dimension);
            }
            return geometryFactory.createPolygon(exteriorRing, rings);
        } else {
            return geometryFactory.createPolygon(exteriorRing);
        }
    }


    private MultiLineString createMultiLineString(GeometryFactory geometryFactory, GeoBuffer geoBuffer) {
        Integer srid = geoBuffer.getSRID();
        int dimension = geoBuffer.getDimension();
        // Each part becomes one line string, in the same order as the buffer's part list.
        LineString[] arr = new LineString[geoBuffer.getPartList().size()];
        int index = 0;
        for (GeoPart part : geoBuffer.getPartList()) {
            arr[index] = _createLineString(geometryFactory, part, dimension);
            index++;
        }
        MultiLineString multiLineString = geometryFactory.createMultiLineString(arr);
        multiLineString.setSRID(srid);
        return multiLineString;
    }

    /**
     * Regroups a flat ring list into polygons. Each outside ring closes the group collected so far
     * and starts a new one. For example, parts [outside A, inside B, outside C, inside D, inside
     * E] give two polygons: A with hole B, and C with holes D and E. The final group is flushed
     * after the loop. If the first part is an inside ring, it still becomes the exterior of the
     * first polygon.
     */
    private MultiPolygon createMultiPolygon(GeometryFactory geometryFactory, GeoBuffer geoBuffer) {
        Integer srid = geoBuffer.getSRID();
        int dimension = geoBuffer.getDimension();
        ArrayList<Polygon> polygonList = new ArrayList<>();
        List<GeoPart> arr = geoBuffer.getPartList();
        ArrayList<GeoPart> polygonPart = new ArrayList<>();
        for (GeoPart part : arr) {
            GeoPart.RING_TYPE ringType = part.getRingType();
            if (ringType == GeoPart.RING_TYPE.outside) {
                // At the first outside ring nothing has been collected yet, so there is no polygon
                // to flush.
                if (polygonPart.size() == 0) {
                    //不刷
                } else {
                    //刷一下
                    Polygon polygon = _createPolygon(geometryFactory,polygonPart, dimension);
                    polygonList.add(polygon);
                    // A fresh list is needed because the old one now belongs to the polygon just
                    // built.
                    polygonPart = new ArrayList<>();
                }
            }
            // The outside ring that triggered the flush is added after it, so it starts the new
            // group.
            polygonPart.add(part);
        }
        Polygon polygon = _createPolygon(geometryFactory,polygonPart, dimension);
        polygonList.add(polygon);
        MultiPolygon multiPolygon = geometryFactory.createMultiPolygon(polygonList.toArray(new Polygon[polygonList.size()]));
        multiPolygon.setSRID(srid);
        return multiPolygon;
    }

    /**
     * 如何将一个JTS里的Geometry对象转化为geobuffer的part然后再放入到GeoBuffer中
     */
    void putIntoGeoBuffer(GeoBuffer geoBuffer, Geometry geometry, int dimension) {
        if (geometry instanceof Point) {
            Point point = (Point) geometry;
            // Z is passed even for 2D points, where JTS reports it as NaN.
            geoBuffer.addPoint(point.getX(), point.getY(),point.getCoordinate().getZ());
        } else if (geometry instanceof LineString) {
            LineString lineString = (LineString) geometry;
            Coordinate[] coordinates = lineString.getCoordinates();
            // Capacity is dimension × coordinate count, which matches exactly the values appended
            // below: x and y always, and z only when dimension is 3.
            DoubleBuilder doubleBuilder = BuilderCreator.createDouble(dimension * coordinates.length);
            for(Coordinate coordinate : coordinates){
                doubleBuilder.append(coordinate.getX());
                doubleBuilder.append(coordinate.getY());
                if(dimension == 3){
                    doubleBuilder.append(coordinate.getZ());
                }
            }
            Envelope envelope = lineString.getEnvelopeInternal();
            // The line's bounding box is stored with the part as min x, min y, max x, max y.
            geoBuffer.addLinePart(doubleBuilder, envelope.getMinX(), envelope.getMinY(), envelope.getMaxX(), envelope.getMaxY());
        } else if (geometry instanceof Polygon) {
            Polygon polygon = (Polygon) geometry;
            Coordinate[] coordinates = polygon.getExteriorRing().getCoordinates();
            DoubleBuilder doubleBuilder = BuilderCreator.createDouble(dimension * coordinates.length);
            for(Coordinate coordinate : coordinates){
                doubleBuilder.append(coordinate.getX());
                doubleBuilder.append(coordinate.getY());
                if(dimension == 3){
                    doubleBuilder.append(coordinate.getZ());
                }
            }
            Envelope envelope = polygon.getEnvelopeInternal();
            // The shell must be added first and tagged outside. createMultiPolygon starts a new
            // polygon at each outside tag, and _createPolygon treats the first part as the shell.
            geoBuffer.addPolygonPart(doubleBuilder, envelope.getMinX(), envelope.getMinY(), envelope.getMaxX(), envelope.getMaxY(),GeoPart.RING_TYPE.outside);
            int partNum = polygon.getNumInteriorRing();
            for(int i = 0; i < partNum ; i++){
                Geometry geometryPart=  polygon.getInteriorRingN(i);
                coordinates = geometryPart.getCoordinates();
                doubleBuilder = BuilderCreator.createDouble(dimension * coordinates.length);
                for(Coordinate coordinate : coordinates){
                    doubleBuilder.append(coordinate.getX());
                    doubleBuilder.append(coordinate.getY());
                    if(dimension == 3){
                        doubleBuilder.append(coordinate.getZ());
                    }
                }
                envelope = geometryPart.getEnvelopeInternal();
                // Each hole carries its own bounding box and the inside tag, so it attaches to the
                // preceding outside ring when the buffer is read back.
                geoBuffer.addPolygonPart(doubleBuilder, envelope.getMinX(), envelope.getMinY(), envelope.getMaxX(), envelope.getMaxY(),GeoPart.RING_TYPE.inside);
            }
        }
    }

    public GeoBuffer fromGeometry(Geometry geometry) {

        int srid = geometry.getSRID();
        // The dimension is decided from the first coordinate alone. A NaN z means 2D, and any real
        // z value makes the whole buffer 3D.
        int dimension = Double.isNaN(geometry.getCoordinate().getZ()) ? 2 : 3;
        if (geometry instanceof Point) {
            GeoBuffer geoBuffer = new GeoBuffer(Constants.GEO_TYPE.POINT, srid, dimension);
            putIntoGeoBuffer(geoBuffer, geometry, dimension);
            return geoBuffer;
        } else if (geometry instanceof LineString) {
            GeoBuffer geoBuffer = new GeoBuffer(Constants.GEO_TYPE.LINESTRING, srid, dimension);
            putIntoGeoBuffer(geoBuffer, geometry, dimension);
            return geoBuffer;
        } else if (geometry instanceof Polygon) {
            GeoBuffer geoBuffer = new GeoBuffer(Constants.GEO_TYPE.POLYGON, srid, dimension);
            putIntoGeoBuffer(geoBuffer, geometry, dimension);
            return geoBuffer;
        } else if (geometry instanceof MultiLineString) {
            MultiLineString multiLineString = (MultiLineString) geometry;
            GeoBuffer geoBuffer = new GeoBuffer(Constants.GEO_TYPE.MULTILINESTRING, srid, dimension);
            int partNum = multiLineString.getNumGeometries();
            // Each member line string is appended as its own part, so the part count equals the
            // number of members.
            for (int i = 0; i < partNum; i++) {
                putIntoGeoBuffer(geoBuffer, geometry.getGeometryN(i), dimension);
            }
            return geoBuffer;
        } else if (geometry instanceof MultiPolygon) {
            MultiPolygon multiPolygon = (MultiPolygon) geometry;
            GeoBuffer geoBuffer = new GeoBuffer(Constants.GEO_TYPE.MULTIPOLYGON, srid, dimension);
            int partNum = multiPolygon.getNumGeometries();
            // Each member polygon adds one outside part and then its inside parts. This flat
            // sequence is what createMultiPolygon splits apart on the outside tags.
            for (int i = 0; i < partNum; i++) {
                putIntoGeoBuffer(geoBuffer, geometry.getGeometryN(i), dimension);
            }
            return geoBuffer;
        } else {
            // Other types, including MultiPoint and GeometryCollection, throw a RuntimeException
            // whose message includes the geometry's type and WKT text.
            throw new RuntimeException("不支持数据类型 " + geometry.getGeometryType() + " wkt:" + geometry.toText());
        }
    }
}
