/*
 * Round-trips geometries through WkbEncoder and WkbDecoder, using JTS as the reference. Each WKT
 * string is parsed by JTS, converted to a GeoBuffer and encoded in both byte orders, with and
 * without the SRID. The bytes are then decoded and compared by type, dimension, SRID and the WKT
 * text JTS writes for them. Further tests decode extended WKB written by JTS itself and check that
 * a bad type code and empty input are rejected.
 */
package com.gartalix.spatial.wkb;

import com.gartalix.spatial.geofeature.GeoBuffer;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ByteOrderValues;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.WKTWriter;

import java.io.IOException;
import java.nio.ByteOrder;

import static org.junit.jupiter.api.Assertions.*;

class WkbCodecTest {

    /**
     * Each geometry kind appears in 2D and then in Z form, including polygons with holes. The
     * later test picks entries by index: the 2D multipolygon and the Z polygon.
     */
    static final String[] WKT = {
            "POINT (1 2)",
            "LINESTRING (0 0, 1 1, 2 0)",
            "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2))",
            "MULTILINESTRING ((0 0, 1 1), (2 2, 3 3, 4 2))",
            "MULTIPOLYGON (((0 0, 4 0, 4 4, 0 4, 0 0), (1 1, 1 2, 2 2, 2 1, 1 1)), ((10 10, 12 10, 12 12, 10 10)))",
            "POINT Z (1 2 3)",
            "LINESTRING Z (0 0 1, 1 1 2, 2 0 3)",
            "POLYGON Z ((0 0 1, 10 0 2, 10 10 3, 0 10 4, 0 0 1), (2 2 5, 2 4 6, 4 4 7, 4 2 8, 2 2 5))",
            "MULTILINESTRING Z ((0 0 1, 1 1 2), (2 2 3, 3 3 4, 4 2 5))",
            "MULTIPOLYGON Z (((0 0 1, 4 0 1, 4 4 2, 0 4 2, 0 0 1), (1 1 3, 1 2 3, 2 2 3, 2 1 3, 1 1 3)), ((10 10 0, 12 10 1, 12 12 2, 10 10 0)))",
    };

    /**
     * Writing both sides at the same dimension makes Z values count, or not, equally in the
     * comparison.
     */
    static String text(Geometry g, int dimension) {
        return new WKTWriter(dimension).write(g);
    }

    @Test
    void encodeThenDecodeGivesSameGeometry() throws Exception {
        for (String wkt : WKT) {
            Geometry geometry = new WKTReader().read(wkt);
            // The SRID set here is the value expected back whenever the encoder is asked to write
            // it.
            geometry.setSRID(4326);
            GeoBuffer geoBuffer = GeoBuffer.fromJTSGeometry(geometry);
            int dimension = geoBuffer.getDimension();
            for (ByteOrder order : new ByteOrder[]{ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN}) {
                for (boolean srid : new boolean[]{true, false}) {
                    byte[] bytes = new WkbEncoder().fromGeoBuffer(geoBuffer, srid, order);
                    GeoBuffer decoded = WkbDecoder.DECODER.toGeoBuffer(bytes);
                    // The label names the WKT, byte order and SRID flag, so a failure shows which
                    // combination broke.
                    String c = wkt + " " + order + " srid=" + srid;
                    assertEquals(geoBuffer.getGeoType(), decoded.getGeoType(), c);
                    assertEquals(dimension, decoded.getDimension(), c);
                    // Bytes written without an SRID decode with SRID 0.
                    assertEquals(srid ? 4326 : 0, decoded.getSRID(), c);
                    assertEquals(text(geometry, dimension), text(decoded.toJTSGeometry(), dimension), c);
                }
            }
        }
    }

    @Test
    void decodesJtsWkb() throws Exception {
        for (String wkt : new String[]{WKT[4], WKT[7]}) {
            Geometry geometry = new WKTReader().read(wkt);
            geometry.setSRID(3857);
            // Only the Z literals contain " Z ", so the dimension follows from the text.
            int dimension = wkt.contains(" Z ") ? 3 : 2;
            // With includeSRID true, JTS writes extended WKB carrying 3857, so the decoder has to
            // read that SRID flag and value.
            byte[] bytes = new WKBWriter(dimension, ByteOrderValues.LITTLE_ENDIAN, true).write(geometry);
            GeoBuffer decoded = WkbDecoder.DECODER.toGeoBuffer(bytes);
            assertEquals(3857, decoded.getSRID());
            assertEquals(text(geometry, dimension), text(decoded.toJTSGeometry(), dimension));
        }
    }

    @Test
    void unknownTypeAndEmptyInputFail() {
        // In WKB the first byte 1 means little-endian, and the next four bytes give type 99, which
        // is no WKB geometry type.
        byte[] unknown = {1, 99, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        assertThrows(RuntimeException.class, () -> WkbDecoder.DECODER.toGeoBuffer(unknown));
        // An empty array fails with IOException, separately from the runtime error for an unknown
        // type.
        assertThrows(IOException.class, () -> WkbDecoder.DECODER.toGeoBuffer(new byte[0]));
    }
}
