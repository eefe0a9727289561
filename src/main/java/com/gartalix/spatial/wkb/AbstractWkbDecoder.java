/*
 * Decodes a WKB or EWKB byte array into a GeoBuffer. _toGeoBuffer reads the byte-order flag and
 * then the type word, accepting both EWKB flag bits and ISO thousands codes for Z and M. It reads
 * an optional SRID and sizes the GeoBuffer as 2D or 3D before process dispatches on the geometry
 * type. Each multi-part reader consumes each member's own byte-order byte and type word, switches
 * the stream order to match, and reuses the single-geometry readers with the outer GeometryInfo.
 * Coordinate runs go through readPointArray, which fills a DoubleBuilder and returns the run's
 * bounding box for GeoBuffer, and M values are read and dropped.
 */
package com.gartalix.spatial.wkb;

import com.gartalix.commons.util.BuilderCreator;
import com.gartalix.commons.util.DoubleBuilder;
import com.gartalix.spatial.ByteOrderDataInStream;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.GeometryInfo;
import com.gartalix.spatial.geofeature.GeoBuffer;
import com.gartalix.spatial.geofeature.GeoPart;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.locationtech.jts.io.ByteOrderValues;

/**
 * Type codes as they appear in the low part of the WKB type word; the encoder writes these same
 * values, and is maps them onto Constants.GEO_TYPE.
 */
public abstract class AbstractWkbDecoder {
    public static final int   UNKNOWN          = 0;
    public static final int   POINT            = 1;
    public static final int   LINESTRING       = 2;
    public static final int   POLYGON          = 3;
    public static final int   MULTIPOINT       = 4;
    public static final int   MULTILINESTRING  = 5;
    public static final int   MULTIPOLYGON     = 6;
    public static final int   COLLECTION       = 7;

    /**
     * Assembles the four bytes as a little-endian int whatever order the stream is set to; the
     * highest byte needs no mask because shifting it left by 24 drops its sign-extended bits.
     */
    int getSRID(ByteOrderDataInStream dis) throws IOException {
        byte[] sridByte = dis.readByte4();
        return (sridByte[3] << 24) | ((sridByte[2] & 0xff) << 16) | ((sridByte[1] & 0xff) << 8) | (sridByte[0] & 0xff);
    }

    ByteOrderDataInStream getStruct(ByteArrayInputStream instream) {
        return new ByteOrderDataInStream(instream);
    }

    /**
     * Reads the one-byte order marker: 1 selects little-endian and any other value big-endian, and
     * every later multi-byte read on dis uses that order.
     */
    void setByteOrder(ByteOrderDataInStream dis) throws IOException {
        byte byteOrderWKB = dis.readByte();
        int byteOrder = (byteOrderWKB == 1) ? ByteOrderValues.LITTLE_ENDIAN : ByteOrderValues.BIG_ENDIAN;
        dis.setOrder(byteOrder);
    }

    /**
     * Takes only the low 8 bits as the type and reads Z and M solely from the EWKB high flag bits
     * 0x80000000 and 0x40000000; it consumes the type word but no SRID.
     */
    GeometryInfo buildGeometryTypeAndZM(ByteOrderDataInStream dis) throws IOException {
        int typeInt = dis.readInt();
        GeometryInfo info = new GeometryInfo();
        info.geometryType = typeInt & 0xFF;
        info.hasZ = ((typeInt & 0x80000000) != 0);
        info.hasM = ((typeInt & 0x40000000) != 0);
        return info;
    }

    /**
     * Rejects a null stream or one with no bytes left before any decoding starts.
     */
    void check(ByteArrayInputStream instream) throws Exception {
        if (null == instream || instream.available() <= 0) {
            throw new Exception("流不能为空");//$NON-NLS-1$
        }
    }

    int getSize(ByteArrayInputStream instream) {
        return instream.available();
    }

    /**
     * Reads in WKB header order: order byte, type word, then an SRID word only when flag
     * 0x20000000 is set, because each read advances the stream.
     */
    protected GeoBuffer _toGeoBuffer(byte[] bytes) throws Exception {
        ByteArrayInputStream instream = new ByteArrayInputStream(bytes);
        ByteOrderDataInStream dis = new ByteOrderDataInStream(instream);
        byte byteOrderWKB = dis.readByte();
        int byteOrder = (byteOrderWKB == 1) ? ByteOrderValues.LITTLE_ENDIAN : ByteOrderValues.BIG_ENDIAN;
        dis.setOrder(byteOrder);
        int typeInt = dis.readInt();
        GeometryInfo info = new GeometryInfo();
        // Accepts both EWKB flag bits and ISO type codes (1000 = Z, 2000 = M, 3000 = ZM)
        info.geometryType = (typeInt & 0xFFFF) % 1000;
        // For example 1003 gives type 3 with Z, 3001 gives type 1 with Z and M, and 0x80000002
        // gives type 2 with Z taken from the flag bit.
        info.hasZ = ((typeInt & 0x80000000) != 0) || ((typeInt & 0xFFFF) / 1000 == 1) || ((typeInt & 0xFFFF) / 1000 == 3);
        info.hasM = ((typeInt & 0x40000000) != 0) || ((typeInt & 0xFFFF) / 1000 == 2) || ((typeInt & 0xFFFF) / 1000 == 3);
        boolean haveSrid = ((typeInt & 0x20000000) != 0);
        int srid = 0;
        if (haveSrid) {
            srid = dis.readInt();
        }
        // Unknown type codes throw here before any coordinates are read; code 7 maps to
        // COLLECTION, but process has no branch for it and throws.
        Constants.GEO_TYPE geoType = this.is(info.geometryType);
        // M never adds to the stored dimension, so a ZM input is stored as 3D and an M-only input
        // as 2D.
        int inputDimension = info.hasZ ? 3 : 2;
        GeoBuffer geo = new GeoBuffer(geoType, srid, inputDimension);
        return this.process(geoType, dis, geo, info);
    }

    /**
     * Fills geo in place and returns the same instance; only the three simple types and the three
     * multi types have branches.
     */
    protected GeoBuffer process(Constants.GEO_TYPE geoType, ByteOrderDataInStream dis, GeoBuffer geo, GeometryInfo info) throws IOException {
        switch (geoType) {
            case POINT:
                this.processPoint(dis, geo, info);
                break;
            case LINESTRING:
                this.processLineString(dis, geo, info);
                break;
            case POLYGON:
                this.processPolygon(dis, geo, info);
                break;
            case MULTIPOINT:
                this.processMultiPoint(dis, geo, info);
                break;
            case MULTILINESTRING:
                this.processMultiLine(dis, geo, info);
                break;
            case MULTIPOLYGON:
                this.processMultiPolygon(dis, geo, info);
                break;
            default:
                throw new RuntimeException("不支持的几何类型：" + geoType.name());                  //$NON-NLS-1$
        }
        return geo;
    }

    /**
     * Maps a numeric type code to GEO_TYPE; any code outside 1 to 7 throws a RuntimeException.
     */
    public Constants.GEO_TYPE is(int type) {
        switch (type) {
            case POINT:
                return Constants.GEO_TYPE.POINT;
            case LINESTRING:
                return Constants.GEO_TYPE.LINESTRING;
            case POLYGON:
                return Constants.GEO_TYPE.POLYGON;
            case MULTIPOINT:
                return Constants.GEO_TYPE.MULTIPOINT;
            case MULTILINESTRING:
                return Constants.GEO_TYPE.MULTILINESTRING;
            case MULTIPOLYGON:
                return Constants.GEO_TYPE.MULTIPOLYGON;
            case COLLECTION:
                return Constants.GEO_TYPE.COLLECTION;
            default:
                throw new RuntimeException("未知的数据类型" + type);
        }
    }

    /**
     * The member's type word is read only to check for an SRID to skip. Ring layout still comes
     * from the outer info, and every member polygon's rings are appended to the same GeoBuffer,
     * each member's first ring marked outside.
     */
    private void processMultiPolygon(ByteOrderDataInStream dis, GeoBuffer geo, GeometryInfo info) throws IOException {
        int nParts = dis.readInt();
        for (int i = 0; i < nParts; i++) {
            byte byteOrderWKB = dis.readByte();
            int byteOrder = (byteOrderWKB == 1) ? ByteOrderValues.LITTLE_ENDIAN : ByteOrderValues.BIG_ENDIAN;
            dis.setOrder(byteOrder);
            int typeInt = dis.readInt();
            boolean haveSrid = ((typeInt & 0x20000000) != 0);
            if (haveSrid) {
                dis.readInt();
            }
            this.processPolygon(dis, geo, info);
        }
    }

    /**
     * Each member is a full WKB line string (order byte, type word, optional SRID, count,
     * coordinates) and is added as its own line part.
     */
    private void processMultiLine(ByteOrderDataInStream dis, GeoBuffer geo, GeometryInfo info) throws IOException {
        int nParts = dis.readInt();
        for (int i = 0; i < nParts; i++) {
            byte byteOrderWKB = dis.readByte();
            int byteOrder = (byteOrderWKB == 1) ? ByteOrderValues.LITTLE_ENDIAN : ByteOrderValues.BIG_ENDIAN;
            dis.setOrder(byteOrder);
            int typeInt = dis.readInt();
            boolean haveSrid = ((typeInt & 0x20000000) != 0);
            if (haveSrid) {
                dis.readInt();
            }
            // This count is read in the member's byte order, which was switched just above.
            int count = dis.readInt();
            DoubleBuilder doubleBuilder = this.createCoordinateBuilder(count, info);
            double[] bbox = this.readPointArray(dis, doubleBuilder, info, count);
            geo.addLinePart(doubleBuilder, bbox[0], bbox[1], bbox[2], bbox[3]);
        }
    }

    /**
     * Each member point carries its own order byte and type word before its coordinates, and all
     * points land in the same GeoBuffer through addPoint.
     */
    private void processMultiPoint(ByteOrderDataInStream dis, GeoBuffer geo, GeometryInfo info) throws IOException {
        int nParts = dis.readInt();
        for (int i = 0; i < nParts; i++) {
            byte byteOrderWKB = dis.readByte();
            int byteOrder = (byteOrderWKB == 1) ? ByteOrderValues.LITTLE_ENDIAN : ByteOrderValues.BIG_ENDIAN;
            dis.setOrder(byteOrder);
            int typeInt = dis.readInt();
            boolean haveSrid = ((typeInt & 0x20000000) != 0);
            if (haveSrid) {
                dis.readInt();
            }
            this.processPoint(dis, geo, info);
        }
    }

    /**
     * Reads the ring count first, then each ring's coordinate count and coordinates; with zero
     * rings nothing is added.
     */
    private void processPolygon(ByteOrderDataInStream dis, GeoBuffer geo, GeometryInfo info) throws IOException {
        int nParts = dis.readInt();
        for (int i = 0; i < nParts; i++) {
            int count = dis.readInt();
            DoubleBuilder doubleBuilder = this.createCoordinateBuilder(count, info);
            double[] bbox = this.readPointArray(dis, doubleBuilder, info, count);
            // Ring 0 is the shell and every later ring a hole; the encoder's multiPolygonChange
            // uses this outside marker to regroup rings into polygons.
            if (i == 0) {
                geo.addPolygonPart(doubleBuilder, bbox[0], bbox[1], bbox[2], bbox[3], GeoPart.RING_TYPE.outside);
            } else {
                geo.addPolygonPart(doubleBuilder, bbox[0], bbox[1], bbox[2], bbox[3], GeoPart.RING_TYPE.inside);
            }
        }
    }

    private void processLineString(ByteOrderDataInStream dis, GeoBuffer geo, GeometryInfo info) throws IOException {
        int count = dis.readInt();
        DoubleBuilder doubleBuilder = this.createCoordinateBuilder(count, info);
        double[] bbox = this.readPointArray(dis, doubleBuilder, info, count);
        geo.addLinePart(doubleBuilder, bbox[0], bbox[1], bbox[2], bbox[3]);
    }

    /**
     * A negative count is rejected before any builder is created.
     */
    private DoubleBuilder createCoordinateBuilder(int count, GeometryInfo info) throws IOException {
        if (count < 0) {
            throw new IOException("坐标数量无效：" + count);
        }
        // The stride is 3 with Z, else 2, matching what readPointArray appends per point. For
        // example, count 10000 with Z gives 30000 doubles, capped at an initial 4096, and the long
        // product keeps very large counts from overflowing int.
        int dimension = info.hasZ ? 3 : 2;
        // Initial capacity only; the builder grows as coordinates are actually read
        int initialCapacity = (int) Math.min((long) count * dimension, 4096L);
        return BuilderCreator.createDouble(initialCapacity);
    }

    /**
     * Reads x and y, then z only when Z is flagged; without Z the stored z is NaN, and an M value
     * is read only to advance the stream.
     */
    private void processPoint(ByteOrderDataInStream dis, GeoBuffer geo, GeometryInfo info) throws IOException {
        double x = dis.readDouble();
        double y = dis.readDouble();
        double z = Double.NaN;
        if (info.hasZ) {
            z = dis.readDouble();
        }
        if (info.hasM) {
            dis.readDouble();
        }
        geo.addPoint(x, y, z);
    }

    /**
     * Reads length points, appending x, y and z (when present) to the builder in that order, and
     * tracks the 2D extent as {minX, minY, maxX, maxY}. For example, points (3,5) and (1,8) give
     * {1,5,3,8}, and length 0 returns all zeros.
     */
    private double[] readPointArray(ByteOrderDataInStream dis, DoubleBuilder doubleBuilder, GeometryInfo info, int length) throws IOException {
        double minX = 0;
        double minY = 0;
        double maxX = 0;
        double maxY = 0;
        for (int i = 0; i < length; i++) {
            double x = dis.readDouble();
            double y = dis.readDouble();
            // The first point seeds all four bounds, so the zero defaults never enter the
            // comparisons.
            if (i == 0) {
                maxX = x;
                minX = x;
                maxY = y;
                minY = y;
            }
            if (x > maxX) {
                maxX = x;
            }
            if (x < minX) {
                minX = x;
            }
            if (y > maxY) {
                maxY = y;
            }
            if (y < minY) {
                minY = y;
            }
            doubleBuilder.append(x);
            doubleBuilder.append(y);
            if (info.hasZ) {
                double z = dis.readDouble();
                doubleBuilder.append(z);
            }
            // M is consumed but not stored, so the builder's stride stays 2 or 3 whatever M holds.
            if (info.hasM) {
                dis.readDouble();
            }
        }
        return new double[] { minX, minY, maxX, maxY };
    }

}
