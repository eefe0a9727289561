/*
 * Exercises GeoBuffer, a part-based coordinate container. The tests cover conversion to and from
 * JTS geometries, 2D and 3D dimension changes, bounding boxes and Z ranges, and collapsing
 * single-part multi types. They also cover in-place reprojection through proj4j transforms, the
 * ring orientation helpers and point accumulation. Most geometries are built from WKT through
 * read, and one is first passed through the shape encoder and decoder.
 */
package com.gartalix.spatial.geofeature;

import com.gartalix.commons.util.BuilderCreator;
import com.gartalix.commons.util.DoubleBuilder;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.proj.GeometryProject;
import com.gartalix.spatial.shape.ShapeDecoder;
import com.gartalix.spatial.shape.ShapeEncoder;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;

import static org.junit.jupiter.api.Assertions.*;

class GeoBufferTest {

    /**
     * Parses WKT with a fresh JTS reader and converts the result, with no SRID set.
     */
    static GeoBuffer read(String wkt) throws Exception {
        return GeoBuffer.fromJTSGeometry(new WKTReader().read(wkt));
    }

    @Test
    void jtsBothWays() throws Exception {
        // A 3D point, a plain line, and a multipolygon with a hole and a second part, so Z, part
        // and ring structure must all survive both conversions.
        for (String wkt : new String[]{"POINT Z (1 2 3)", "LINESTRING (0 0, 1 1)",
                "MULTIPOLYGON (((0 0, 4 0, 4 4, 0 4, 0 0), (1 1, 1 2, 2 2, 2 1, 1 1)), ((10 10, 12 10, 12 12, 10 10)))"}) {
            Geometry geometry = new WKTReader().read(wkt);
            geometry.setSRID(4326);
            Geometry back = GeoBuffer.fromJTSGeometry(geometry).toJTSGeometry();
            // equalsExact compares only X and Y, so the SRID and the Z of the first coordinate are
            // asserted separately below.
            assertTrue(geometry.equalsExact(back), wkt);
            assertEquals(4326, back.getSRID());
            assertEquals(geometry.getCoordinate().getZ(), back.getCoordinate().getZ());
        }
    }

    @Test
    void dimensionChanges() throws Exception {
        GeoBuffer line3 = read("LINESTRING Z (0 0 5, 1 2 6)");
        GeoBuffer line2 = line3.dimensionTo2();
        assertEquals("LINESTRING (0 0, 1 2)", line2.toWkt());
        // A buffer that is already two-dimensional is returned as the same instance, not a copy.
        assertSame(line2, line2.dimensionTo2());
        // Raising the dimension fills Z with 0 for each coordinate.
        assertEquals("LINESTRING Z(0 0 0, 1 2 0)", line2.dimensionTo3().toWkt());
        // The box is ordered minX, minY, maxX, maxY and holds no Z.
        assertArrayEquals(new double[]{0, 0, 1, 2}, line2.getBBOX());
    }

    @Test
    void bboxIgnoresHolesAndZInterval() throws Exception {
        // a hole lying outside its shell must not widen the box
        GeoBuffer polygon = read("POLYGON ((0 0, 2 0, 2 2, 0 2, 0 0), (5 5, 6 5, 6 6, 5 5))");
        assertArrayEquals(new double[]{0, 0, 2, 2}, polygon.getBBOX());
        GeoBuffer lines = read("MULTILINESTRING Z ((0 0 4, 1 1 2), (5 5 7, 6 6 3))");
        // Both lines go into one box, 0 to 6 on each axis.
        assertArrayEquals(new double[]{0, 0, 6, 6}, lines.getBBOX());
        // zInterval gives the min and max Z over all parts: Z values 4, 2, 7 and 3 give [2, 7].
        assertArrayEquals(new double[]{2, 7}, lines.zInterval());
        assertArrayEquals(new double[]{3, 3}, read("POINT Z (1 2 3)").zInterval());
        // Without Z, the interval holds NaN rather than zero.
        assertTrue(Double.isNaN(read("LINESTRING (0 0, 1 1)").zInterval()[0]));
        // The part is added with no box given, so getBBOX must derive it from the coordinates:
        // points (3, 1) and (-1, 4) give [-1, 1, 3, 4].
        GeoBuffer noBox = new GeoBuffer(Constants.GEO_TYPE.LINESTRING, 0, 2);
        noBox.add(new GeoPart(BuilderCreator.createDouble().append(new double[]{3, 1, -1, 4}), noBox));
        assertArrayEquals(new double[]{-1, 1, 3, 4}, noBox.getBBOX());
    }

    @Test
    void multiPartAndSingle() throws Exception {
        String poly = "((0 0, 4 0, 4 4, 0 4, 0 0), (1 1, 1 2, 2 2, 2 1, 1 1))";
        GeoBuffer one = read("MULTIPOLYGON (" + poly + ")");
        GeoBuffer two = read("MULTIPOLYGON (" + poly + ", ((10 10, 12 10, 12 12, 10 10)))");
        GeoBuffer lines = read("MULTILINESTRING ((0 0, 1 1))");
        // isMultiPart is false for one polygon even when it has a hole, so rings within one
        // polygon do not make it multipart.
        assertFalse(one.isMultiPart());
        assertTrue(two.isMultiPart());
        assertFalse(lines.isMultiPart());
        // tryMultiToSingle changes the type in place and leaves a true multipart geometry as it
        // was.
        one.tryMultiToSingle();
        two.tryMultiToSingle();
        lines.tryMultiToSingle();
        assertEquals(Constants.GEO_TYPE.POLYGON, one.getGeoType());
        assertEquals(Constants.GEO_TYPE.MULTIPOLYGON, two.getGeoType());
        assertEquals(Constants.GEO_TYPE.LINESTRING, lines.getGeoType());
        // The demoted polygon keeps its hole when written back to WKT.
        assertEquals("POLYGON " + poly, one.toWkt());
    }

    @Test
    void project() throws Exception {
        CRSFactory crs = new CRSFactory();
        GeoBuffer line = read("LINESTRING (0 0, 10 20)");
        line.project(new CoordinateTransformFactory().createTransform(
                crs.createFromName("EPSG:4326"), crs.createFromName("EPSG:3857")));
        // Expected web mercator metres: longitude 10 gives about 1113194.9 m, and latitude 20
        // gives about 2273030.9 m.
        double[] expected = {0, 0, 1113194.9079, 2273030.9269};
        assertArrayEquals(expected, line.getData(0).toArray(), 1e-3);
        // Projection must also move the box into metres rather than leave it in degrees.
        assertArrayEquals(expected, line.getBBOX(), 1e-3);
        GeoBuffer line3 = read("LINESTRING Z (0 0 5, 10 20 7)");
        line3.project(new CoordinateTransformFactory().createTransform(
                crs.createFromName("EPSG:4326"), crs.createFromName("EPSG:3857")));
        // Only X and Y are projected; each Z (5 and 7) stays in its place in the interleaved data.
        assertArrayEquals(new double[]{0, 0, 5, 1113194.9079, 2273030.9269, 7}, line3.getData(0).toArray(), 1e-3);
    }

    @Test
    void projectGivesTheBoxInTheNewUnits() throws Exception {
        // Passes through the shape encoder and decoder before projecting, so the box checked comes
        // from a decoded buffer; the max x of 20 degrees gives about 2226389.8 m.
        GeoBuffer decoded = ShapeDecoder.DECODER.toGeoBuffer(ShapeEncoder.ENCODER.fromGeoBuffer(read("MULTILINESTRING ((0 0, 10 20), (5 5, 20 10))")));
        decoded.project(GeometryProject.getTransform(4326, 3857));
        assertArrayEquals(new double[]{0, 0, 2226389.8158, 2273030.9269}, decoded.getBBOX(), 1e-3);
    }

    @Test
    void orientationAndReverse() {
        DoubleBuilder ring = BuilderCreator.createDouble().append(new double[]{0, 0, 4, 0, 4, 4, 0, 0});
        // The ring 0 0, 4 0, 4 4 and back to 0 0 turns left, so it is counterclockwise when read
        // as x, y pairs.
        assertTrue(GeoBuffer.isCCW(ring, 2));
        DoubleBuilder reversed = GeoBuffer.reverseCoordinates(ring, 2);
        // Reversing moves whole coordinates of the given dimension, not single numbers.
        assertArrayEquals(new double[]{0, 0, 4, 4, 4, 0, 0, 0}, reversed.toArray());
        assertFalse(GeoBuffer.isCCW(reversed, 2));
        DoubleBuilder ring3 = BuilderCreator.createDouble().append(new double[]{0, 0, 1, 0, 4, 2, 4, 4, 3, 0, 0, 1});
        // With dimension 3 the values are read as triples (0 0 1), (0 4 2), (4 4 3), (0 0 1); in x
        // and y this ring goes up and then right, which is clockwise.
        assertFalse(GeoBuffer.isCCW(ring3, 3));
        // Each triple keeps its own z when the order is reversed.
        assertArrayEquals(new double[]{0, 0, 1, 4, 4, 3, 0, 4, 2, 0, 0, 1}, GeoBuffer.reverseCoordinates(ring3, 3).toArray());
        // an open ring, its top the last point
        assertTrue(GeoBuffer.isCCW(BuilderCreator.createDouble().append(new double[]{0, 0, 10, 0, 5, 10}), 2));
    }

    @Test
    void multiPointKeepsItsPointsInOnePart() {
        GeoBuffer points = new GeoBuffer(Constants.GEO_TYPE.MULTIPOINT, 0, 2);
        points.addPoint(1, 2);
        points.addPoint(3, 4);
        points.addPoint(5, 0);
        // For MULTIPOINT, addPoint appends to one shared part, so the part count stays 1 while the
        // coordinate count grows to 3.
        assertEquals(1, points.getPartSize());
        assertEquals(3, points.getCoordinateCount());
        assertArrayEquals(new double[]{5, 0}, points.getPoint(2));
        // The box spans x 1 to 5 and y 0 to 4 over the three points.
        assertArrayEquals(new double[]{1, 0, 5, 4}, points.getBBOX());
    }
}
