/*
 * Parses a WKT polygon that has an SRID prefix and one hole into a GeoBuffer. It writes the
 * polygon with WkbEncoder in little-endian order, decodes those bytes, and prints the byte count
 * and the decoded WKT. The same polygon then goes to a shapefile record and back. Last, it prints
 * the key and WKT of the tile at 10 that holds a point inside the outer ring.
 */
import com.gartalix.spatial.geofeature.GeoBuffer;
import com.gartalix.spatial.grid.Constants;
import com.gartalix.spatial.grid.GridManager;
import com.gartalix.spatial.grid.QuadtreeGrid;
import com.gartalix.spatial.grid.extent.GridExtent;
import com.gartalix.spatial.shape.ShapeDecoder;
import com.gartalix.spatial.shape.ShapeEncoder;
import com.gartalix.spatial.wkb.WkbDecoder;
import com.gartalix.spatial.wkb.WkbEncoder;
import com.gartalix.spatial.wkt.WktDecoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A few core jobs: WKT to GeoBuffer to WKB and back, a shapefile record and back, and the tile
 * that holds a point.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // The outer ring is a one-degree square, closed by repeating its first point; the second
        // ring is a triangular hole.
        GeoBuffer polygon = WktDecoder.DECODER.toGeoBuffer(
                "SRID=4326;POLYGON ((116 39, 117 39, 117 40, 116 40, 116 39), (116.2 39.2, 116.2 39.4, 116.4 39.4, 116.2 39.2))");
        byte[] wkb = new WkbEncoder().fromGeoBuffer(polygon, true, ByteOrder.LITTLE_ENDIAN);
        System.out.println("EWKB bytes:   " + wkb.length);
        System.out.println("from WKB:     " + WkbDecoder.DECODER.toGeoBuffer(wkb).toWkt());

        byte[] record = ShapeEncoder.ENCODER.fromGeoBuffer(polygon);
        System.out.println("shape bytes:  " + record.length);
        // ByteBuffer.wrap shares the record array instead of copying it.
        System.out.println("from shape:   " + ShapeDecoder.DECODER.toGeoBuffer(ByteBuffer.wrap(record)).toWkt());

        QuadtreeGrid grid = GridManager.getQuadtreeGrid(Constants.GRID_UNIT.degree, Constants.GRID_BASE.base256, Constants.GRID_TYPE.tdt);
        GridExtent tile = grid.getPointToTile(116.39, 39.91, 10);
        System.out.println("tile at 10:   " + tile.getKey() + " " + tile.getWkt());
    }
}
