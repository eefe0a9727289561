/*
 * Checks coordinate transforms against closed-form spherical web mercator. It tests
 * Proj.coordinateTransform between the CRS of two grids, and GeometryProject on bounding-box
 * strings, WKT and JTS geometries chosen by EPSG codes.
 */
package com.gartalix.spatial.proj;

import static org.junit.jupiter.api.Assertions.*;

import com.gartalix.spatial.Point;
import com.gartalix.spatial.grid.GridManager;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.proj4j.CoordinateReferenceSystem;

class ProjectionTest {

    /**
     * The sphere radius in metres used by the spherical web mercator formula.
     */
    static final double R = 6378137;

    // spherical web mercator of a longitude and latitude in degrees
    static double[] merc(double lon, double lat) {
        // x is R times the longitude in radians and y is R ln tan(pi/4 + lat/2); longitude 10, for
        // example, gives about 1113194.9 m.
        return new double[] { R * Math.toRadians(lon), R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) };
    }

    @Test
    void projConvertsBetweenTheGridsCrs() {
        CoordinateReferenceSystem degree = GridManager.getQuadtreeGrid("tdt_degree_base256").getProj();
        CoordinateReferenceSystem meter = GridManager.getQuadtreeGrid("tdt_meter_base256").getProj();
        Point p = Proj.coordinateTransform(new Point(116.4, 39.9), degree, meter);
        // The meter grid's CRS must match the spherical formula to within a millimetre.
        assertArrayEquals(merc(116.4, 39.9), new double[] { p.x, p.y }, 1e-3);
        Point back = Proj.coordinateTransform(p, meter, degree);
        // The reverse transform must restore the degrees to within 1e-9.
        assertArrayEquals(new double[] { 116.4, 39.9 }, new double[] { back.x, back.y }, 1e-9);
    }

    @Test
    void geometryProjectByEpsgCode() throws Exception {
        double[] a = merc(100, 10), b = merc(150, 50);
        // The box string reads minx,miny,maxx,maxy, and the two corners are compared with merc of
        // (100, 10) and (150, 50).
        assertArrayEquals(new double[] { a[0], a[1], b[0], b[1] }, Arrays.stream(GeometryProject.transformBBox("100,10,150,50", 4326, 3857)
                .split(",")).mapToDouble(Double::parseDouble).toArray(), 1e-3);
        Geometry points = new WKTReader().read(GeometryProject.transformWKT("MULTIPOINT((100 10), (150 50))", 4326, 3857));
        assertEquals("MultiPoint", points.getGeometryType());
        // The point order is kept: the second point holds latitude 50.
        assertEquals(b[1], points.getGeometryN(1).getCoordinate().y, 1e-3);

        Polygon polygon = (Polygon) new WKTReader().read("POLYGON((0 0, 10 0, 10 10, 0 10, 0 0), (4 4, 6 4, 6 6, 4 6, 4 4))");
        Polygon there = (Polygon) GeometryProject.transformGeometry(polygon, GeometryProject.getTransform(4326, 3857));
        assertEquals(1, there.getNumInteriorRing());
        // Coordinate 2 of the hole is (6, 6), so the hole is projected as well.
        assertArrayEquals(merc(6, 6), new double[] { there.getInteriorRingN(0).getCoordinateN(2).x, there.getInteriorRingN(0).getCoordinateN(2).y }, 1e-3);
        Geometry back = GeometryProject.transformGeometry(there, GeometryProject.getTransform(3857, 4326));
        Coordinate[] expected = polygon.getCoordinates(), actual = back.getCoordinates();
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++) {
            // After the round trip each coordinate must sit in the same position within 1e-9, so
            // the shell and hole keep their point order.
            assertEquals(0, expected[i].distance(actual[i]), 1e-9);
        }
        // An empty geometry passes through as POINT EMPTY.
        assertEquals("POINT EMPTY", GeometryProject.transformWKT("POINT EMPTY", 4326, 3857));
    }
}
