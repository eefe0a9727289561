/*
 * Tests WktDecoder's handling of an optional "SRID=n;" prefix, and that GeoBuffer.toWkt writes the
 * same text that JTS WKTWriter produces for the same input.
 */
package com.gartalix.spatial.wkt;

import com.gartalix.spatial.geofeature.GeoBuffer;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.WKTWriter;

import static org.junit.jupiter.api.Assertions.*;

class WktCodecTest {

    static final String POLYGON = "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2))";

    @Test
    void sridPrefix() throws Exception {
        GeoBuffer withSrid = WktDecoder.DECODER.toGeoBuffer("SRID=4326;" + POLYGON);
        assertEquals(4326, withSrid.getSRID());
        // The polygon with one hole reports two parts, its shell and its hole.
        assertEquals(2, withSrid.getPartSize());
        // Without the prefix the SRID is 0.
        assertEquals(0, WktDecoder.DECODER.toGeoBuffer(POLYGON).getSRID());
    }

    @Test
    void toWktGivesSameGeometryBack() throws Exception {
        String[] cases = {POLYGON, "MULTILINESTRING Z ((0 0 1, 1 1 2), (2 2 3, 3 3 4))", "POINT Z (1 2 3)"};
        for (String wkt : cases) {
            String written = WktDecoder.DECODER.toGeoBuffer(wkt).toWkt();
            int dimension = wkt.contains(" Z ") ? 3 : 2;
            // The expected text comes from JTS reading and rewriting the same WKT at the matching
            // dimension, so number format and spacing must match JTS exactly.
            assertEquals(new WKTWriter(dimension).write(new WKTReader().read(wkt)), written);
        }
    }
}
