/*
 * Serializes a GeoBuffer into EWKB bytes. byteBufferFromGeoBuffer first computes the exact byte
 * length with the calculate methods and allocates a heap ByteBuffer of that size in the requested
 * order. The process and write methods then fill it with absolute puts, each taking an offset and
 * returning the offset just past what it wrote. The size and write paths walk the same header and
 * coordinate layout, so they must change together or writes will overrun or leave bytes unwritten.
 * Multi-part geometries write a full header per member, and only the outermost header carries an
 * SRID.
 */
package com.gartalix.spatial.wkb;

import com.gartalix.spatial.Constants;
import com.gartalix.spatial.geofeature.GeoBuffer;
import com.gartalix.spatial.geofeature.GeoPart;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public abstract class AbstractWkbEncoder {

    protected AbstractWkbEncoder() {

    }

    /**
     * Absolute puts leave the buffer position at 0 and the limit at capacity, so len is the whole
     * computed size. For example, a 2D point without SRID gives 21 bytes: 1 order byte, 4 type
     * bytes and two 8-byte doubles.
     */
    public byte[] _fromGeoBuffer(GeoBuffer geoBuffer, ByteOrder byteOrder, boolean includeSrid) {
        ByteBuffer byteBuffer = this.byteBufferFromGeoBuffer(geoBuffer, byteOrder, includeSrid);
        int len = byteBuffer.limit() - byteBuffer.position();
        byte[] bytes = new byte[len];
        byteBuffer.get(bytes);
        return bytes;
    }
    /**
     * Point, line string, polygon, multi line string and multi polygon are written, and any other
     * type throws. The point branch takes coordinates from getX/getY/getZ rather than from a part,
     * and the line-string branch writes only the first part.
     */
    public  ByteBuffer byteBufferFromGeoBuffer(GeoBuffer geoBuffer, ByteOrder byteOrder, boolean includeSrid) {
        Constants.GEO_TYPE geotype = geoBuffer.getGeoType();
        int dimension = geoBuffer.getDimension();
        int size = 0;
        GeoPart[] parts = geoBuffer.getPartList().toArray(new GeoPart[geoBuffer.getPartList().size()]);
        ByteBuffer buffer;
        int srid = geoBuffer.getSRID();
        switch (geotype) {
            case POINT:
                size = calculatePoint(size, geoBuffer.getDimension(), includeSrid);
                buffer = allocate(size, byteOrder);
                processPoint(dimension, geoBuffer.getX(), geoBuffer.getY(), geoBuffer.getZ(), byteOrder, buffer, srid, includeSrid);
                break;
            case LINESTRING:
                size = calculateLineString(size, geoBuffer.getDimension(), geoBuffer.getPartList().get(0), includeSrid);
                buffer = allocate(size, byteOrder);
                processLineString(dimension, byteOrder, buffer, 0, geoBuffer.getPartList().get(0), srid, includeSrid);
                break;
            case POLYGON:
                size = calculatePolygon(size, geoBuffer.getDimension(), parts, includeSrid);
                buffer = allocate(size, byteOrder);
                processPolygon(dimension, byteOrder, buffer, 0, parts, srid, includeSrid);
                break;
            case MULTILINESTRING:
                size = calculateMultiLineString(size, geoBuffer.getDimension(), parts, includeSrid);
                buffer = allocate(size, byteOrder);
                processMultiLineString(dimension, byteOrder, buffer, 0, parts, srid, includeSrid);
                break;
            case MULTIPOLYGON:
                // Rings arrive from GeoBuffer as one flat list, so they are regrouped into
                // polygons before both sizing and writing.
                GeoPart[][] polygons = multiPolygonChange(parts);
                size = calculateMultiPolygon(size, dimension, polygons, includeSrid);
                buffer = allocate(size, byteOrder);
                processMultiPolygon(dimension, byteOrder, buffer, 0, polygons, srid, includeSrid);
                break;
            default:
                throw new RuntimeException("不支持的几何类型：" + geotype.name());
        }
        return buffer;
    }

    /**
     * The outer header carries the SRID when requested, while each member polygon gets its own
     * order byte and POLYGON type word but no SRID, matching the false passed in
     * calculateMultiPolygon.
     */
    private int processMultiPolygon(int dimension, ByteOrder byteOrder, ByteBuffer buffer, int offset, GeoPart[][] polygons, int srid, boolean includeSrid) {
        offset = writeByteOrder(offset, buffer, byteOrder);
        offset = writeGeometryType(offset, AbstractWkbDecoder.MULTIPOLYGON, dimension, buffer, includeSrid, srid);
        int geoPartCount = polygons.length;
        offset = writeGeoPartCount(offset, geoPartCount, buffer);
        for (int i = 0; i < polygons.length; i++) {
            GeoPart[] polygon = polygons[i];
            offset = processPolygon(dimension, byteOrder, buffer, offset, polygon, srid, false);
        }
        return offset;
    }

    /**
     * Each part becomes a complete LINESTRING member with its own order byte and type word and no
     * SRID flag.
     */
    private int processMultiLineString(int dimension, ByteOrder byteOrder, ByteBuffer buffer, int offset, GeoPart[] parts, int srid, boolean includeSrid) {
        offset = writeByteOrder(offset, buffer, byteOrder);
        offset = writeGeometryType(offset, AbstractWkbDecoder.MULTILINESTRING, dimension, buffer, includeSrid, srid);
        int geoPartCount = parts.length;
        offset = writeGeoPartCount(offset, geoPartCount, buffer);
        for (int i = 0; i < parts.length; i++) {
            offset = processLineString(dimension, byteOrder, buffer, offset, parts[i], i, false);
        }
        return offset;
    }

    /**
     * Writes the header, the ring count, then each ring as its count plus coordinates in part
     * order; the decoder marks the first ring as the outer one.
     */
    private int processPolygon(int dimension, ByteOrder byteOrder, ByteBuffer buffer, int offset, GeoPart[] parts, int srid, boolean includeSrid) {
        offset = writeByteOrder(offset, buffer, byteOrder);
        offset = writeGeometryType(offset, AbstractWkbDecoder.POLYGON, dimension, buffer, includeSrid, srid);
        int geoPartCount = parts.length;
        offset = writeGeoPartCount(offset, geoPartCount, buffer);
        for (int i = 0; i < parts.length; i++) {
            offset = writeCoordinateSequence(offset, parts[i], buffer, dimension);
        }
        return offset;
    }

    private int writeGeoPartCount(int offset, int geoPartCount, ByteBuffer buffer) {
        buffer.putInt(offset, geoPartCount);
        offset += 4;
        return offset;
    }

    /**
     * Starts from a fresh outer header of 9 bytes, or 13 with SRID, and adds every member polygon
     * sized without SRID. For example, two 2D polygons each with one 5-point ring give 9 + 2 × (9
     * + 4 + 80) = 195.
     */
    private int calculateMultiPolygon(int size, int dimension, GeoPart[][] multiPolygonGeoPart, boolean includeSrid) {
        size = 1 + 4 + (includeSrid ? 4 : 0) + 4;
        for (int i = 0; i < multiPolygonGeoPart.length; i++) {
            GeoPart[] part = multiPolygonGeoPart[i];
            size = calculatePolygon(size, dimension, part, false);
        }
        return size;
    }

    // Groups the flat ring list into polygons, each starting at an outside ring
    private GeoPart[][] multiPolygonChange(GeoPart[] parts) {
        // For example, rings [outside, inside, outside] give [[outside, inside], [outside]]. A
        // ring before the first outside ring joins the first group, and an empty input yields one
        // empty group.
        ArrayList<GeoPart[]> partPolygon = new ArrayList<>();
        int polygonSzie = 0;
        ArrayList<GeoPart> polygon = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            GeoPart part = parts[i];
            if (part.getRingType() == GeoPart.RING_TYPE.outside) {
                // polygonSzie counts outside rings seen so far, so the current group is closed
                // only when an earlier outside ring has already started one.
                if (polygonSzie != 0) {
                    partPolygon.add(polygon.toArray(new GeoPart[polygon.size()]));
                    polygon = new ArrayList<>();
                }
                polygonSzie++;
            }
            polygon.add(part);
        }
        // The last group is never closed inside the loop, so it is added here.
        partPolygon.add(polygon.toArray(new GeoPart[polygon.size()]));
        return partPolygon.toArray(new GeoPart[partPolygon.size()][]);
    }

    /**
     * Adds the outer header plus part count, then sizes each part as a full line-string member
     * without SRID.
     */
    private int calculateMultiLineString(int size, int dimension, GeoPart[] parts, boolean includeSrid) {
        size =
                size
                        + 1
                        + 4
                        + (includeSrid ? 4 : 0) +
                        4;
        for (int i = 0; i < parts.length; i++) {
            GeoPart part = parts[i];
            size = calculateLineString(size, dimension, part, false);
        }
        return size;
    }

    /**
     * Adds the order byte, type word, optional SRID and ring count to the running size, then 4
     * bytes plus dimension × 8 per coordinate for each ring. For example, one ring of 5 2D
     * coordinates gives 9 + 4 + 80 = 93.
     */
    private int calculatePolygon(int size, int dimension, GeoPart[] parts, boolean includeSrid) {
        size =
                size
                        + 1
                        + 4
                        + (includeSrid ? 4 : 0) +
                        4;
        for (int i = 0; i < parts.length; i++) {
            GeoPart part = parts[i];
            size = calculateCoordinateSequence(size, dimension, part);
        }
        return size;
    }

    private int calculateCoordinateSequence(int size, int dimension, GeoPart part) {
        size +=
                4 +
                        (part.getCoordinateCount() * (dimension * 8));
        return size;
    }

    /**
     * The running size enters through calculateCoordinateSequence, so the result is size + 1 + 4 +
     * optional 4 + 4 + the coordinate bytes.
     */
    private int calculateLineString(int size, int dimension, GeoPart part, boolean includeSrid) {
        size = 1
                + 4
                + (includeSrid ? 4 : 0)
                + calculateCoordinateSequence(size, dimension, part);
        return size;
    }

    /**
     * A point has no count field, only the header plus dimension × 8 bytes; for example, 3D with
     * SRID is 1 + 4 + 4 + 24 = 33.
     */
    private int calculatePoint(int size, int dimension, boolean includeSrid) {
        size =
                size
                        + 1
                        + 4
                        + (includeSrid ? 4 : 0)
                        + (dimension * 8);
        return size;
    }

    /**
     * The byte order set here is the one the absolute putInt and putDouble calls use.
     */
    private ByteBuffer allocate(int size, ByteOrder byteOrder) {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.order(byteOrder);
        return buffer;
    }

    void put(int offset, ByteBuffer buffer, byte b) {
        buffer.put(offset, b);
    }

    void putInt(int offset, ByteBuffer buffer, int i) {
        buffer.putInt(offset, i);
    }

    void putDouble(int offset, ByteBuffer buffer, double d) {
        buffer.putDouble(offset, d);
    }

    /**
     * Writes 1 for little-endian and 0 for big-endian, the same values the decoder checks.
     */
    int writeByteOrder(int offset, ByteBuffer buffer, ByteOrder byteOrder) {
        if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
            this.put(offset, buffer, (byte) 1);
        } else {
            this.put(offset, buffer, (byte) 0);
        }
        offset += 1;
        return offset;
    }

    /**
     * For example, a 3D POLYGON with SRID gives 3 | 0x80000000 | 0x20000000 = 0xA0000003. No M
     * flag is ever set, and the SRID word follows the type word only when its flag is set.
     */
    int writeGeometryType(int offset, int geometryType, int dimension, ByteBuffer buffer, boolean includeSrid, int srid) {
        // EWKB flags for Z and SRID
        int flag3D = (dimension == 3) ? 0x80000000 : 0;
        int flagSRID = (includeSrid) ? 0x20000000 : 0;
        int typeInt = geometryType | flag3D | flagSRID;
        this.putInt(offset, buffer, typeInt);
        offset += 4;
        if (includeSrid) {
            offset = this.writeSRID(offset, buffer, srid);
        }
        return offset;
    }

    /**
     * Always writes from offset 0, so it serves only a top-level point; z is written only when
     * dimension is 3.
     */
    void processPoint(int dimension, double x, double y, double z, ByteOrder byteOrder, ByteBuffer buffer, int srid, boolean includeSrid) {
        int offset = 0;
        offset = this.writeByteOrder(offset, buffer, byteOrder);
        offset = this.writeGeometryType(offset, AbstractWkbDecoder.POINT, dimension, buffer, includeSrid, srid);
        this.putDouble(offset, buffer, x);
        offset += 8;
        this.putDouble(offset, buffer, y);
        offset += 8;
        if (dimension == 3) {
            this.putDouble(offset, buffer, z);
            offset += 8;
        }
    }

    private int writeSRID(int offset, ByteBuffer buffer, int srid) {
        this.putInt(offset, buffer, srid);
        offset += 4;
        return offset;
    }

    /**
     * Returns the offset after the last coordinate so multi-line callers can chain members.
     */
    int processLineString(int dimension, ByteOrder byteOrder, ByteBuffer buffer, int offset, GeoPart component, int srid, boolean includeSrid) {
        offset = this.writeByteOrder(offset, buffer, byteOrder);
        offset = this.writeGeometryType(offset, AbstractWkbDecoder.LINESTRING, dimension, buffer, includeSrid, srid);
        offset = this.writeCoordinateSequence(offset, component, buffer, dimension);
        return offset;
    }

    /**
     * Reads coordinates from the part's DoubleBuilder with stride dimension, so the builder must
     * hold exactly dimension doubles per coordinate; for example, coordinate 2 in 3D starts at
     * index 6.
     */
    private int writeCoordinateSequence(int offset, GeoPart component, ByteBuffer buffer, int dimension) {
        int coordinateCount = component.getCoordinateCount();
        offset = this.writeCoordinateCount(offset, coordinateCount, buffer);
        for (int i = 0; i < coordinateCount; i++) {
            int index = i * dimension;
            this.putDouble(offset, buffer, component.getDoubleBuilder().get(index));
            offset += 8;
            this.putDouble(offset, buffer, component.getDoubleBuilder().get(index + 1));
            offset += 8;
            if (dimension == 3) {
                this.putDouble(offset, buffer, component.getDoubleBuilder().get(index + 2));
                offset += 8;
            }
        }
        return offset;
    }

    private int writeCoordinateCount(int offset, int coordinateCount, ByteBuffer buffer) {
        this.putInt(offset, buffer, coordinateCount);
        offset += 4;
        return offset;
    }

    public static void main(String[] args) {

    }

}
