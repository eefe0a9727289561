/*
 * Round trips GeoBuffer through ShapeEncoder and ShapeDecoder, comparing encoded output as arrays.
 * The checks cover type, dimension, coordinates, boxes and Z ranges, ring orientation on output,
 * rings given without a closing point, and the Z of a one-point path.
 */
package com.gartalix.spatial.shape;

import com.gartalix.commons.util.BuilderCreator;
import com.gartalix.commons.util.DoubleBuilder;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.geofeature.GeoBuffer;
import com.gartalix.spatial.geofeature.GeoPart;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.WKTWriter;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class ShapeCodecTest {

    static String text(Geometry g, int dimension) {
        // norm puts the geometry into a normal form, so ring start and direction do not affect the
        // text; the writer's dimension decides whether Z is printed.
        return new WKTWriter(dimension).write(g.norm());
    }

    @Test
    void encodeThenDecodeGivesSameGeometry() throws Exception {
        String[] cases = {
                "POINT (1 2)",
                "MULTILINESTRING ((0 0, 1 1), (2 2, 3 3, 4 2))",
                "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2))",
                "POINT Z (1 2 3)",
                "MULTILINESTRING Z ((0 0 1, 1 1 2), (2 2 3, 3 3 4, 4 2 5))",
                "POLYGON Z ((0 0 1, 10 0 2, 10 10 3, 0 10 4, 0 0 1), (2 2 5, 2 4 6, 4 4 7, 4 2 8, 2 2 5))",
        };
        for (String wkt : cases) {
            Geometry geometry = new WKTReader().read(wkt);
            GeoBuffer geoBuffer = GeoBuffer.fromJTSGeometry(geometry);
            int dimension = geoBuffer.getDimension();
            GeoBuffer decoded = ShapeDecoder.DECODER.toGeoBuffer(ShapeEncoder.ENCODER.fromGeoBuffer(geoBuffer));
            assertEquals(geoBuffer.getGeoType(), decoded.getGeoType(), wkt);
            assertEquals(dimension, decoded.getDimension(), wkt);
            assertEquals(text(geometry, dimension), text(decoded.toJTSGeometry(), dimension), wkt);
            // Points, whose JTS dimension is 0, skip the box and Z interval checks.
            if (geometry.getDimension() > 0) {
                assertArrayEquals(geoBuffer.getBBOX(), decoded.getBBOX(), wkt);
                assertArrayEquals(geoBuffer.zInterval(), decoded.zInterval(), wkt);
            }
        }
    }

    @Test
    void outerRingsWrittenClockwise() throws Exception {
        // The same square given with both ring directions: clockwise shell with a counterclockwise
        // hole, and the reverse.
        for (String wkt : new String[]{"POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2))",
                "POLYGON ((0 0, 0 10, 10 10, 10 0, 0 0), (2 2, 4 2, 4 4, 2 4, 2 2))"}) {
            GeoBuffer decoded = ShapeDecoder.DECODER.toGeoBuffer(ShapeEncoder.ENCODER.fromGeoBuffer(
                    GeoBuffer.fromJTSGeometry(new WKTReader().read(wkt))));
            GeoPart outer = decoded.getPart(0);
            GeoPart hole = decoded.getPart(1);
            assertEquals(GeoPart.RING_TYPE.outside, outer.getRingType(), wkt);
            assertEquals(GeoPart.RING_TYPE.inside, hole.getRingType(), wkt);
            // Whatever the input direction, the decoded outer ring runs clockwise and the hole
            // counterclockwise.
            assertFalse(GeoBuffer.isCCW(outer.getDoubleBuilder(), 2), wkt);
            assertTrue(GeoBuffer.isCCW(hole.getDoubleBuilder(), 2), wkt);
        }
    }

    @Test
    void openRingsGiveTheRecordOfRingsClosedByHand() throws Exception {
        for (String wkt : new String[]{"POLYGON ((0 0, 0 10, 10 10, 10 0, 0 0), (2 2, 4 2, 4 4, 2 4, 2 2))",
                "POLYGON Z ((0 0 1, 0 10 2, 10 10 3, 10 0 4, 0 0 1), (2 2 5, 4 2 6, 4 4 7, 2 4 8, 2 2 5))"}) {
            GeoBuffer closed = GeoBuffer.fromJTSGeometry(new WKTReader().read(wkt));
            int dimension = closed.getDimension();
            // Each ring is rebuilt without its closing coordinate, keeping its box and ring type.
            GeoBuffer open = new GeoBuffer(Constants.GEO_TYPE.POLYGON, 0, dimension);
            for (GeoPart ring : closed.getPartList()) {
                DoubleBuilder values = ring.getDoubleBuilder();
                double[] box = ring.getBBOX();
                // values.size() - dimension drops exactly one coordinate, so the 10 values of the
                // 2D shell become 8.
                open.addPolygonPart(BuilderCreator.createDouble().append(Arrays.copyOf(values.toArray(), values.size() - dimension)),
                        box[0], box[1], box[2], box[3], ring.getRingType());
            }
            // The open buffer must encode to the same array as the closed one.
            assertArrayEquals(ShapeEncoder.ENCODER.fromGeoBuffer(closed), ShapeEncoder.ENCODER.fromGeoBuffer(open), wkt);
        }
        // an open counterclockwise outer ring whose top is its last point is still written clockwise
        GeoBuffer triangle = new GeoBuffer(Constants.GEO_TYPE.POLYGON, 0, 2);
        // The ring (0 0), (10 0), (5 10) turns left, so it is counterclockwise, and it is not
        // closed.
        triangle.addPolygonPart(BuilderCreator.createDouble().append(new double[]{0, 0, 10, 0, 5, 10}), 0, 0, 10, 10, GeoPart.RING_TYPE.outside);
        GeoBuffer decoded = ShapeDecoder.DECODER.toGeoBuffer(ShapeEncoder.ENCODER.fromGeoBuffer(triangle));
        assertEquals(GeoPart.RING_TYPE.outside, decoded.getPart(0).getRingType());
        // It comes back clockwise and closed, starting at the former last point (5 10).
        assertEquals("POLYGON ((5 10, 10 0, 0 0, 5 10))", decoded.toWkt());
    }

    @Test
    void onePointPathTakesOneZ() throws Exception {
        // Dimension 3, where the first path holds a single point (1, 2, 3).
        GeoBuffer lines = new GeoBuffer(Constants.GEO_TYPE.MULTILINESTRING, 0, 3);
        lines.addLinePart(BuilderCreator.createDouble().append(new double[]{1, 2, 3}), 1, 2, 1, 2);
        lines.addLinePart(BuilderCreator.createDouble().append(new double[]{4, 5, 6, 7, 8, 9}), 4, 5, 7, 8);
        GeoBuffer decoded = ShapeDecoder.DECODER.toGeoBuffer(ShapeEncoder.ENCODER.fromGeoBuffer(lines));
        // The one-point path comes back as two identical points in its first 6 values.
        assertArrayEquals(new double[]{1, 2, 3, 1, 2, 3}, Arrays.copyOf(decoded.getData(0).toArray(), 6));
        assertArrayEquals(new double[]{4, 5, 6, 7, 8, 9}, Arrays.copyOf(decoded.getData(1).toArray(), 6));
        // Its Z range uses the single Z value 3 for both ends.
        assertArrayEquals(new double[]{3, 3}, decoded.getPart(0).zInterval());
    }
}
